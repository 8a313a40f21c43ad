/*
 * Routes every activity result to Payment.HandleActivityResult, passing on the request code,
 * result code and intent.
 */
package com.games.gp.sdks.events;

import android.app.Activity;
import android.content.Intent;

import com.games.gp.sdks.pay.Payment;

public class LEventsManager {
    public static void sendOnActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        Payment.HandleActivityResult(requestCode, resultCode, data);
    }
}
