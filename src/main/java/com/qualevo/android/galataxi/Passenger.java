package com.qualevo.android.galataxi;

// Passenger Control.

public final class Passenger extends SteeringController {
  /** The price of the journey. */
  private float fare;
  /** The limit to charge. */
  private float maxFare;

  /** The route whose stops the passenger follows. */
  public Mission route;

  /**
   * 0 means not aboard; isPickedUp tests for nonzero.
   */
  private long pickupTime;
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
    // Clears the stop indices and route before the fare is set.
    reset();
    // The builder's mass is both the starting fare and its cap.
    this.fare = builder.mass;
    this.maxFare = builder.mass;
    resetValues();
  }

  public void start(float x, float y, float scale) {
    this.entity.setPosition(x, y);
    this.entity.setAnchor(x, y);
    this.entity.rotation = scale;
    this.entity.shown = true;
    this.position.set(0.0f, 0.0f);
    reset();
    // Zeroing pickupTime marks the passenger as not aboard.
    this.elapsed = this.pickupTime = this.lastUpdate = 0l;
    this.fare = this.maxFare;
    this.prevValue = this.lastValue = -1.0f;
    this.turning = false;
  }

  public void syncTo(long now) {
    this.pickupTime = this.lastUpdate = now;
    listener.setPosition(this.entity.getPositionX(), this.entity.getPositionY());
    listener.rotation = this.entity.rotation;
    listener.setBaseTime(now);
    listener.shown = true;
  }

  public void setFare(short fare2) {
    this.fare = fare2;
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
   * The passenger is aboard.
   * @return Whether the ride timer is running.
   */
  public boolean isPickedUp() { return pickupTime != 0l; }
  /**
   * Checks for a valid fare...
   * @return If the current fare is non-zero.
   */
  public boolean hasFare() {
    return fare > 0;
  }

  /**
   * A penalty of executing a gesture at the wrong time.
   */
  public void deductPenalty() {
    // Each penalty is 1000, floored at 0.
    fare -= 1000;
    if (fare < 0) fare = 0;
  }

  /**
   * Detects a full fare at the destination.
   * @return The state of the billing processor.
   */
  public boolean isFareFull() {
    return fare == maxFare;
  }

  /** Deducts a quarter of the given time from the fare, not going below zero.
   * @param time The time to deduct for.
   **/
  public void deductFare(long time) {
    // Example: a time of 400 lowers the fare by 100.
    fare -= time * 0.25f;
    if (fare < 0) fare = 0;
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

  public short getFareInt() {
    // The fraction is dropped, and values outside the short range wrap.
    return (short)this.fare;
  }

  public int getFarePercent() {
    // Measured against 10000, not maxFare: a fare of 2500 gives 25, and fares above 10000 exceed
    // 100.
    return fare == 0.0f ? 0 : Math.round( fare / 10000f * 100.0f );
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
    if (isPickedUp()) {
      // The fare regains 1 per time unit since the last tick.
      fare += (now - lastUpdate) *
              1.0f;
      // The clamp lets the exact equality in isFareFull and checkComplete become true.
      if (fare >= maxFare) {
        fare = maxFare;
      }
      listener.update(now);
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
    // The ride completes only while timing and with the fare exactly at max.
    boolean done = pickupTime != 0l && fare == maxFare;
    if (done) {
      stopTiming();
    }
    return done;
  }

  /**
   * Stops timing the ride and clears the listener's frame transition.
   */
  public void stopTiming() {
    listener.shown = false;
    pickupTime = 0;
  }

  public void resetValues() {
    prevValue = lastValue = -1.0f;
  }
}
