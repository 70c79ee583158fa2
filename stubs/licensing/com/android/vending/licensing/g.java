// Stand-in for the licence checker (the licensing library and its licence server are not here).
// It asks no server: every check is answered "not licensed". No key, setting, date or switch
// makes it grant a licence.
package com.android.vending.licensing;

import android.content.Context;
import android.os.Handler;

public class g {
    final Handler f;

    public g( Context context ) {
        f = new Handler( context.getMainLooper() );
    }

    // Starts a check; the answer reaches callback on the main thread, always as a refusal.
    public void a( k callback ) {
        new h( this, new l( callback ) ).a( 1, null, null );
    }
}
