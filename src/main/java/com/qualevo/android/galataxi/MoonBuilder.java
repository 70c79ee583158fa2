package com.qualevo.android.galataxi;

/** Builder holding the settings for a {@link MoonSprite}. */

public final class MoonBuilder extends ObjectBuilder {
  /** Radius for the moon; 0 selects the default. */
  float baseRadius;
  /** The moon type, which picks its image. */
  int moonType;

  /**
   * baseRadius starts at 0, which makes the moon use 17.
   */
  public MoonBuilder() {
    super();
  }

  /**
   * value must be 0 to 3, or the array index throws.
   */
  public MoonBuilder setSpinStep(int value) {
    super.setSpeedRate( MoonSprite.spinSpeeds[value] );
    return this;
  }

  public MoonBuilder setMoonType(int value) {
    this.moonType = value;
    return this;
  }

  public MoonBuilder setBaseRadius(float value) {
    this.baseRadius = value;
    return this;
  }

  /**
   * Restores the values LevelXmlParser.parseObject reads, so tags left out of one moon don't
   * keep the previous moon's values. The planet, sprite and orbit height stay as set.
   */
  public MoonBuilder reset() {
    this.baseRadius = 0.0f;
    this.moonType = 0;
    super.setReversed(false);
    super.setSpeedRate(0.0f);
    super.setStartAngle(0.0f);
    return this;
  }
}
