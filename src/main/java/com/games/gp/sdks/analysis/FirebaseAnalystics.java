/*
 * Logs named Firebase Analytics events with a single string parameter, honoring the server-set
 * switch for each event.
 */
package com.games.gp.sdks.analysis;

import android.os.Bundle;

import com.games.gp.sdks.GlobalHelper;
import com.games.gp.sdks.Logger;
import com.games.gp.sdks.applog.GameEventsSwichManager;
import com.google.firebase.analytics.FirebaseAnalytics;

public class FirebaseAnalystics {
    /**
     * Skipped when GameEventsSwichManager has the event switched off.
     */
    public static void Send(String event, String value) {
        if (!GameEventsSwichManager.isOpen(event)) {
            Logger.i("event switched off: " + event);
            return;
        }
        try {
            Bundle bundle = new Bundle();
            // The value always travels under the parameter key "value"; logging errors are
            // printed, never thrown.
            bundle.putString("value", value);
            FirebaseAnalytics.getInstance(GlobalHelper.getmCurrentActivity()).logEvent(event, bundle);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
