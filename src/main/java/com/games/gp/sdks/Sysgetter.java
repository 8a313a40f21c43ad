/*
 * Reports the active network's type and subtype names, and whether external storage is mounted.
 */
package com.games.gp.sdks;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

public class Sysgetter {
    /**
     * {typeName, subtypeName} of the active connected network, or an empty array without one.
     */
    public static String[] getNetworkClass(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm.getActiveNetworkInfo();
            if (info != null && info.isConnected()) {
                return new String[]{info.getTypeName(), info.getSubtypeName()};
            }
        } catch (Exception e) {
            // Any failure here, such as a missing system service, also gives the empty array.
            e.printStackTrace();
        }
        return new String[0];
    }

    /**
     * The context is not used. Only the fully mounted state counts, so a read-only mount answers
     * false.
     */
    public static boolean hasSdCard(Context context) {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
