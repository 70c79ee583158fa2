/*
 * Sums the intervals between start and stop timestamps for one timer and keeps the smallest and
 * largest.
 */
package com.qualevo.android.library2.perf;

public final class TimerStat {
  final PerfCounters owner;
  private long min, max, startTime, total;

  protected TimerStat(PerfCounters owner) {
    this.owner = owner;
  }
  public void reset() {
    this.startTime = this.total = this.min = this.max = 0;
  }
  public void start(long start) {
    this.startTime = start;
  }
  public void stop(long now) {
    final long diff = now - startTime;
    this.total += diff;
    // Zero marks min and max as unset, so a zero-length interval never holds as the minimum: the
    // next interval replaces it.
    if (this.min == 0 || diff < this.min) {
      this.min = diff;
    }
    if (this.max == 0 || diff > this.max) {
      this.max = diff;
    }
  }
}
