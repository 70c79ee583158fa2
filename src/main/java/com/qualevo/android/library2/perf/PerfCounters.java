package com.qualevo.android.library2.perf;

import android.os.SystemClock;

/**
 * Collects timing statistics for seven timers.
 */

public final class PerfCounters {
  /**
   * Slot used by stopFrame.
   */
  private static final int RENDER = 3;

  /** Retrieves the instance for active timers. */
  public static PerfCounters instance = new PerfCounters();

  private TimerStat[] timers = new TimerStat[7];
  private int[] counts;

  public PerfCounters() {
    for (int index = 0; index < timers.length; index++) {
      this.timers[index] = new TimerStat(this);
    }
    this.counts = new int[timers.length];
  }
  public void reset() {
    for (int p = 0; p < 7; p++) {
      timers[p].reset();
      counts[p] = 0;
    }
  }
  public void start(int timer) {
    // Indices of 7 or more are ignored, and negative ones throw.
    if (timer < timers.length) timers[timer].start(SystemClock.uptimeMillis());
  }
  /**
   * now is a timestamp on the uptimeMillis clock, since stop subtracts the start time from
   * it.
   */
  public void stopFrame(long now) {
    timers[RENDER].stop(now);
    counts[RENDER]++;
  }
  public void stop(int timer) {
    if (timer < timers.length) {
      timers[timer].stop(SystemClock.uptimeMillis());
      counts[timer]++;
    }
  }
}
