/*
 * Plain holder for one activity result: request code, result code and returned intent.
 */
package com.games.gp.sdks;

import android.content.Intent;

public class ActivityResultData {
    public int requestCode;
    public int resultCode;
    public Intent intent;
}
