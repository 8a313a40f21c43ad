/*
 * Reads Firebase Remote Config strings and checks whether one particular app package is installed.
 */
package com.games.gp.sdks.account;

import android.text.TextUtils;

import com.games.gp.sdks.GlobalHelper;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

public class GPSDK {
    /**
     * The Firebase Remote Config value, def when it is empty.
     */
    public static String getRemoteStringParam(String key, String def) {
        String value = FirebaseRemoteConfig.getInstance().getString(key);
        return TextUtils.isEmpty(value) ? def : value;
    }

    public static boolean isInstallFB() {
        try {
            // getPackageInfo throws when the package is absent, and the catch turns that into
            // false.
            GlobalHelper.getmCurrentActivity().getPackageManager().getPackageInfo("com.facebook.katana", 0);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
