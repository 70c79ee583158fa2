package com.qualevo.android.galataxi;

/**
 * Plain value holder, so snapshots can be reused via copyTo instead of allocating new ones.
 */
public final class StateSnapshot {
    public int kind;

    public short posX;
    public short posY;
    public short angle;

    public boolean active;

    public short hp;
    public short ammo;
    public short timer;
    public short frameIndex;
    public short speed;

    public int score;

    /**
     * Copies field by field. A new field must be added here too, or copies keep its old value.
     */
    public final void copyTo(final StateSnapshot other) {
        other.kind = this.kind;
        other.posX = this.posX;
        other.posY = this.posY;
        other.angle = this.angle;
        other.active = this.active;
        other.hp = this.hp;
        other.ammo = this.ammo;
        other.timer = this.timer;
        other.frameIndex = this.frameIndex;
        other.speed = this.speed;
        other.score = this.score;
    }
}
