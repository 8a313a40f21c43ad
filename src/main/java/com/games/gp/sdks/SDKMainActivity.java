/*
 * Unity host activity that wires the SDK together when it is created. onCreate installs a default
 * IUser and IConnect if none are registered, records itself as the current activity, then starts
 * analytics, payment-log flushes and a remote-config update check, some on background threads or
 * after a delay. Activity results go to every registered listener and then to LEventsManager.
 * Permission results are sent to Unity's "SDKLinkUI" object as JSON.
 */
package com.games.gp.sdks;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;

import androidx.core.app.ActivityCompat;

import com.games.gp.sdks.aab.AabResControler;
import com.games.gp.sdks.account.GPSDK;
import com.games.gp.sdks.account.UserImpl;
import com.games.gp.sdks.account.log.LogCache;
import com.games.gp.sdks.analysis.FirebaseAnalystics;
import com.games.gp.sdks.applog.AppLog;
import com.games.gp.sdks.applog.GameEventsSwichManager;
import com.games.gp.sdks.config.FirebaseRemoteConfigManager;
import com.games.gp.sdks.events.LEventsManager;
import com.games.gp.sdks.exit.ExitPushManager;
import com.games.gp.sdks.pay.PayChecker;
import com.games.gp.sdks.screen.adapter.ScreenManager;
import com.games.gp.sdks.share.FacebookShareManager;
import com.games.gp.sdks.share.OnResultListener;
import com.joym.sdk.heart.HeartManager;
import com.unity3d.player.UnityPlayerActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SDKMainActivity extends UnityPlayerActivity
{
    /**
     * Checked and cleared in onResume, so the "JoinFBGrop" event is sent at most once per return.
     */
    public static boolean isJumpToFBGroup = false;
    private Handler mHandler = new Handler();
    /**
     * Set in onCreate before the background thread and the permission handler read it; it points
     * at the last created instance.
     */
    public static SDKMainActivity mainAct = null;

    /**
     * Filled by FacebookShareManager.Init and addActivityResultListener, and read in
     * onActivityResult.
     */
    private ArrayList<OnResultListener> mActivityResultCallbacks = new ArrayList<>();

    /**
     * Skips a listener already in the list (by equals), so add twice and it is still called once;
     * onCreate's direct add bypasses this check.
     */
    public void addActivityResultListener(OnResultListener listener) {
        Logger.e("addActivityResultListener  >>"+listener);
        if (mActivityResultCallbacks.contains(listener)) return;
        Logger.e("addActivityResultListener success");
        mActivityResultCallbacks.add(listener);
    }

    public void removeActivityResultListener(OnResultListener listener) {
        Logger.e("removeActivityResultListener  >>"+listener);
        mActivityResultCallbacks.remove(listener);
    }

    @Override
    protected void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);

        // Defaults are created only when nothing is registered, so an implementation set
        // beforehand is kept when the activity is recreated.
        IUser impl = GlobalHelper.getUserImpl();

        if (impl == null) {
            impl = new UserImpl();
            GlobalHelper.setUserImpl(impl);
        }

        IConnect iConnect = GlobalHelper.getConnectImpl();
        if (iConnect == null) {
            // Default connection: remote-config lookups go to GPSDK, and login, registration and
            // pack-list results are forwarded to tracking.
            iConnect = new IConnect() {
                @Override
                public String getRemoteStringParam(String key, String def) {
                    return GPSDK.getRemoteStringParam(key, def);
                }

                @Override
                public void onLoginResult(boolean isSuccess) {
                    NetChecker.SendLoginResult(isSuccess);
                    AppLog.installTracking();
                    if (isSuccess) {
                        AppLog.reportSDKEvents("_loginEvent", "success");
                    }else{
                        AppLog.reportSDKEvents("_loginEvent", "fail");
                    }
                }

                @Override
                public void onRegResult(boolean isSuccess){
                    NetChecker.SendRegResult(isSuccess);
                    AppLog.installTracking();
                    if (isSuccess){
                        FacebookShareManager.sendCompletedRegistrationEvent();
                        AppLog.reportSDKEvents("_loginEvent", "reg");
                        AppLog.reportSDKEvents("_loginEvent", "success");
                    }else{
                        AppLog.reportSDKEvents("_loginEvent", "reg_fail");
                    }
                }

                @Override
                public void onGotPacksList(String string) {
                    try {
                        JSONObject jsonObject = new JSONObject(string);
                        JSONObject jsonParam = jsonObject.optJSONObject("param");
                        if (jsonParam != null) {
                            if (jsonParam.has("sys_events")){
                                int sysEvents = jsonParam.getInt("sys_events");
                                DataCenter.SetIntToSp("sys_events_send", sysEvents);
                            }

                            if (jsonParam.has("heartRate")){
                                int heartRate = jsonParam.getInt("heartRate");
                                HeartManager.startHeart(GlobalHelper.getmCurrentActivity().getApplication(), heartRate);
                            }

                            if (jsonParam.has("disableAdLog")) {
                                Constants.isSendLog = jsonParam.getInt("disableAdLog") != 1;
                            }
                        }
                        JSONArray jsonArray = jsonObject.optJSONArray("events");
                        if (jsonArray != null) {
                            GameEventsSwichManager.setEventSwitchs(jsonArray);
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            };
            GlobalHelper.setConnectImpl(iConnect);
        }

        // Assigned before the thread below starts, because that thread reads mainAct.
        mainAct = this;
        GlobalHelper.setCurrentActivity(this);
        DoInit();

        // Network lookup runs off the main thread; the event is sent only when exactly two values
        // come back: the first becomes part of the event name and the second the value.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String[] netinfo = Sysgetter.getNetworkClass(mainAct);
                if (netinfo.length != 2) return;
                FirebaseAnalystics.Send("NetTypes_" + netinfo[0], netinfo[1]); //网络类型
            }
        }).start();

        // Added directly, without the duplicate check in addActivityResultListener.
        OnResultListener listener = FacebookShareManager.Init(this);
        if (listener != null) {
            mActivityResultCallbacks.add(listener);
        }

        // After a 1000 ms delay on this activity's handler, the work moves to the thread pool.
        // setFirstEnter runs before isFirstGame is checked.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ThreadPool.getThreadPool().execute(new Runnable() {
                    @Override
                    public void run() {
                        DataCenter.setFirstEnter();
                        if (DataCenter.isFirstGame()){
                            FirebaseAnalystics.Send("FirstLogin", "");
                            if (GPSDK.isInstallFB()){
                                FirebaseAnalystics.Send("fb_IsInstall", "");
                            }
                        }
                        FirebaseAnalystics.Send("ReLogin", "");
                        ExitPushManager.getInstance().Initialize(mainAct);
                    }
                });
            }
        }, 1000);

        PlatManager.getPlat().initialize(this);

        FacebookShareManager.sendAppActivatedEvent();
        ThreadPool.getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                PayLogManager.flush(true);
            }
        });
        PayChecker.flushLogs(true);

        // Update check runs only once the remote-config callback fires.
        FirebaseRemoteConfigManager.waitForRemoteConfig(new Action<Boolean>() {
            @Override
            public void onResult(Boolean value) {
                FirebaseRemoteConfigManager.checkUpdate();
            }
        });

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A refused read-storage permission is reported to Unity separately, whatever request
        // produced this result.
        Log.e("Unity", "onRequestPermissionsResult: " + PermissionUtils.hasReadStoragePermission(mainAct));
        if (!PermissionUtils.hasReadStoragePermission(mainAct)) {
            UnityHelper.UnitySendMessage("SDKLinkUI", "RefuseStoragePermission", "");
        }

        // Each permission maps to its grant result, or to -2 when it was denied and
        // shouldShowRequestPermissionRationale is false (never-ask-again, or not asked yet).
        // grantResults is read at the same index, so it must be at least as long as permissions.
        if (permissions!= null && permissions.length > 0) {
            JSONObject jsonObject = new JSONObject();
            for(int i=0; i < permissions.length; i++){
                String permission = permissions[i];
                int result = grantResults[i];
                //是否拒绝过权限
                if (result != PackageManager.PERMISSION_GRANTED && !ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {  //如果为false，说明用户勾选了禁止后不再询问,或者是第一次安装应用，权限还未获得
                    result = -2;
                }
                // JSONObject.put declares a checked JSONException; catching it here lets the loop
                // continue with the other permissions.
                try {
                    jsonObject.put(permission, result);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
            // Only sent when permissions is non-empty, e.g. {"android.permission.CAMERA":0} for a
            // grant.
            UnityHelper.UnitySendMessage("SDKLinkUI", "onRequestPermissionsResult", jsonObject.toString());
        }
    }

    /**
     * Flushes cached logs on a short or long Home press, since the app may be killed while in the
     * background.
     */
    private void DoInit()
    {
        HomeWatcher homeWatcher = new HomeWatcher(this);
        homeWatcher.setOnHomePressedListener(new HomeWatcher.OnHomePressedListener() {
            @Override
            public void onHomePressed() {
                LogCache.flush();
            }

            @Override
            public void onHomeLongPressed() {
                LogCache.flush();
            }
        });
        homeWatcher.startWatch();
    }

    /**
     * Cached logs are flushed each time the activity pauses.
     */
    protected void onPause() {
        super.onPause();
        AabResControler.onPause();
        Log.i("Unity", "onPause");
        LogCache.flush();
    }

    protected void onResume() {
        super.onResume();
        AabResControler.onResume();
        if (isJumpToFBGroup) {
            FirebaseAnalystics.Send("JoinFBGrop", "Back");
        }
        isJumpToFBGroup = false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Each listener gets true plus the request code, result code and intent, in list order;
        // then LEventsManager and finally super run, whether or not any listener was called.
        if (mActivityResultCallbacks != null && mActivityResultCallbacks.size() > 0) {
            ActivityResultData resultData = new ActivityResultData();
            resultData.requestCode = requestCode;
            resultData.resultCode = resultCode;
            resultData.intent = data;
            for (int i=0; i < mActivityResultCallbacks.size(); i++) {
                OnResultListener listener = mActivityResultCallbacks.get(i);
                if (listener != null) {
                    listener.OnResult(true, resultData);
                }
            }
        }
        LEventsManager.sendOnActivityResult(this, requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * fitNotch may wrap the view for display cutouts; when it returns null the original view is
     * used.
     */
    @Override
    public void setContentView(View view) {
        View newView = ScreenManager.fitNotch(this, view);
        if (newView == null) {
            newView = view;
        }
        super.setContentView(newView);
    }
}
