// Stand-in for Play Asset Delivery's pack states (not served here).
package com.google.android.play.core.assetpacks;

import java.util.Map;

public class AssetPackStates {
    private final Map<String, AssetPackState> mStates;

    AssetPackStates(Map<String, AssetPackState> states) {
        mStates = states;
    }

    public Map<String, AssetPackState> packStates() {
        return mStates;
    }
}
