/*
 * Colours the status bar by dropping translucent status, letting the window draw the bar
 * background, and setting a colour darkened by the given alpha.
 */
package com.dream.lib.util;

import android.app.Activity;
import android.graphics.Color;
import android.view.Window;
import android.view.WindowManager;

/**
 * 状态栏颜色
 */
public class StatusBarUtil {

    /**
     * 设置状态栏颜色。statusBarAlpha (0-255) is the alpha of a black layer over the colour:
     * 0 keeps the colour, 255 makes it black.
     */
    public static void setColor(Activity activity, int color, int statusBarAlpha) {
        Window window = activity.getWindow();
        // setStatusBarColor takes effect only with FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS set and
        // FLAG_TRANSLUCENT_STATUS cleared.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(applyAlpha(color, statusBarAlpha));
    }

    private static int applyAlpha(int color, int alpha) {
        // keep is the share of each channel left, e.g. alpha 51 gives 0.8, so a red of 200 becomes
        // 160; the result is always fully opaque.
        float keep = 1 - alpha / 255f;
        return Color.argb(255,
                (int) (Color.red(color) * keep + 0.5f),
                (int) (Color.green(color) * keep + 0.5f),
                (int) (Color.blue(color) * keep + 0.5f));
    }
}
