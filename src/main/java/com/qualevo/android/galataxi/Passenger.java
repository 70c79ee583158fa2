package com.qualevo.android.galataxi;

public final class Passenger extends SteeringController {
  /** The fuel left. */
  private float fuel;
  /** The fuel of a full tank. */
  private float maxFuel;

  /** The route whose stops the passenger follows. */
  public Mission route;

  /**
   * When refuelling started; 0 means not refuelling, and isRefuelling tests for nonzero.
   */
  private long refuelStart;
  private long lastUpdate;
  /** The destination stop. */
  private int destStop;
  /** Index of the current stop in the route. */
  public short stopIndex;

  /** The pickup stop. */
  private short pickupStop;

  /** Elapsed time, cleared by {@link #start(float, float, float)}. */
  public long elapsed;
  /** The last stop reached. */
  public int lastStop;

  public boolean finished;
  public float prevValue;
  public float lastValue;

  /** Constructor. */
  public Passenger(HeavyMoverBuilder builder) {
    super(builder);
    // Clears the stop indices and route before the fuel is set.
    reset();
    // The builder's fuel is both the starting fuel and its cap.
    this.fuel = builder.fuel;
    this.maxFuel = builder.fuel;
    resetValues();
  }

  public void start(float x, float y, float scale) {
    this.entity.setPosition(x, y);
    this.entity.setAnchor(x, y);
    this.entity.scaleX = scale;
    this.entity.frameTransition = true;
    this.velocity.set(0.0f, 0.0f);
    reset();
    // Zeroing refuelStart marks the taxi as not refuelling.
    this.elapsed = this.refuelStart = this.lastUpdate = 0l;
    this.fuel = this.maxFuel;
    this.prevValue = this.lastValue = -1.0f;
    this.thrusting = false;
  }

  public void startRefuelling(long now) {
    this.refuelStart = this.lastUpdate = now;
    refuelGlow.setPosition(this.entity.getPositionX(), this.entity.getPositionY());
    refuelGlow.scaleX = this.entity.scaleX;
    refuelGlow.setBaseTime(now);
    refuelGlow.frameTransition = true;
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
    return destStop;
  }

  /**
   * Retrieves the value of the current target stop.
   * @return The value of the current target stop or -1.
   */
  public int getTargetX() {
    Action stop = getTargetStop();
    return stop == null ? -1 : stop.targetIndex;
  }

  /**
   * Retrieves the kind of the current target stop.
   * @return The kind of the current target stop or -1.
   */
  public int getTargetY() {
    Action stop = getTargetStop();
    return stop != null ? stop.kind : -1;
  }

  /**
   * Retrieves the value of the stop at the current index.
   * @return The value of the stop, or -1 when there is no index.
   */
  public int getCurrentY() {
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
   * A penalty of executing a gesture at the wrong time.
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

  public void pickUp(short stop, Mission level) {
    this.pickupStop = stop;
    this.destStop = level.getLastStopDelay();
    this.stopIndex = 0;
    this.route = level;
  }

  public short getStop() {
    return this.stopIndex;
  }

  public short getPickupStop() {
    return this.pickupStop;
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
    return -1 == this.destStop;
  }

  public void reset() {
    this.pickupStop = -1;
    this.destStop = -1;
    this.stopIndex = -1;
    this.lastStop = -1;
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
    return pickupStop != -1;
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
    refuelGlow.frameTransition = false;
    refuelStart = 0;
  }

  public void resetValues() {
    prevValue = lastValue = -1.0f;
  }
}
