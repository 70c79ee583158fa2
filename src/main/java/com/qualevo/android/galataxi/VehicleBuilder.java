package com.qualevo.android.galataxi;

/** Builder holding the settings for a {@link Vehicle}. */

public final class VehicleBuilder extends ObjectBuilder {
  /** Vehicle kind. */
  int kind;
  /** The mission. */
  Mission mission;
  /** The period between bounces; 0 disables them. */
  long delay;
  /** The sound effect the vehicle plays when it hails. */
  int hailSound;
  /** Value returned by {@link Vehicle#getFare()}. */
  int fare;
  /** The largest tip, scaled by {@link Vehicle#progressAt(long, long)}. */
  int maxTip;

  /**
   * delay stays 0, so there is no bouncing unless randomizeDelay is called.
   */
  public VehicleBuilder() {
    super();
    super.setReversed(false);
    this.fare = 1000;
    this.maxTip = 500;
  }

  public VehicleBuilder setKind(int value) {
    this.kind = value;
    return this;
  }
  public VehicleBuilder setMission(Mission mission) {
    this.mission = mission;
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
  public VehicleBuilder setFare(int value) {
    this.fare = value;
    return this;
  }
  public VehicleBuilder setMaxTip(int value) {
    this.maxTip = value;
    return this;
  }
  /** The sound effect to use. */
  public VehicleBuilder setHailSound(int value) {
    this.hailSound = value;
    return this;
  }

  /**
   * Restores the values LevelXmlParser.parsePassenger reads, so tags left out of one passenger
   * don't keep the previous passenger's values. The planet, sprite, orbit height, hail sound
   * and delay stay as set.
   */
  public VehicleBuilder reset() {
    this.kind = 0;
    this.mission = null;
    this.fare = 1000;
    this.maxTip = 500;
    super.setReversed(false);
    super.setSpeedRate(0.0f);
    super.setStartAngle(0.0f);
    return this;
  }
}
