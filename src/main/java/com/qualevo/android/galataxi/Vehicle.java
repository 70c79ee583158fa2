package com.qualevo.android.galataxi;

import com.qualevo.android.library2.game.Sprite;
import com.qualevo.android.library2.math.Angles;
import com.qualevo.android.library2.b.YoyoEasing;
import com.qualevo.android.library2.util.MathUtil;

/* A vehicle moving along an orbit around a planet. */

public final class Vehicle extends MovingObject {
  /**
   * True while a bounce is running; cleared when the easing finishes or on reset.
   */
  private boolean bouncing;

  /** The vehicle kind. */
  public final int kind;
  /** The mission; supplies the time limit used by {@link #progressAt(long, long)}. */
  public final Mission mission;
  /** The fare paid on delivery, taken from the builder. */
  public final int fare;
  /** The largest tip, scaled down by {@link #progressAt(long, long)}. */
  public final int maxTip;
  /** The sound effect played when the vehicle hails the taxi. */
  public final int hailSound;

  /**
   * 1 while turning, 0 otherwise; see updateFrame.
   */
  private int frame;
  /** The hail sprite, placed beside the vehicle on reset. */
  public Sprite hailSprite;

  /** When set, no new bounce is started. */
  public boolean halted;
  /** Set once a bounce has started; cleared on reset. */
  public boolean pulsing;
  /** Whether the periodic bounce may run. */
  public boolean active;

  private final YoyoEasing timer;

  /**
   * Indexed by VehicleBuilder.setSpeed, so only 0 to 3 are valid. Each step is the previous one
   * times 1.1, 1.05 and 1.05.
   */
  public static final float[] speedSteps = {
                0.014f, 0.015400001f, 0.01617f, 0.0169785f };
  /**
   * 0 disables bouncing, and then timer is null, so every use of timer is guarded by period != 0.
   */
  private final long period;
  /**
   * Timestamp after which the next bounce may start. It begins at period, then becomes end of
   * bounce plus period.
   */
  private long nextBounceTime;

  /** Creates a vehicle from the builder's settings. */
  public Vehicle(VehicleBuilder builder) {
    super(builder);
    this.kind = builder.kind;
    this.mission = builder.mission;
    this.fare = builder.fare;
    this.maxTip = builder.maxTip;
    this.active = true;
    this.hailSound = builder.hailSound;

    this.period = builder.delay;
    this.nextBounceTime = builder.delay;

    // The easing exists only when bouncing is enabled.
    if (this.period != 0l) {
      this.timer = new YoyoEasing();
      this.timer.init(430L, 0.0f, 10.0f);
    } else {
      this.timer = null;
    }
  }

  /**
   * Returns the part of the mission's time limit still left between the two
   * timestamps, scaled by {@link #maxTip}.
   * @param initial The start timestamp.
   * @param now The current timestamp.
   * @return The scaled remaining share of the time limit.
   */
  public int progressAt(long initial, long now) {
    // Example: maxTip 500, time limit 1000, 250 elapsed gives 500 * 0.75 = 375. Once elapsed passes
    // the limit the result turns negative.
    return (int)( maxTip *
                  (1.0f - (float)(now - initial) / mission.timeLimit) );
  }

  /** Resets the vehicle's rendering state and location in the track. */
  @Override
  public void reset() {
    super.reset();
    // hailSprite must be set with setHailSprite before reset is called.
    this.hailSprite.shown = true;
    updateFrame();
    this.active = true;

    // Re-setup so the next bounce starts from a fresh easing.
    if (this.period != 0l) {
      this.timer.init(430L, 0.0f, 10.0f);
    }

    nextBounceTime = period;
    bouncing = pulsing = halted = false;
    // hailSprite sits 42 units outside the orbit at the current angle, shifted by the planet
    // offset.
    MathUtil.fromAngle(angle, orbitRadius + 42.0f, tmpPoint);
    hailSprite.setPosition(planet.offsetX + tmpPoint.x, planet.offsetY + tmpPoint.y);
  }

  /**
   * Change the direction that the vehicle is turning. This does not change
   * the body rotation, but instead adjusts the animation frame for the vehicle.
   * @param now The current timestamp.
   * @param desiredAngle The desired angle to calculate the turn direction.
   */
  public void setHeading(long now, float desiredAngle) {
    float angle = angleAt(now);
    float angleDelta = Angles.shortestDelta(desiredAngle, angle);
    // Deltas of 4 degrees or less count as not turning. Above 180 the sign test is reversed.
    boolean turning = (Math.abs(angleDelta) > 4.0f) ?
        (Math.abs(angleDelta) > 180.0f ? angleDelta < 0.0f : angleDelta > 0.0f) :
        false;
    // Turn timing restarts only when the turning state changes, so startTime and lastAngle hold
    // the angle at that change.
    if (turning != moving) {
      this.startTime = now;
      this.lastAngle = angle;
      moving = turning;
      updateFrame();
    }
  }

  @Override
  public void update(long now, boolean updatePosition) {
    super.update(now, updatePosition);
  }

  /**
   * Starts the vehicle on the given planet.
   * @param planet The planet to orbit.
   * @param now The current timestamp.
   * @param start The initial angle.
   */
  public void launch(PlanetType planet, long now, float start) {
    sprite.shown = true;
    this.startTime = now;
    lastAngle = start;
    // No bounce runs after launch until reset sets active again.
    this.active = false;
    orbitSpeed = 0.007f;

    setPlanet(planet);
  }

  public void setHailSprite(Sprite hailSprite) { this.hailSprite = hailSprite; }

  /**
   * Returns the radius to draw the vehicle at in this frame. While a periodic
   * bounce runs, its eased offset is added; otherwise the radius alternates by
   * one unit every 75 ms.
   * @param now The frame timestamp.
   * @return The radius for this frame.
   */
  public float currentRadius(long now) {
    if (period != 0l && active) {
      // A bounce starts only when not halted, not already running and past nextBounceTime. On the
      // starting frame the plain alternating radius is returned.
      if (!halted && !bouncing && now > nextBounceTime) {
        timer.setStartTime(now);
        bouncing = pulsing = true;
      } else if (bouncing) {
        if (!timer.isDone(now)) {
          return timer.getValue(now) + orbitRadius;
        } else {
          bouncing = false;
          // The next bounce is scheduled one period after this one ends.
          nextBounceTime = period + now;
        }
      }
    }
    // 0 to 75 ms of each 150 ms gives the plain radius, and 76 to 149 ms gives one unit more.
    long delta = now % 150;
    if (delta > 75)
      return orbitRadius + 1.0f;
    return orbitRadius;
  }

  public void hide() {
    // Both sprites must be set; hailSprite comes from setHailSprite.
    sprite.shown = false;
    hailSprite.shown = false;
  }

  /**
   * Retrieves the fare set by the builder.
   * @return The fare.
   */
  public int getFare() {
    return this.fare;
  }

  public void updateFrame() {
    this.frame = moving ? 1 : 0;
    sprite.setFrame(this.frame);
  }
}
