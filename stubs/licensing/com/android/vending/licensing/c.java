// Stand-in for the licence server's response listener (the licensing library is not here).
// h receives the server's answer through a(); no real server is asked.
package com.android.vending.licensing;

abstract class c {
    public abstract void a( int responseCode, String signedData, String signature );
}
