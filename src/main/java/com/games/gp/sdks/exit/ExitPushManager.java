package com.games.gp.sdks.exit;

import android.app.Activity;

import com.games.gp.sdks.DataCenter;
import com.games.gp.sdks.GPHttp;
import com.games.gp.sdks.GlobalHelper;

import org.json.JSONObject;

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
        try {
            JSONObject params = new JSONObject();
            params.put("package", activity.getPackageName());
            params.put("channel", GlobalHelper.getChannelName());
            GPHttp.postLog(DataCenter.GetStringFromConfig("serverUrl", "") + "/exitpush", params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
