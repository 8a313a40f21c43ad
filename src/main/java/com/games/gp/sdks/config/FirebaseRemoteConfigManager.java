/*
 * Shares one Remote Config fetchAndActivate among all callers. Actions wait in mWaiting until the
 * fetch completes, then each receives the success flag, which is also passed to GPHttp. The flags
 * and the queue are guarded by the mWaiting lock. checkUpdate separately compares a remote version
 * number with the app's and offers the store page.
 */
package com.games.gp.sdks.config;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.games.gp.sdks.Action;
import com.games.gp.sdks.GPHttp;
import com.games.gp.sdks.GlobalHelper;
import com.games.gp.sdks.Utils;
import com.games.gp.sdks.account.GPSDK;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.util.ArrayList;
import java.util.List;

public class FirebaseRemoteConfigManager {
    private static final List<Action<Boolean>> mWaiting = new ArrayList<>();
    private static boolean isStarted = false;
    private static boolean isComplete = false;
    private static boolean isSuccess = false;

    /**
     * The first call starts fetchAndActivate; each action runs with its success once it has
     * completed (at once when it already has).
     */
    public static void waitForRemoteConfig(Action<Boolean> action) {
        boolean complete;
        boolean start = false;
        synchronized (mWaiting) {
            // isComplete is read and isStarted is claimed under one lock, so only the first caller
            // starts the fetch. For example, with two concurrent first calls, both actions queue
            // but only one caller gets start=true.
            complete = isComplete;
            if (!complete) {
                mWaiting.add(action);
                start = !isStarted;
                isStarted = true;
            }
        }
        if (complete) {
            action.onResult(isSuccess);
        }
        if (!start) {
            return;
        }
        FirebaseRemoteConfig.getInstance().fetchAndActivate().addOnCompleteListener(new OnCompleteListener<Boolean>() {
            @Override
            public void onComplete(Task<Boolean> task) {
                List<Action<Boolean>> actions;
                synchronized (mWaiting) {
                    isSuccess = task.isSuccessful();
                    isComplete = true;
                    // The queue is copied and cleared under the lock, then run outside it. Because
                    // isComplete is already true, an action that calls waitForRemoteConfig again
                    // runs at once.
                    actions = new ArrayList<>(mWaiting);
                    mWaiting.clear();
                }
                GPHttp.setRemoteConfigComplete(isSuccess);
                for (Action<Boolean> waiting : actions) {
                    waiting.onResult(isSuccess);
                }
            }
        });
    }

    /**
     * When remote update_version is above the app's versionCode, asks to open the store page.
     */
    public static void checkUpdate() {
        try {
            final Activity activity = GlobalHelper.getmCurrentActivity();
            int version = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
            // A missing remote value gives "0", so no dialog appears. For example, update_version
            // 12 against versionCode 10 shows the dialog, while 10 does not. A non-numeric value
            // throws and is only printed.
            if (Integer.parseInt(GPSDK.getRemoteStringParam("update_version", "0")) <= version) {
                return;
            }
            Utils.showConfirmDialog(activity, "Update", "A new version is available.", "Update", "Later", new Action<Boolean>() {
                @Override
                public void onResult(Boolean value) {
                    if (value) {
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName())));
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
