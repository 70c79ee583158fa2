// Stand-in for the delivery of a licence response (the licensing library is not here).
// Cancels the timeout and hands the response to the validator, which always refuses.
package com.android.vending.licensing;

final class j implements Runnable {
    final h a;
    final int b;
    final String c;
    final String d;

    j( h listener, int responseCode, String signedData, String signature ) {
        a = listener;
        b = responseCode;
        c = signedData;
        d = signature;
    }

    @Override
    public void run() {
        h.access$100( a );
        a.b.a( b, c, d );
    }
}
