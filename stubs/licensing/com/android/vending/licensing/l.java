// Stand-in for the licence response validator (the licensing library is not here).
// Whatever the response, it reports "not licensed" to the callback: it never grants.
package com.android.vending.licensing;

final class l {
    final k a;

    l( k callback ) {
        a = callback;
    }

    // Validates a response: always a refusal.
    void a( int responseCode, String signedData, String signature ) {
        a.a();
    }

    // No response in time.
    void b() {
        a.b();
    }
}
