// Stand-in for Play Asset Delivery's asset location (not served here).
package com.google.android.play.core.assetpacks;

public class AssetLocation {
    private final String mPath;
    private final long mSize;

    AssetLocation(String path, long size) {
        mPath = path;
        mSize = size;
    }

    public String path() {
        return mPath;
    }

    /**
     * Always 0; Play can point into an APK at an offset.
     */
    public long offset() {
        return 0;
    }

    public long size() {
        return mSize;
    }
}
