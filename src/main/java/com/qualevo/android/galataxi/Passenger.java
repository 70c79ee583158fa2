package com.qualevo.android.galataxi;

public final class Passenger extends SteeringController {
  /** The fuel left. */
  private float fuel;
  /** The fuel of a full tank. */
  private float maxFuel;

  /** The route of the passenger aboard, whose stops the taxi follows. */
  public Mission route;

  /**
   * When refuelling started; 0 means not refuelling, and isRefuelling tests for nonzero.
   */
  private long refuelStart;
  private long lastUpdate;
  /** The destination stop. */
  private int destination;
  /** Index of the current stop in the route. */
  public short stopIndex;

  /** Index of the passenger aboard, or -1. */
  private short passengerIndex;

  /**
   * When the current hold or lap began in range of its stop; 0 when none runs. Cleared by
   * {@link #start(float, float, float)}.
   */
  public long actionStart;
  /** The type of the current target: 0 for a planet, 1 for a moon, -1 for none. */
  public int targetType;

  /** The direction the current lap is flown in. */
  public boolean lapDirection;
  /** The angle the current lap started at; -1 when none. */
  public float lapStartAngle;
  /** The last angle tracked in the current lap; -1 when none. */
  public float lapLastAngle;

  /** Constructor. */
  public Passenger(HeavyMoverBuilder builder) {
    super(builder);
    // Clears the stop indices and route before the fuel is set.
    reset();
    // The builder's fuel is both the starting fuel and its cap.
    this.fuel = builder.fuel;
    this.maxFuel = builder.fuel;
    resetLapAngles();
  }

  public void start(float x, float y, float heading) {
    this.entity.setPosition(x, y);
    this.entity.setAnchor(x, y);
    this.entity.rotation = heading;
    this.entity.shown = true;
    this.velocity.set(0.0f, 0.0f);
    reset();
    // Zeroing refuelStart marks the taxi as not refuelling.
    this.actionStart = this.refuelStart = this.lastUpdate = 0l;
    this.fuel = this.maxFuel;
    this.lapStartAngle = this.lapLastAngle = -1.0f;
    this.thrusting = false;
  }

  public void startRefuelling(long now) {
    this.refuelStart = this.lastUpdate = now;
    refuelGlow.setPosition(this.entity.getPositionX(), this.entity.getPositionY());
    refuelGlow.rotation = this.entity.rotation;
    refuelGlow.setBaseTime(now);
    refuelGlow.shown = true;
  }

  public void setFuel(short fuel) {
    this.fuel = fuel;
  }

  private boolean noStop() {
    // reset leaves route null until pickUp sets it.
    return (route == null || route.stopCount == 0 || stopIndex == -1 || stopIndex >= route.stopCount);
  }

  /**
   * Retrieves the requested "to" destination.
   * @return The destination stop.
   */
  public int getDestination() {
    return destination;
  }

  /**
   * Retrieves the target index of the current target stop.
   * @return The target index of the current target stop or -1.
   */
  public int getTargetIndex() {
    Action stop = getTargetStop();
    return stop == null ? -1 : stop.targetIndex;
  }

  /**
   * Retrieves the kind of the current target stop.
   * @return The kind of the current target stop or -1.
   */
  public int getTargetKind() {
    Action stop = getTargetStop();
    return stop != null ? stop.kind : -1;
  }

  /**
   * Retrieves the target index of the stop at the current index.
   * @return The target index of the stop, or -1 when there is no index.
   */
  public int getCurrentTargetIndex() {
    // When not -1, stopIndex must lie within route.stops.
    return stopIndex == -1 ? -1 : route.stops[stopIndex].targetIndex;
  }

  /**
   * Checks whether the current target stop is of kind 1 or 2.
   * @return The pending wait state.
   */
  public boolean isWaiting() {
    if (noStop()) return false;
    Action stop = getTargetStop();
    return stop == null ? false :
           (stop.kind == 2 || stop.kind == 1);
  }

  /**
   * The taxi is refuelling.
   * @return Whether the refuel timer is running.
   */
  public boolean isRefuelling() { return refuelStart != 0l; }
  /**
   * Checks for fuel left.
   * @return If the current fuel is non-zero.
   */
  public boolean hasFuel() {
    return fuel > 0;
  }

  /**
   * The penalty for flying out of the map's bounds.
   */
  public void deductPenalty() {
    // Each penalty is 1000, floored at 0.
    fuel -= 1000;
    if (fuel < 0) fuel = 0;
  }

  /**
   * Detects a full tank.
   * @return Whether the fuel is at its maximum.
   */
  public boolean isFuelFull() {
    return fuel == maxFuel;
  }

  /** Deducts a quarter of the given time from the fuel, not going below zero.
   * @param time The time to deduct for.
   **/
  public void deductFuel(long time) {
    // Example: a time of 400 lowers the fuel by 100.
    fuel -= time * 0.25f;
    if (fuel < 0) fuel = 0;
  }

  public void pickUp(short passengerIndex, Mission mission) {
    this.passengerIndex = passengerIndex;
    this.destination = mission.getLastTargetIndex();
    this.stopIndex = 0;
    this.route = mission;
  }

  public short getStop() {
    return this.stopIndex;
  }

  public short getPassengerIndex() {
    return this.passengerIndex;
  }

  public short getFuelInt() {
    // The fraction is dropped, and values outside the short range wrap.
    return (short)this.fuel;
  }

  public int getFuelPercent() {
    // Measured against 10000, not maxFuel: a fuel of 2500 gives 25, and fuel above 10000 exceeds
    // 100.
    return fuel == 0.0f ? 0 : Math.round( fuel / 10000f * 100.0f );
  }

  public boolean hasNoDestination() {
    return -1 == this.destination;
  }

  public void reset() {
    this.passengerIndex = -1;
    this.destination = -1;
    this.stopIndex = -1;
    this.targetType = -1;
    this.route = null;
  }

  public void tick(long now) {
    if (isRefuelling()) {
      // The fuel regains 1 per time unit since the last tick.
      fuel += (now - lastUpdate) *
              1.0f;
      // The clamp lets the exact equality in isFuelFull and checkComplete become true.
      if (fuel >= maxFuel) {
        fuel = maxFuel;
      }
      refuelGlow.update(now);
      lastUpdate = now;
    }
  }

  public Action getTargetStop() {
    return stopIndex != -1 && !noStop() ? this.route.stops[stopIndex] : null;
  }

  public boolean hasPassenger() {
    return passengerIndex != -1;
  }

  public boolean checkComplete() {
    // Refuelling completes only while timing and with the fuel exactly at max.
    boolean done = refuelStart != 0l && fuel == maxFuel;
    if (done) {
      stopRefuelling();
    }
    return done;
  }

  /**
   * Stops timing the refuelling and hides the refuel glow.
   */
  public void stopRefuelling() {
    refuelGlow.shown = false;
    refuelStart = 0;
  }

  public void resetLapAngles() {
    lapStartAngle = lapLastAngle = -1.0f;
  }
}
