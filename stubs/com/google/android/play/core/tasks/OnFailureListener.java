// Stand-in for Play Core's task listener (Play Asset Delivery is not served here).
package com.google.android.play.core.tasks;

public interface OnFailureListener {
    void onFailure(Exception e);
}
