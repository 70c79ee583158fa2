/*
 * Schedules c on a.f to run 5005 ms after construction, lets access$100 remove it before it runs,
 * and reposts each a(...) response to a.f as a new j.
 */
package com.android.vending.licensing;

final class h extends c {
    final g a;
    final l b;
    Runnable c;

    public h( g checker, l callback ) {
        super();
        a = checker;
        b = callback;
        c = new i(this, checker);
        a.f.postDelayed(
            c, 5005L );
    }

    // Cancels the pending timeout callback.
    static void access$100( h handler ) {
        handler.a.f.removeCallbacks( handler.c );
    }

    @Override
    public final void a( int responseCode, String data, String signature ) {

        Runnable runnable = new j(this, responseCode, data, signature);
        a.f.post(runnable);
    }
}
