/*
 * Exercises ColorDialog.showColorDialog on a bare AppCompatActivity. Each test opens the dialog,
 * finds the ColorView in its window's view tree, sends a touch and presses a button. The listener
 * is colors::add, so the list records every colour reported. The positive button must report
 * exactly one colour and the negative button none.
 */
package app.textedit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static br.com.jalsavex.photo.text.EditorTestSupport.render;

import android.app.Application;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import br.com.jalsavex.photo.text.uiview.ColorView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ColorDialogTest {

    private AppCompatActivity activity;
    /**
     * JUnit builds a new test instance for each test, so this list starts empty every time.
     */
    private final List<Integer> colors = new ArrayList<>();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    }

    private AlertDialog open(int startColor) {
        AlertDialog dialog = ColorDialog.showColorDialog(activity, colors::add, startColor);
        dialog.show();
        // Idling the main looper runs whatever the show queued before the test searches the views.
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    /**
     * Searches depth-first in child order and returns the first ColorView it meets, or null when
     * the tree has none.
     */
    private static ColorView findColorView(View view) {
        if (view instanceof ColorView) {
            return (ColorView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                ColorView found = findColorView(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void pickedColourReachesTheListener() {
        AlertDialog dialog = open(Color.BLACK);
        ColorView colorView = findColorView(dialog.getWindow().getDecorView());
        render(colorView);
        // a tap on the first cell of the hue grid's row 10 (hue about 121, green); rows are 1/30
        // of the height above the 45dp shade bar, with whole-pixel tops
        float rowHeight = (colorView.getHeight() - 45 * activity.getResources().getDisplayMetrics().density) / 30f;
        int top = 0;
        // Adds the row height ten times, truncating after each step as the drawn tops do. With
        // rows 10.5 pixels high, the tops go 10, 20, 30 and so on, giving 100 rather than 105.
        for (int i = 0; i < 10; i++) {
            top = (int) (top + rowHeight);
        }
        // Only an ACTION_UP is sent, so the test expects the pick to happen when the finger is
        // released. Taking the middle of the row keeps rounding from moving the touch onto a
        // neighbouring row.
        colorView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP,
                colorView.getWidth() / 40f, top + rowHeight / 2, 0));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, colors.size());
        float[] hsv = ColorView.colorToHsv(colors.get(0));
        assertEquals(121, hsv[0], 3);
        assertEquals(1f, hsv[1], 0.01f);
    }

    @Test
    public void cancelDoesNotReport() {
        AlertDialog dialog = open(Color.BLACK);
        ColorView colorView = findColorView(dialog.getWindow().getDecorView());
        render(colorView);
        // A tap comes first, so cancel is checked after a pick rather than with nothing chosen.
        colorView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(colors.isEmpty());
    }
}
