/*
 * Receives an int code; OkCancelDialog sends 1 for OK and 0 for cancel.
 */
package com.qualevo.android.galataxi;

public interface ChoiceListener {
    public void onChoice(int code);
}
