package com.games.gp.sdks;

/**
 * Called by the host's account module through GlobalHelper.getConnectImpl().
 */
public interface IConnect {
    String getRemoteStringParam(String key, String def);

    /**
     * Each result hook learns only success or failure, not a reason.
     */
    void onLoginResult(boolean isSuccess);

    void onRegResult(boolean isSuccess);

    void onGotPacksList(String string);
}
