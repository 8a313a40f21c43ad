/*
 * Keeps a full-screen view clear of a display notch by hosting it in a FrameLayout whose padding
 * follows each window-insets pass.
 */
package com.games.gp.sdks.screen.adapter;

import android.app.Activity;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.widget.FrameLayout;

public class ScreenManager {
    /**
     * From API 28, the view inside a FrameLayout padded by the display cutout's safe insets; null
     * below 28.
     */
    public static View fitNotch(Activity activity, View view) {
        // DisplayCutout exists only from API 28, so no wrapper is built below it.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return null;
        }
        FrameLayout layout = new FrameLayout(activity);
        layout.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        layout.setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
            @Override
            public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
                DisplayCutout cutout = insets.getDisplayCutout();
                // A pass without a cutout keeps the last padding, and returning the insets
                // unconsumed lets the FrameLayout still pass them on to its child.
                if (cutout != null) {
                    v.setPadding(cutout.getSafeInsetLeft(), cutout.getSafeInsetTop(), cutout.getSafeInsetRight(), cutout.getSafeInsetBottom());
                }
                return insets;
            }
        });
        return layout;
    }
}
