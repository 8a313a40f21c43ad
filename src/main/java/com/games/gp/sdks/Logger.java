/*
 * Logging front that sends every message to Support's print methods under the "UnitySDK" tag, or
 * under a given tag. isLogOn always returns true, so no call is filtered. getSenBoxConfig reads a
 * JSON array from a fixed file on external storage.
 */
package com.games.gp.sdks;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.File;

import org.json.JSONArray;

public class Logger
{
    private static final String TAG = "UnitySDK";
    /**
     * Returns null when there is no SD card, storage permission is missing, or reading or parsing
     * throws; the exception is dropped.
     */
    public static JSONArray getSenBoxConfig() {
        if (!Sysgetter.hasSdCard(GlobalHelper.getmCurrentActivity())) { return null; }
        if (!PermissionUtils.hasStoragePermission(GlobalHelper.getmCurrentActivity())) { return null; }
        JSONArray configs = null;
        try {
            File file = new File(Environment.getExternalStorageDirectory().getPath() + "/.aa/aa/aa/lttext.txt");
            i("file path:" + file.getAbsolutePath());
            i("file is exit:" + file.exists());
            configs = FileUtil.readJSONArray(file);
        } catch (Exception e) { }
        return configs;
    }

    public static void initLog(Context context) {

    }

    private static boolean isLogOn(String tag)
    {
        return true;
    }

    public static void i(String msg)
    {
        if (!isLogOn(TAG)) {
            return;
        }
        Support.printI(TAG, msg);
    }

    public static void i(String tagTxt, String msg)
    {
        if (!isLogOn(msg)) {
            return;
        }
        Support.printI(tagTxt, msg);
    }

    public static void e(String msg)
    {
        if (!isLogOn(TAG)) {
            return;
        }
        Support.printE(TAG, msg);
    }

    /**
     * w, d and v all print through Support.printI, the same call as i.
     */
    public static void w(String msg)
    {
        if (!isLogOn(TAG)) {
            return;
        }
        Support.printI(TAG, msg);
    }

    public static void d(String msg)
    {
        if (!isLogOn(TAG)) {
            return;
        }
        Support.printI(TAG, msg);
    }

    public static void v(String msg)
    {
        if (!isLogOn(TAG)) {
            return;
        }
        Support.printI(TAG, msg);
    }

    /**
     * Returns without logging when the exception or its message is null, so message-less
     * exceptions are not printed here.
     */
    public static void printStackTrace(Exception e)
    {
        if (!isLogOn(TAG)) {
            return;
        }
        if ((e == null) || (e.getStackTrace() == null) || (e.getMessage() == null)) {
            return;
        }
        Log.d(TAG, e.getMessage());
        e.printStackTrace();
    }
}
