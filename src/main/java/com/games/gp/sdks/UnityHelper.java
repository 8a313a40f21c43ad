/*
 * Logs each message, then sends it with a string argument to the named Unity object's method.
 */
package com.games.gp.sdks;

import com.unity3d.player.UnityPlayer;

public class UnityHelper {
    public static void UnitySendMessage(String obj, String method, String msg) {
        Logger.i("UnitySendMessage " + obj + "." + method + " " + msg);
        UnityPlayer.UnitySendMessage(obj, method, msg);
    }
}
