package com.games.gp.sdks;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The SDK's shared preferences (one file of the current activity's application) and the game's
 * settings in the cha.chg asset.
 */
public class DataCenter {
    private static final String SP_NAME = "gp_sdks";
    /**
     * Parsed once and then cached. It stays null while the asset cannot be read, so each later
     * call tries again.
     */
    private static JSONObject mConfig = null;
    /**
     * Set only by setFirstEnter; false until that has run in this process.
     */
    private static boolean isFirstGame = false;

    /**
     * Needs a current activity. The file belongs to the application, so every activity reads and
     * writes the same values.
     */
    private static SharedPreferences getSp() {
        return GlobalHelper.getmCurrentActivity().getApplicationContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public static String GetStringFromSp(String key, String def) {
        return getSp().getString(key, def);
    }

    public static void SetStringToSp(String key, String value) {
        // apply() writes to disk in the background, but later reads in this process see the new
        // value at once.
        getSp().edit().putString(key, value).apply();
    }

    public static int GetIntFromSp(String key, int def) {
        return getSp().getInt(key, def);
    }

    public static void SetIntToSp(String key, int value) {
        getSp().edit().putInt(key, value).apply();
    }

    private static synchronized JSONObject getConfig(Context context) {
        if (mConfig == null) {
            try {
                // The asset is read as UTF-8, and FileUtil.read closes the stream.
                mConfig = new JSONObject(FileUtil.read(context.getAssets().open("cha.chg")));
            } catch (Exception e) {
                e.printStackTrace();
                // This result is not cached, so every key falls back to its default until a read
                // succeeds.
                return new JSONObject();
            }
        }
        return mConfig;
    }

    public static String GetStringFromConfig(String key, String def) {
        return getConfig(GlobalHelper.getmCurrentActivity()).optString(key, def);
    }

    public static boolean isFcm(Context context) {
        return "1".equals(getConfig(context).optString("isFcm", "0"));
    }

    /**
     * Marks the first launch on this install; isFirstGame then tells whether this launch is it.
     */
    public static void setFirstEnter() {
        // The read must come before the write below. Swapped, every launch would look like a
        // repeat.
        isFirstGame = GetIntFromSp("first_enter", 0) == 0;
        SetIntToSp("first_enter", 1);
    }

    public static boolean isFirstGame() {
        return isFirstGame;
    }

    /**
     * Appends item to the JSON array kept under key.
     */
    public static synchronized void addToList(String key, JSONObject item) {
        // This is a read-modify-write; synchronized keeps two concurrent appends from losing one.
        JSONArray list = readList(key);
        list.put(item);
        SetStringToSp(key, list.toString());
    }

    private static JSONArray readList(String key) {
        try {
            // A missing or unparsable value reads as an empty array.
            return new JSONArray(GetStringFromSp(key, "[]"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new JSONArray();
    }

    /**
     * Returns the JSON array kept under key and removes it.
     */
    public static synchronized JSONArray takeList(String key) {
        JSONArray list = readList(key);
        // Removed before posting, so items added during the post go to a fresh list and are not
        // posted twice.
        getSp().edit().remove(key).apply();
        return list;
    }

    /**
     * Posts the list kept under key as {"logs": [...]} to the server path; it is kept again when
     * the server does not answer.
     */
    public static void postList(String key, String path) {
        JSONArray list = takeList(key);
        if (list.length() == 0) {
            return;
        }
        try {
            JSONObject params = new JSONObject();
            params.put("logs", list);
            // An empty reply counts as failure. Each item is then appended again, after any added
            // meanwhile.
            if (TextUtils.isEmpty(GPHttp.postLog(GetStringFromConfig("serverUrl", "") + path, params))) {
                for (int i = 0; i < list.length(); i++) {
                    addToList(key, list.getJSONObject(i));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts this install's {package, channel} to the server path.
     */
    public static void postInstallInfo(Context context, String path) {
        try {
            JSONObject params = new JSONObject();
            params.put("package", context.getPackageName());
            params.put("channel", GlobalHelper.getChannelName());
            // The reply is ignored and nothing is retried.
            GPHttp.postLog(GetStringFromConfig("serverUrl", "") + path, params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
