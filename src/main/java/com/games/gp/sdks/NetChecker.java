package com.games.gp.sdks;

import com.games.gp.sdks.analysis.FirebaseAnalystics;

/**
 * Login and register results as analytics events, with the network type as value.
 */
public class NetChecker {
    public static void SendLoginResult(boolean isSuccess) {
        send("Login_", isSuccess);
    }

    public static void SendRegResult(boolean isSuccess) {
        send("Register_", isSuccess);
    }

    private static void send(String event, boolean isSuccess) {
        String[] netinfo = Sysgetter.getNetworkClass(GlobalHelper.getmCurrentActivity());
        // The value is the network type name, or "none" with no connected network. Event names
        // come out as Login_success, Register_fail and so on.
        FirebaseAnalystics.Send(event + (isSuccess ? "success" : "fail"), netinfo.length == 2 ? netinfo[0] : "none");
    }
}
