// Stand-in for Play Asset Delivery's pack state (not served here).
package com.google.android.play.core.assetpacks;

import com.google.android.play.core.assetpacks.model.AssetPackStatus;

public class AssetPackState {
    private final String mName;
    private final int mStatus;
    private final long mDownloaded;
    private final long mTotal;

    AssetPackState(String name, int status, long downloaded, long total) {
        mName = name;
        mStatus = status;
        mDownloaded = downloaded;
        mTotal = total;
    }

    public String name() {
        return mName;
    }

    public int status() {
        return mStatus;
    }

    public long bytesDownloaded() {
        return mDownloaded;
    }

    public long totalBytesToDownload() {
        return mTotal;
    }

    /**
     * Always 0 here, even for a FAILED state, whereas Play reports the failure's error code.
     */
    public int errorCode() {
        return 0;
    }

    public int transferProgressPercentage() {
        return mStatus == AssetPackStatus.COMPLETED ? 100 : 0;
    }
}
