package newlife.apps.catsfloating.utils;

import android.os.Build;
import android.view.WindowManager;

public class Utils {
    /**
     * Window type for the overlay windows drawn over other apps. TYPE_PHONE is deprecated from
     * Android O on, where overlays must use TYPE_APPLICATION_OVERLAY.
     */
    public static int getType() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        }
        return WindowManager.LayoutParams.TYPE_PHONE;
    }
}
