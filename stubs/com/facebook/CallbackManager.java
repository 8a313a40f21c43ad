// Stand-in for Facebook's callback manager (an ad service, not rebuilt): each result is logged
// under the tag "Facebook".
package com.facebook;

import android.content.Intent;
import android.util.Log;

public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new CallbackManager() {
                @Override
                public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                    Log.i("Facebook", "CallbackManager onActivityResult " + requestCode + " " + resultCode);
                    // Always false; Facebook's returns true when a registered callback took the
                    // result.
                    return false;
                }
            };
        }
    }
}
