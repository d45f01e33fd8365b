/*
 * Converts dp and sp lengths to pixels with the display metrics of the given Resources; sp also
 * follows the user's font scale.
 */
package app.photo.util;

import android.content.res.Resources;
import android.util.TypedValue;

public class DisplayUtil {

    public static float dpToPx(Resources resources, float dp) {
        float px = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                dp,
                resources.getDisplayMetrics()
        );
        return px;
    }

    public static int dpToPxInt(Resources resources, float dp) {
        // The cast truncates rather than rounds, so 1 dp at a density of 1.5 yields 1 px, not 2.
        int px = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                dp,
                resources.getDisplayMetrics()
        );
        return px;
    }

    public static float spToPx(Resources resources, float sp) {
        float px = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_SP,
                sp,
                resources.getDisplayMetrics()
        );
        return px;
    }

}
