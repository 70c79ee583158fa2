// Stand-in for the licence check's timeout (the licensing library is not here).
// Runs when no response arrived in time and reports that the check could not be completed.
package com.android.vending.licensing;

final class i implements Runnable {
    final h a;

    i( h listener, g checker ) {
        a = listener;
    }

    @Override
    public void run() {
        a.b.b();
    }
}
