/*
 * One shared instance whose initialize sets up payment by handing the activity to Payment.InitPay.
 */
package com.games.gp.sdks;

import android.app.Activity;

import com.games.gp.sdks.pay.Payment;

/**
 * The platform of this build: Google Play.
 */
public class PlatManager {
    private static final PlatManager mPlat = new PlatManager();

    public static PlatManager getPlat() {
        return mPlat;
    }

    public void initialize(Activity activity) {
        Payment.InitPay(activity);
    }
}
