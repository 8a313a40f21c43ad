// Stand-in for Firebase Analytics (not served here): each event is logged under the tag
// "FirebaseAnalytics".
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public class FirebaseAnalytics {
    private static final FirebaseAnalytics mInstance = new FirebaseAnalytics();

    public static FirebaseAnalytics getInstance(Context context) {
        return mInstance;
    }

    public void logEvent(String name, Bundle params) {
        // Null params throw here; Firebase takes null.
        Log.i("FirebaseAnalytics", "logEvent " + name + " " + params.getString("value"));
    }
}
