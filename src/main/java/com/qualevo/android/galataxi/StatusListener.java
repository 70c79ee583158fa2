/*
 * Receives the action code that StatusView sends when one of its buttons is tapped.
 */
package com.qualevo.android.galataxi;

public interface StatusListener {
    void onSelected(int action);
}
