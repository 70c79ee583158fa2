package com.qualevo.android.galataxi;

/**
 * A moon moving along an orbit around a planet.
 */

public final class MoonSprite extends MovingObject {
  public final float radius;
  /** Sprite position recorded at the last update. */
  public float lastX, lastY;
  public final int moonType;
  /** Arc length covered along the orbit per time unit at the orbit speed. */
  public final float angularStep;

  /** Retrieves the orbital body image index.
   * @param index The moon index.
   * @return The resource identifier for the drawable representing a moon.
   */
  public static int drawableFor(int index) {
    // 1 and 2 select moon2 and moon3. Every other index, including 0, selects moon1. The density
    // picks the set.
    int resource = 0;

    if (ScreenResources.highDensity) {
      switch(index) {
        case 1:  resource = R.drawable.h_moon2; break;
        case 2:  resource = R.drawable.h_moon3; break;
        default: resource = R.drawable.h_moon1;
      }
    } else {
      switch(index) {
        case 1:  resource = R.drawable.m_moon2; break;
        case 2:  resource = R.drawable.m_moon3; break;
        default: resource = R.drawable.m_moon1;
      }
    }

    return resource;
  }

  /**
   * Indexed by MoonBuilder.setSpinStep, so only 0 to 3 are valid.
   */
  public static final float[] spinSpeeds = {
                0.006f, 0.009f, 0.018f, 0.044999998f };

  /** Creates a moon from the builder's settings; a radius of 0 selects 17. */
  public MoonSprite(MoonBuilder builder) {
    super(builder);
    if (builder.baseRadius == 0.0f) {
      this.radius = 17.0f;
    } else {
      this.radius = builder.baseRadius;
    }
    // Uses orbitRadius and orbitSpeed set by the super constructor. Example: radius 100 and speed
    // 0.018 give 2π·100·0.00005 ≈ 0.0314.
    this.angularStep = (float)Math.PI * (2.0f * this.orbitRadius) * (this.orbitSpeed / 360.0f);
    this.moonType = builder.moonType;
  }

  @Override
  public void reset() {
    super.reset();
    // The start angle is restored after the super reset.
    this.angle = this.startAngle;
  }

  @Override
  public void update(long now, boolean updatePosition) {
    super.update(now, updatePosition);
    // Read after super.update so the recorded position is the new one.
    lastX = this.sprite.getPositionX();
    lastY = this.sprite.getPositionY();
  }

}
