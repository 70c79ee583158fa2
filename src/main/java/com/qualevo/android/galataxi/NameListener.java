package com.qualevo.android.galataxi;

/**
 * Receives the result of a {@link NameDialog}: 1 with the entered name,
 * or 0 with an empty string when cancelled.
 */

public interface NameListener {
  /**
   * result is 1 for OK and 0 for the cancel button.
   */
  public void onResult(int result, String name);
}
