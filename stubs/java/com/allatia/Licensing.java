/*
 * Stand-in for the store's licence check, a service that is not rebuilt here. Its answer always
 * refuses: once the activity is up it shows the "license failed" dialog.
 */
package com.allatia;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public class Licensing implements LicensingManager {
    JNexusInterface activity;

    public void setActivity(JNexusInterface activity) {
        this.activity = activity;
    }

    public void check() {
        final Bundle args = new Bundle();
        args.putString("Dialog_type", "LicenseFailed");
        // The answer arrives after onCreate has returned.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                activity.showDialog(2, args);
            }
        });
    }
}
