// Stand-in for Play Asset Delivery's pack location (not served here).
package com.google.android.play.core.assetpacks;

import java.io.File;

public class AssetPackLocation {
    private final File mPath;

    AssetPackLocation(File path) {
        mPath = path;
    }

    public String path() {
        return mPath.getPath();
    }

    public String assetsPath() {
        return new File(mPath, "assets").getPath();
    }
}
