/*
 * Process-wide static registry for the current activity, the user and connection implementations,
 * and a Handler used to post work. The connection implementation is what GPHttp uses for
 * remote-config lookups. Setting the current activity also creates the handler. Channel values are
 * read from and written to shared preferences through DataCenter.
 */
package com.games.gp.sdks;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.unity3d.player.UnityPlayer;

//全局的帮助者
public class GlobalHelper {

    private static IUser mUserImpl = null;
    private static Handler mHandler = null;
    private static Activity mCurrentActivity;

    private static IConnect mConnectImpl = null;

    public static void setUserImpl(IUser impl) {
        mUserImpl = impl;
    }

    public static IUser getUserImpl()
    {
        return mUserImpl;
    }

    /**
     * Creates a main-looper handler on first use if doInit has not made one yet.
     */
    private static Handler getHandler() {
        Logger.i("mHandler =" + mHandler);
        if (mHandler == null) {
            mHandler = new Handler(Looper.getMainLooper());
        }
        return mHandler;
    }

    /**
     * Falls back to Unity's current activity when none was set or the set one is destroyed, so
     * callers may still get null.
     */
    public static Activity getmCurrentActivity() {
        if (mCurrentActivity != null) {
            if (!mCurrentActivity.isDestroyed()) {
                return mCurrentActivity;
            }
        }
        return UnityPlayer.currentActivity;
    }

    public static void setCurrentActivity(Activity activity) {
        mCurrentActivity = activity;
        doInit();
    }

    public static void setConnectImpl(IConnect impl)
    {
        mConnectImpl = impl;
    }

    public static IConnect getConnectImpl()
    {
        return mConnectImpl;
    }

    /**
     * Only creates a handler if none exists; new Handler() binds to the calling thread's looper,
     * which is the main thread when called from SDKMainActivity.onCreate.
     */
    private static void doInit()
    {
        Log.i("Unity", "GlobalHelper doInit");
        if(mHandler != null) return ;
        mHandler = new Handler();
    }

    public static void runOnUIThread(Runnable runnable) {
        getHandler().post(runnable);
    }

    public static void waitForMillIs(Runnable runnable, long delay){
        getHandler().postDelayed(runnable, delay);
    }

    /**
     * Returns "none" when the key has never been stored.
     */
    public static String getChannelSource(String key) {
        return DataCenter.GetStringFromSp(key, "none");
    }

    public static void setChannelValue(String key, String value){
        DataCenter.SetStringToSp(key, value);
    }

    public static String getChannelName() {
        return getChannelSource("utm_source");
    }

    /**
     * Posted to the handler so the toast can be requested from any thread.
     */
    public static void showToast(final String message) {
        runOnUIThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getmCurrentActivity(), message, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
