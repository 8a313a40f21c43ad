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
     * Returns null when there is no SD card, no storage permission, or reading fails. Any
     * exception during reading is swallowed.
     */
    public static JSONArray getSenBoxConfig() {
        if (!Sysgetter.hasSdCard(GlobalHelper.getmCurrentActivity())) { return null; }
        if (!PermissionUtils.hasStoragePermission(GlobalHelper.getmCurrentActivity())) { return null; }
        File file;
        JSONArray configs = null;
        try {
            configs = null;
            String s = Environment.getExternalStorageDirectory().getPath() + "/.aa/aa/aa/" + "lttext" + ".txt";
            file = new File(s);
            i("file path:" + file.getAbsolutePath());;
            boolean isExist = file.exists();
            i("file is exit:" + isExist);
            configs = FileUtil.readJSONArray(file);
        } catch (Exception e) { }
        return configs;
    }

    public static void initLog(Context context) {

    }

    /**
     * Always returns true, so every level is printed. The argument is ignored.
     */
    private static boolean isLogOn(String paramString)
    {
        return true;
    }

    public static void i(String paramString)
    {
        if (!isLogOn(TAG)) {
            return;
        }
        Support.printI(TAG, paramString);
    }

    public static void i(String tagTxt, String msg)
    {
        if (!isLogOn(msg)) {
            return;
        }
        Support.printI(tagTxt, msg);
    }

    public static void e(String paramString)
    {
        if (!isLogOn(TAG)) {
            return;
        }
        Support.printE(TAG, paramString);
    }

    /**
     * w, d and v all print at info level through Support.printI.
     */
    public static void w(String paramString)
    {
        if (!isLogOn(TAG)) {
            return;
        }
        Support.printI(TAG, paramString);
    }

    public static void d(String paramString)
    {
        if (!isLogOn(TAG)) {
            return;
        }
        Support.printI(TAG, paramString);
    }

    public static void v(String paramString)
    {
        if (!isLogOn(TAG)) {
            return;
        }
        Support.printI(TAG, paramString);
    }

    /**
     * An exception with a null message is dropped silently instead of printed.
     */
    public static void printStackTrace(Exception paramException)
    {
        if (!isLogOn(TAG)) {
            return;
        }
        if ((paramException == null) || (paramException.getStackTrace() == null) || (paramException.getMessage() == null)) {
            return;
        }
        Log.d(TAG, paramException.getMessage());
        paramException.printStackTrace();
    }
}
