/*
 * Sends a JSON POST with HttpURLConnection and returns the reply body; also provides two logcat
 * helpers for info and error lines.
 */
package com.games.gp.sdks;

import android.util.Log;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class Support {
    /**
     * Posts params as a JSON body and returns the reply body, "" on any failure.
     */
    public String post2(String url, JSONObject params) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod("POST");
            conn.setConnectTimeout(10000);
            // Connecting and reading each time out after 10 seconds, so a stalled server ends in
            // the catch path and yields "".
            conn.setReadTimeout(10000);
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            OutputStream os = conn.getOutputStream();
            os.write(params.toString().getBytes("UTF-8"));
            os.close();
            // getInputStream throws for HTTP error statuses, so those replies also give "". The
            // finally block disconnects in every case.
            return FileUtil.read(conn.getInputStream());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return "";
    }

    public static void printI(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void printE(String tag, String msg) {
        Log.e(tag, msg);
    }
}
