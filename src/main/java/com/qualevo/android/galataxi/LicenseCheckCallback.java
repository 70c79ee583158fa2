/*
 * Receives license check outcomes and passes them on to the activity's licenseHandler, as message
 * 0 for success or 1 for failure, after setting activity.licensed. Nothing is sent once the
 * activity is finishing, though the flag is still set.
 */
package com.qualevo.android.galataxi;

import android.os.Message;

import com.android.vending.licensing.k;

final class LicenseCheckCallback implements k {
    final WHGameActivity activity;

    public LicenseCheckCallback(WHGameActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void a() {
        activity.licensed = false;
        if (!activity.isFinishing()) {
            if (activity.licenseDialog.isShowing()) {
                activity.licenseDialog.dismiss();
            }
            Message m = new Message();
            m.what = 1;
            activity.licenseHandler.sendMessage(m);
        }
    }

    @Override
    public final void a(String country, String region) {
        activity.licensed = true;
        if (!activity.isFinishing()) {
            activity.playerNameA = country;
            activity.playerNameB = region;
            Message m = new Message();
            m.what = 0;
            activity.licenseHandler.sendMessage(m);
        }
    }

    /**
     * Handled the same way as a(), with licensed false and message 1.
     */
    @Override
    public final void b() {
        a();
    }
}
