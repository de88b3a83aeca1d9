/*
 * Holds shared string keys: the per-color cat actions, the bill and settings actions, and the
 * start and stop foreground actions. It also holds one fixed notification id.
 */
package newlife.apps.catsfloating.utils;

public class Constants {
    /**
     * Interface fields are implicitly public, static and final, so these values cannot be
     * reassigned even though final is omitted.
     */
    public interface ACTION {
        /**
         * Each value carries the app's package prefix, which keeps it distinct from action strings
         * defined elsewhere.
         */
        public static String CAT_BLACK = "newlife.apps.catsfloating.cat_black";
        public static String CAT_WHITE = "newlife.apps.catsfloating.cat_white";
        public static String CAT_PINK = "newlife.apps.catsfloating.cat_pink";
        public static String CAT_BROWN = "newlife.apps.catsfloating.cat_brown";
        public static String CAT_YELLOW = "newlife.apps.catsfloating.cat_yellow";
        public static String ADD_BILL_ACTION = "newlife.apps.catsfloating.action.bill";
        public static String SETTINGS_ACTION = "newlife.apps.catsfloating.action.settings";
        public static String STOP_FOREGROUND_ACTION = "newlife.apps.catsfloating.action.stopforeground";
        public static String START_FOREGROUND_ACTION = "newlife.apps.catsfloating.action.startforeground";
    }

    public interface NOTIFICATION_ID {
        public static int FOREGROUND_SERVICE = 1001;
    }
}
