/*
 * Shows a yes/no alert on the activity's UI thread and reports the button pressed through an
 * Action.
 */
package com.games.gp.sdks;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.TextUtils;

public class Utils {
    /**
     * A dialog that cannot be cancelled, shown on the UI thread. The cancel button is added only
     * when cancelText is not empty.
     */
    public static void showConfirmDialog(final Activity activity, final String title, final String msg,
                                         final String confirmText, final String cancelText, final Action<Boolean> callback) {
        // Posting to the UI thread lets callers use this from any thread; the callback therefore
        // also runs on the UI thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                            .setTitle(title)
                            .setMessage(msg)
                            .setCancelable(false)
                            .setPositiveButton(confirmText, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    callback.onResult(true);
                                }
                            });
                    // With an empty or null cancelText, only true can ever be delivered, because
                    // the dialog cannot be dismissed any other way.
                    if (!TextUtils.isEmpty(cancelText)) {
                        builder.setNegativeButton(cancelText, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                callback.onResult(false);
                            }
                        });
                    }
                    builder.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
