package util;

import android.app.Activity;

/**
 * Activity chores for the menus that change the editor's state.
 */
public class ActivityHelper {

    /**
     * Rebuilds the action bar menu after a change, so its items follow the current selection.
     */
    public static void refresh(Activity activity) {
        if (activity != null && !activity.isFinishing()) {
            activity.invalidateOptionsMenu();
        }
    }
}
