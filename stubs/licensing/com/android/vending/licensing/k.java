// Stand-in for the licence checker's callback interface (the licensing library is not here).
// The stand-in checker g only ever calls a() or b(): it always refuses.
package com.android.vending.licensing;

public interface k {
    // Not licensed.
    void a();

    // Licensed, with the two strings of the licence response.
    void a( String first, String second );

    // The check could not be completed; callers treat it as a refusal.
    void b();
}
