/*
 * Mutable record of one game state: time, position, angle, thrust flag, passenger, stop and node
 * indices, fuel, phase and score. copyTo overwrites every field of the target with this instance's
 * values.
 */
package com.qualevo.android.galataxi;

public final class StateSnapshot {
    public int time;

    public short posX;
    public short posY;
    public short angle;

    public boolean thrusting;

    public short passengerIndex;
    public short stopIndex;
    public short node;
    public short fuel;
    public short phase;

    public int score;

    public final void copyTo(final StateSnapshot other) {
        other.time = this.time;
        other.posX = this.posX;
        other.posY = this.posY;
        other.angle = this.angle;
        other.thrusting = this.thrusting;
        other.passengerIndex = this.passengerIndex;
        other.stopIndex = this.stopIndex;
        other.node = this.node;
        other.fuel = this.fuel;
        other.phase = this.phase;
        other.score = this.score;
    }
}
