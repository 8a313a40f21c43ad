/*
 * Forced pay checking is on only when the config value forcePayCheck is exactly "1".
 */
package com.games.gp.sdks.account;

import com.games.gp.sdks.DataCenter;
import com.games.gp.sdks.IUser;

public class UserImpl implements IUser {
    @Override
    public boolean forcePayCheck() {
        return "1".equals(DataCenter.GetStringFromConfig("forcePayCheck", "0"));
    }
}
