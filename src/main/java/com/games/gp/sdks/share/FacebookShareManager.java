/*
 * Keeps one AppEventsLogger and one CallbackManager in statics. Init creates both and returns a
 * listener that forwards activity results to the CallbackManager. The event methods log standard
 * app events with a value and a Bundle; they do nothing until Init has run, because logEvent
 * checks the logger for null.
 */
package com.games.gp.sdks.share;

import android.app.Activity;
import android.os.Bundle;

import com.facebook.CallbackManager;
import com.facebook.appevents.AppEventsLogger;
import com.games.gp.sdks.ActivityResultData;

public class FacebookShareManager {
    private static AppEventsLogger mLogger;
    private static CallbackManager mCallbackManager;

    /**
     * Returns the listener that hands each activity result to Facebook's CallbackManager.
     */
    public static OnResultListener Init(Activity activity) {
        mLogger = AppEventsLogger.newLogger(activity);
        mCallbackManager = CallbackManager.Factory.create();
        return new OnResultListener() {
            @Override
            public void OnResult(boolean isSuccess, Object data) {
                // data must be an ActivityResultData; any other object makes this cast throw
                // ClassCastException.
                ActivityResultData result = (ActivityResultData) data;
                mCallbackManager.onActivityResult(result.requestCode, result.resultCode, result.intent);
            }
        };
    }

    private static void logEvent(String event, double value, Bundle params) {
        if (mLogger != null) {
            mLogger.logEvent(event, value, params);
        }
    }

    public static void sendAppActivatedEvent() {
        logEvent("fb_mobile_activate_app", 0, new Bundle());
    }

    public static void sendCompletedRegistrationEvent() {
        logEvent("fb_mobile_complete_registration", 0, new Bundle());
    }

    public static void logSubscribeEvent(String orderId, float price) {
        Bundle params = new Bundle();
        params.putString("fb_order_id", orderId);
        // The currency is always labelled USD, and price is passed unconverted as the event value,
        // widened from float to double.
        params.putString("fb_currency", "USD");
        logEvent("Subscribe", price, params);
    }

    public static void logPurchaseEvent(float price) {
        Bundle params = new Bundle();
        params.putString("fb_currency", "USD");
        logEvent("fb_mobile_purchase", price, params);
    }
}
