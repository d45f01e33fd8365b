/*
 * Robolectric tests of the palette dialog that ColorDialogs builds. Tab 1 holds a ColorView hue
 * grid whose picks fill CircleView slots, tab 0 lists palettes, and the positive button hands the
 * chosen palette to the callback that appends to chosen. showTab lays out and draws each tab's
 * content itself before the test touches it. Saved custom palettes persist between dialogs, so one
 * test can create a palette, reopen the dialog, and find it listed, chosen and deleted.
 */
package br.com.jalsavex.photo.text.uiview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static br.com.jalsavex.photo.text.EditorTestSupport.render;

import android.app.Application;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTabHost;
import androidx.recyclerview.widget.RecyclerView;

import br.com.jalsavex.photo.text.R;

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
public class ColorDialogsTest {

    /**
     * The number of palettes listed, and returned by ColorPallete.getAll, while no custom palette
     * is stored.
     */
    private static final int BUILT_IN = 21;

    private AppCompatActivity activity;
    /**
     * Receives every palette the dialog confirms, in order, across all the dialogs a test opens.
     */
    private final List<ColorPallete> chosen = new ArrayList<>();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    }

    private AlertDialog open() {
        AlertDialog dialog = ColorDialogs.createDialog(activity, chosen::add, null);
        dialog.show();
        // Idled so that work posted while the dialog shows has run before the test reads its
        // views.
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    private FragmentTabHost tabHost(AlertDialog dialog) {
        return (FragmentTabHost) dialog.findViewById(android.R.id.tabhost);
    }

    /**
     * Taps the first cell of the given hue-grid row of a drawn picker. Rows are 1/30 of the height
     * above the 45dp shade bar, with whole-pixel tops.
     */
    static void pick(ColorView colorView, int row) {
        // Example: a height of 345 px at density 1 gives a 300 px grid with 10 px rows. The loop
        // below accumulates whole-pixel tops, so a row height of 10.5 puts row 2 at 20, not 21.
        float gridHeight = colorView.getHeight() - 45 * colorView.getResources().getDisplayMetrics().density;
        float rowHeight = gridHeight / 30f;
        int top = 0;
        for (int i = 0; i < row; i++) {
            top = (int) (top + rowHeight);
        }
        // Only an ACTION_UP is sent, at the first cell's x and the middle of the row.
        colorView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP,
                colorView.getWidth() / 40f, top + rowHeight / 2, 0));
    }

    /**
     * The tab's content view, laid out at the host's width. Robolectric's TabHost keeps tab
     * contents out of the window, so the test lays the content out and draws it itself.
     */
    private View showTab(AlertDialog dialog, int index) {
        FragmentTabHost tabHost = tabHost(dialog);
        tabHost.setCurrentTab(index);
        View content = tabHost.getCurrentView();
        // An exact host width with an unspecified height lets the content take its own height.
        content.measure(View.MeasureSpec.makeMeasureSpec(tabHost.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        content.layout(0, 0, content.getMeasuredWidth(), content.getMeasuredHeight());
        render(content);
        return content;
    }

    private ColorView openCreator(AlertDialog dialog) {
        ColorView colorView = (ColorView) showTab(dialog, 1).findViewById(R.id.colorViewPalette);
        // pick divides the view's size, so a zero size would mean the tab was never laid out.
        assertTrue(colorView.getWidth() > 0 && colorView.getHeight() > 0);
        return colorView;
    }

    private RecyclerView openList(AlertDialog dialog) {
        return (RecyclerView) showTab(dialog, 0).findViewById(R.id.colorPaletteRecyclerView);
    }

    private void confirm(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void createdPaletteIsListedChosenAndDeleted() {
        AlertDialog dialog = open();
        ColorView colorView = openCreator(dialog);
        // Three picks from different rows fill three colour slots.
        pick(colorView, 0);
        pick(colorView, 10);
        pick(colorView, 20);
        confirm(dialog);

        assertEquals(1, chosen.size());
        ColorPallete created = chosen.get(0);
        assertEquals(3, created.colors.size());
        assertTrue(created.custom && created.commited);

        // The list tab offers the new palette first, before the built-in ones
        dialog = open();
        RecyclerView list = openList(dialog);
        assertEquals(BUILT_IN + 1, list.getAdapter().getItemCount());
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(0);
        row.itemView.performClick();
        confirm(dialog);
        assertEquals(2, chosen.size());
        assertEquals(created, chosen.get(1));
        // Choosing the palette from the list stores no second copy.
        assertEquals(BUILT_IN + 1, ColorPallete.getAll(activity).size());

        // Its row's delete button removes it from storage and from the list
        dialog = open();
        list = openList(dialog);
        ViewGroup rowLayout = (ViewGroup) list.findViewHolderForAdapterPosition(0).itemView;
        // The delete button is the first child of the row layout's last child.
        View deleteButton = ((ViewGroup) rowLayout.getChildAt(rowLayout.getChildCount() - 1)).getChildAt(0);
        deleteButton.performClick();
        assertEquals(BUILT_IN, list.getAdapter().getItemCount());
        assertEquals(BUILT_IN, ColorPallete.getAll(activity).size());
        assertTrue(!ColorPallete.getAll(activity).contains(created));
    }

    @Test
    public void removingASlotKeepsTheOthersInOrder() {
        AlertDialog dialog = open();
        ColorView colorView = openCreator(dialog);
        pick(colorView, 0);
        int first = colorView.getColor();
        pick(colorView, 10);
        pick(colorView, 0);
        // the remove button at the top right of the third slot, which repeats the first colour
        CircleView third = (CircleView) ((ViewGroup) showTab(dialog, 1).findViewById(R.id.colors)).getChildAt(2);
        // x lies a quarter of the slot's smaller side in from its right edge, and y is 4 px from
        // the top; for example, a 100 x 80 slot gives x = 100 - 20 = 80.
        float x = third.getWidth() - Math.min(third.getWidth(), third.getHeight()) / 4f;
        // A DOWN followed by an UP at the same point makes one tap.
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            third.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, 4, 0));
        }
        confirm(dialog);

        ColorPallete pallete = chosen.get(0);
        // Two colours remain: row 0's colour first, then row 10's, which differs from it.
        assertEquals(2, pallete.colors.size());
        assertEquals(first, (int) pallete.colors.get(0));
        assertNotEquals(first, (int) pallete.colors.get(1));
    }

    @Test
    public void oneColourCannotBeConfirmed() {
        AlertDialog dialog = open();
        // A palette of a single colour is refused: confirming neither reaches the callback nor
        // stores anything.
        pick(openCreator(dialog), 5);
        confirm(dialog);

        assertTrue(chosen.isEmpty());
        assertEquals(BUILT_IN, ColorPallete.getAll(activity).size());
    }

    @Test
    public void sixthColourReplacesTheFirst() {
        AlertDialog dialog = open();
        ColorView colorView = openCreator(dialog);
        // rows 0, 4, 8, 12, 16 fill the five slots; row 20 (hue about 242, blue) wraps to slot 0
        for (int row = 0; row <= 20; row += 4) {
            pick(colorView, row);
        }
        confirm(dialog);

        ColorPallete pallete = chosen.get(0);
        assertEquals(5, pallete.colors.size());
        // The expected hues fit about 12 degrees per grid row, with row 20 near 242 and row 4 near
        // 48; each is checked within 3 degrees.
        assertEquals(242, ColorView.colorToHsv(pallete.colors.get(0))[0], 3);
        assertEquals(48, ColorView.colorToHsv(pallete.colors.get(1))[0], 3);
    }
}
