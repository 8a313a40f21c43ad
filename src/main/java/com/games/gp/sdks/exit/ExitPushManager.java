package com.games.gp.sdks.exit;

import android.app.Activity;

import com.games.gp.sdks.DataCenter;

/**
 * Registers this install for exit pushes on the server's /exitpush; SDKMainActivity calls it once
 * per launch.
 */
public class ExitPushManager {
    private static final ExitPushManager mInstance = new ExitPushManager();

    public static ExitPushManager getInstance() {
        return mInstance;
    }

    public void Initialize(Activity activity) {
        // Sends the package and channel; the reply is ignored.
        DataCenter.postInstallInfo(activity, "/exitpush");
    }
}
