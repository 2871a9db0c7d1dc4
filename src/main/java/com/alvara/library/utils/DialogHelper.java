package com.alvara.library.utils;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.Window;
import android.view.WindowManager;

/**
 * Sizes an activity's window, e.g. one shown as a dialog.
 */
public class DialogHelper {

    /**
     * width and height are fractions of the screen (1.0 = full); gravity places the window.
     */
    public static void setWindows(Activity activity, double width, double height, int gravity) {
        Window window = activity.getWindow();
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = (int) (dm.widthPixels * width);
        params.height = (int) (dm.heightPixels * height);
        params.gravity = gravity;
        window.setAttributes(params);
    }
}
