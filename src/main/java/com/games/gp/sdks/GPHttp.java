/*
 * Fetches a string for a URL, either from remote config or by a POST through Support, and is the
 * only reader of the remote-config flags that setRemoteConfigComplete sets. postString with a
 * keyword first uses a remote value that is already loaded, then asks the server, and falls back
 * to remote config once it is ready. A one-shot latch lets postString block its thread until
 * setRemoteConfigComplete is first called. A -400 status or a blacklist flag in any server reply
 * shows a dialog that ends the process on confirm.
 */
package com.games.gp.sdks;

import android.text.TextUtils;

import java.util.concurrent.CountDownLatch;

import org.json.JSONObject;

public class GPHttp {
    /**
     * Starts at one and is released by the first setRemoteConfigComplete call; once it is at zero,
     * later awaits return at once.
     */
    private static final CountDownLatch mLock = new CountDownLatch(1);
    private static boolean isRemoteConfigSuccess = false;
    private static boolean isRemoteConfigComplete = false;

    /**
     * The flags are written before countDown, so a thread freed from await reads the final values.
     * The getCount guard makes repeat calls skip the latch but still update the success flag.
     */
    public static void setRemoteConfigComplete(boolean ret) {
        isRemoteConfigComplete = true;
        isRemoteConfigSuccess = ret;
        try {
            if (mLock.getCount() > 0) {
                mLock.countDown();
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static Support mSupport = new Support();

    /**
     * Recreates the helper if the static field was cleared, so callers never get null.
     */
    private static Support getSupport() {
        if (mSupport == null) {
            mSupport = new Support();
        }
        return mSupport;
    }

    /**
     * Returns a remote-config value, the server response, or "" when the POST yields nothing or an
     * exception is thrown before any value is set.
     */
    public static String postString(String url, String keyWord, JSONObject jsParams) {
        String ret = "";

        boolean isGetFromRemoteConfig = !TextUtils.isEmpty(keyWord);
        String key = ""; //从RemoteConfig读取数据的key，取自url最后一段

        try {
            if (isGetFromRemoteConfig) {  //有Keyword才从远程配置读取数据
                key = url.substring(url.lastIndexOf("/") + 1);

                // If remote config did not load successfully, the server is asked first, and
                // remote config is tried again only after the wait below.
                if (isRemoteConfigSuccess) {
                    //从远程配置读取数据
                    ret = GlobalHelper.getConnectImpl().getRemoteStringParam(key, "");
                }

                if (!TextUtils.isEmpty(ret)) { //如果从RemoteConfig读取到了数据，直接返回
                    Logger.e(url + " 从RemoteConfig获取到数据(已初始化成功)>>" + ret);
                    return ret;
                }
            }

            if (jsParams == null) {
                jsParams = new JSONObject();
            }

            //发起Post请求
            ret = getSupport().post2(url, jsParams);
            if (!TextUtils.isEmpty(ret)) {
                Logger.e(url + " 从服务器获取到数据>>" + ret);
                try {
                    JSONObject jsondata = new JSONObject(ret);
                    int status = jsondata.optInt("status", 0);
                    boolean isBlackUser = jsondata.optInt("is_black", 0) == 1;
                    // Status -400 wins the message choice, giving "error: 40001"; is_black 1 alone
                    // gives "40002". The method carries on after showing the dialog, and only the
                    // confirm button exits.
                    if (status == -400 || isBlackUser) {
                        String msg = "error: ";
                        if (status == -400) {
                            msg += "40001";
                        } else {
                            msg += "40002";
                        }
                        Utils.showConfirmDialog(GlobalHelper.getmCurrentActivity(),
                                "Tips", msg, "Confirm",
                                "", new Action<Boolean>() {
                            @Override
                            public void onResult(Boolean value) {
                                System.exit(0);
                            }
                        });
                    }
                    // A reply returns here only if status is non-zero and its keyword field has
                    // content: with keyword "data", {"status":1,"data":[]} falls through to remote
                    // config.
                    if (status != 0) {
                        String dataStr = jsondata.optString(keyWord, "");
                        if (!TextUtils.isEmpty(dataStr) && !dataStr.equals("[]") && !dataStr.equals("{}")) {
                            return ret;
                        }
                    }
                }catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Without a keyword, the server response is returned even when empty.
            if (!isGetFromRemoteConfig) {
                return ret;
            }

            // The wait happens only while config is incomplete and DataCenter.isFcm is true;
            // otherwise remote config is read in whatever state it is.
            if (!isRemoteConfigComplete && DataCenter.isFcm(GlobalHelper.getmCurrentActivity())) {   //等待Remote初始化完成
                Logger.e(url + " 尝试等待RemoteConfig初始化完成");
                if (mLock.getCount() > 0) {
                    mLock.await();
                }
            }

            Logger.e(url + " RemoteConfig已经初始化完成了:" + isRemoteConfigSuccess);

            // A non-empty remote value takes priority over the server response kept in ret.
            String s = GlobalHelper.getConnectImpl().getRemoteStringParam(key, "");
            Logger.e(url + " 从RemoteConfig获取到数据>>" + s);
            if (!TextUtils.isEmpty(s)) {
                return s;
            }
            return ret;
        }catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Plain POST with no remote-config or status handling; returns "" if the call throws.
     */
    public static String postLog(String url, JSONObject jsParams) {
        String ret = "";
        try {
            if (jsParams == null) {
                jsParams = new JSONObject();
            }

            //发起Post请求
            ret = getSupport().post2(url, jsParams);
            Logger.e(url + " 从服务器获取到数据>>" + ret);
        }catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }
}
