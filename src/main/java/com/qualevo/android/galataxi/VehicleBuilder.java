package com.qualevo.android.galataxi;

/** Builder holding the settings for a {@link Vehicle}. */

public final class VehicleBuilder extends ObjectBuilder {
  /** Vehicle kind. */
  int kind;
  /** The mission. */
  Mission track;
  /** The period between bounces; 0 disables them. */
  long delay;
  /** An index passed on to the vehicle. */
  int count;
  /** Value returned by {@link Vehicle#getDuration()}. */
  int duration;
  /** Scale used by {@link Vehicle#progressAt(long, long)}. */
  int width;

  /**
   * delay stays 0, so there is no bouncing unless randomizeDelay is called.
   */
  public VehicleBuilder() {
    super();
    super.setReversed(false);
    this.duration = 1000;
    this.width = 500;
  }

  public VehicleBuilder setKind(int value) {
    this.kind = value;
    return this;
  }
  public VehicleBuilder setTrack(Mission mission) {
    this.track = mission;
    return this;
  }
  public VehicleBuilder randomizeDelay() {
    if (3000l == 0l) {
      this.delay = 0l;
    } else {
      // nextFloat is in [0, 1), so delay ranges from 1500 + 3000 = 4500 up to nearly 7500.
      float offset = WHGameActivity.random.nextFloat();
      this.delay = Math.round(3000l * (0.5f + offset)) + 3000l;
    }
    return this;
  }
  public VehicleBuilder setSpeed(int value) {
    // value must be 0 to 3, or the array index throws.
    super.setSpeedRate( Vehicle.speedSteps[value] );
    return this;
  }
  public VehicleBuilder setDuration(int value) {
    this.duration = value;
    return this;
  }
  public VehicleBuilder setWidth(int value) {
    this.width = value;
    return this;
  }
  /** The current index to use. */
  public VehicleBuilder setCount(int value) {
    this.count = value;
    return this;
  }

  /**
   * Restores the values LevelXmlParser.parsePassenger reads, so tags left out of one passenger
   * don't keep the previous passenger's values. The planet, sprite, orbit height, count and delay
   * stay as set.
   */
  public VehicleBuilder reset() {
    this.kind = 0;
    this.track = null;
    this.duration = 1000;
    this.width = 500;
    super.setReversed(false);
    super.setSpeedRate(0.0f);
    super.setStartAngle(0.0f);
    return this;
  }
}
