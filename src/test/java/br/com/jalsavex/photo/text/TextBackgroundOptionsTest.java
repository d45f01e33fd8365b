package br.com.jalsavex.photo.text;

import static br.com.jalsavex.photo.text.EditorTestSupport.addText;
import static br.com.jalsavex.photo.text.EditorTestSupport.bottomMenu;
import static br.com.jalsavex.photo.text.EditorTestSupport.click;
import static br.com.jalsavex.photo.text.EditorTestSupport.render;
import static br.com.jalsavex.photo.text.EditorTestSupport.start;
import static br.com.jalsavex.photo.text.EditorTestSupport.withData;
import static br.com.jalsavex.photo.text.EditorTestSupport.writePhoto;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import br.com.jalsavex.photo.text.uiview.ColorView;
import br.com.jalsavex.photo.text.uiview.CustomSeekBar;
import br.com.jalsavex.photo.text.uiview.ImageViewEdition;
import br.com.jalsavex.photo.text.viewmodel.TextLayerState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.BiPredicate;
import java.util.function.ToDoubleFunction;

/**
 * The background and spacing options of a background-style text layer, each from its button in
 * the text options menu.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TextBackgroundOptionsTest {

    private static final int PHOTO_COLOR = Color.rgb(40, 120, 200);

    private EditionActivity activity;
    private ImageViewEdition view;
    private TextLayerState state;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        activity = start(withData(app, writePhoto(app, PHOTO_COLOR, 240, 180))).get();
        addText(activity, R.id.txtBackground, "Hi");
        view = activity.getEditionView();
        state = view.getTempLayer().toTextState();
        assertTrue(bottomMenu(activity) instanceof FragmentMenuTextOptions);
    }

    private View menuButton(int id) {
        return bottomMenu(activity).getView().findViewById(id);
    }

    /**
     * The middle of the run of opaque pixels down the photo's left edge that are not the photo:
     * where the background band crosses it, or the photo colour when the band does not reach it.
     */
    private static int edge(Bitmap bitmap) {
        int first = -1;
        int last = -1;
        for (int y = 0; y < bitmap.getHeight(); y++) {
            int c = bitmap.getPixel(1, y);
            if (Color.alpha(c) == 255 && c != PHOTO_COLOR) {
                first = first < 0 ? y : first;
                last = y;
            }
        }
        return first < 0 ? PHOTO_COLOR : bitmap.getPixel(1, (first + last) / 2);
    }

    /**
     * How many pixels the layer covers (neither the photo nor the empty margin around it, nor the
     * photo's blended rim).
     */
    private static int covered(Bitmap bitmap) {
        int count = 0;
        for (int x = 0; x < bitmap.getWidth(); x++) {
            for (int y = 0; y < bitmap.getHeight(); y++) {
                int c = bitmap.getPixel(x, y);
                count += Color.alpha(c) == 255 && c != PHOTO_COLOR ? 1 : 0;
            }
        }
        return count;
    }

    /**
     * The right-most column (or lowest row) with a pixel of the yellow text.
     */
    private static int textEnd(Bitmap bitmap, boolean column) {
        int end = -1;
        for (int x = 0; x < bitmap.getWidth(); x++) {
            for (int y = 0; y < bitmap.getHeight(); y++) {
                int c = bitmap.getPixel(x, y);
                if (Color.red(c) > 200 && Color.green(c) > 200 && Color.blue(c) < 80) {
                    end = Math.max(end, column ? x : y);
                }
            }
        }
        return end;
    }

    /**
     * Asserts that {@code actual} is {@code color} drawn at {@code alpha} over the photo.
     */
    private static void assertOverPhoto(int color, int alpha, int actual) {
        int[] shifts = {16, 8, 0};
        for (int shift : shifts) {
            int src = (color >> shift) & 0xFF;
            int dst = (PHOTO_COLOR >> shift) & 0xFF;
            assertEquals((src * alpha + dst * (255 - alpha)) / 255f, (actual >> shift) & 0xFF, 2);
        }
    }

    private static ColorView findColorView(View v) {
        if (v instanceof ColorView) {
            return (ColorView) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            ColorView found = findColorView(((ViewGroup) v).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * The layer starts with a translucent black band, which transparency at zero hides; a colour
     * picked in the dialog then fills the band in that colour, brought back at alpha 150, and
     * shows on the button.
     */
    @Test
    public void backgroundColourFromTheDialogRepaintsTheBand() {
        assertEquals(View.VISIBLE, menuButton(R.id.buttonBackground).getVisibility());
        assertOverPhoto(Color.BLACK, 160, edge(render(view)));
        click(activity, R.id.btnBackgroundAlpha);
        slide(-13);
        click(activity, R.id.btnCommit);
        assertEquals(0, state.getBackgroundAlpha());
        assertEquals(PHOTO_COLOR, edge(render(view)));
        // a size drag lifts the hidden band into view; cancel hides it again. The band's width,
        // past the slider's 1 to 3, opens at 3.
        for (int id : new int[]{R.id.btnBackgroundHeight, R.id.btnBackgroundWidth}) {
            click(activity, id);
            assertTrue(id == R.id.btnBackgroundHeight || slider().getProgress() == 100);
            slide(-4);
            click(activity, R.id.btnCancel);
            assertEquals(0, state.getBackgroundAlpha());
        }

        click(activity, R.id.buttonBackground);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ColorView colorView = findColorView(dialog.getWindow().getDecorView());
        render(colorView);
        colorView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP,
                colorView.getWidth() / 40f, colorView.getHeight() / 3f, 0));
        int picked = colorView.getColor();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(picked, (int) state.getBackGroundColor());
        assertFalse(state.isDefaultBackgroundColor());
        assertEquals(150, state.getBackgroundAlpha());
        assertOverPhoto(picked, 150, edge(render(view)));
        // reopened and confirmed, the dialog keeps the picked colour
        click(activity, R.id.buttonBackground);
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        render(findColorView(dialog.getWindow().getDecorView()));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(picked, (int) state.getBackGroundColor());
        Bitmap thumb = render(menuButton(R.id.buttonBackground));
        boolean shown = false;
        for (int x = 0; x < thumb.getWidth() && !shown; x++) {
            for (int y = 0; y < thumb.getHeight() && !shown; y++) {
                shown = thumb.getPixel(x, y) == picked;
            }
        }
        assertTrue("picked colour not on the button", shown);
    }

    /**
     * Line spacing is offered only once the text has a second line. Then background width, height
     * and transparency, letter and line spacing: each slider changes the layer live, cancel
     * restores the value it opened with and the canvas, apply keeps the new value.
     */
    @Test
    public void eachSliderChangesLiveCancelRestoresAndApplyKeeps() {
        assertEquals(View.GONE, menuButton(R.id.btnSpaceBetweenLine).getVisibility());
        click(activity, R.id.txtEditar);
        Dialog edit = ShadowDialog.getLatestDialog();
        ((EditText) edit.findViewById(R.id.edit_content)).setText("Hi\nHo");
        edit.findViewById(R.id.btn_confirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Hi\nHo", state.getText());
        assertEquals(View.VISIBLE, menuButton(R.id.btnSpaceBetweenLine).getVisibility());

        int[] buttons = {R.id.btnBackgroundAlpha, R.id.btnBackgroundHeight, R.id.buttonSpaceBetweenLetter,
                R.id.btnSpaceBetweenLine, R.id.btnBackgroundWidth};
        String[] names = {"transparency", "height", "letter spacing", "line spacing", "width"};
        // the width opens at the top of its slider and slides down
        int[] steps = {4, 4, 4, 4, -4};
        @SuppressWarnings("unchecked")
        ToDoubleFunction<TextLayerState>[] values = new ToDoubleFunction[]{
                (ToDoubleFunction<TextLayerState>) TextLayerState::getBackgroundAlpha,
                (ToDoubleFunction<TextLayerState>) TextLayerState::getBackgroundHeight,
                (ToDoubleFunction<TextLayerState>) TextLayerState::getSpaceBetweenLetters,
                (ToDoubleFunction<TextLayerState>) TextLayerState::getSpaceBetweenLines,
                (ToDoubleFunction<TextLayerState>) TextLayerState::getBackgroundWidth};
        // what each one does to the canvas, from before to after the slide
        @SuppressWarnings("unchecked")
        BiPredicate<Bitmap, Bitmap>[] drawn = new BiPredicate[]{
                // the black band over the photo gets darker, over the same area
                (BiPredicate<Bitmap, Bitmap>) (a, b) -> Color.blue(edge(b)) < Color.blue(edge(a)) && covered(b) == covered(a),
                (BiPredicate<Bitmap, Bitmap>) (a, b) -> covered(b) > covered(a),
                (BiPredicate<Bitmap, Bitmap>) (a, b) -> textEnd(b, true) > textEnd(a, true),
                (BiPredicate<Bitmap, Bitmap>) (a, b) -> textEnd(b, false) > textEnd(a, false),
                // the band, wider than the photo at first, is pulled in from its edge
                (BiPredicate<Bitmap, Bitmap>) (a, b) -> edge(a) != PHOTO_COLOR && edge(b) == PHOTO_COLOR};

        for (int i = 0; i < buttons.length; i++) {
            String name = names[i];
            assertEquals(name, View.VISIBLE, menuButton(buttons[i]).getVisibility());
            Bitmap before = render(view);
            double start = values[i].applyAsDouble(state);
            boolean defaultBackground = state.isDefaultBackgroundColor();
            click(activity, buttons[i]);
            assertTrue(name, bottomMenu(activity) instanceof FragmentMenuScrollApplyCancelOptions);

            slide(steps[i]);
            double live = values[i].applyAsDouble(state);
            assertNotEquals(name, start, live, 0.001);
            assertTrue(name + " not drawn live", drawn[i].test(before, render(view)));

            click(activity, R.id.btnCancel);
            assertEquals(name, start, values[i].applyAsDouble(state), 0);
            assertEquals(name, defaultBackground, state.isDefaultBackgroundColor());
            assertTrue(name + " not restored on the canvas", render(view).sameAs(before));
            assertTrue(name, bottomMenu(activity) instanceof FragmentMenuTextOptions);

            click(activity, buttons[i]);
            slide(steps[i]);
            click(activity, R.id.btnCommit);
            assertEquals(name, live, values[i].applyAsDouble(state), 0);
            assertTrue(name, drawn[i].test(before, render(view)));
            assertTrue(name, bottomMenu(activity) instanceof FragmentMenuTextOptions);
        }
    }

    /**
     * On vertical text the height button sizes the stored width and the width button the height:
     * each slider opens on the field it sizes, and cancel leaves both as they were.
     */
    @Test
    public void verticalTextSizeSlidersOpenOnAndCancelToTheFieldTheySize() {
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        addText(activity, R.id.txtVertical, "Hi");
        state = view.getTempLayer().toTextState();
        click(activity, R.id.btnBackgroundHeight);
        slide(8);
        click(activity, R.id.btnCommit);
        float width = state.getBackgroundWidth();
        assertEquals(1.8f, width, 0.01f);
        for (int id : new int[]{R.id.btnBackgroundWidth, R.id.btnBackgroundHeight}) {
            click(activity, id);
            assertEquals(id == R.id.btnBackgroundWidth ? 0 : 40, slider().getProgress());
            slide(4);
            click(activity, R.id.btnCancel);
            assertEquals(width, state.getBackgroundWidth(), 0);
            assertEquals(1, state.getBackgroundHeight(), 0);
        }
    }

    private CustomSeekBar slider() {
        return bottomMenu(activity).getView().findViewById(R.id.visibleSlider);
    }

    /**
     * Moves the open slider by key steps of 5 of its 100, to the right for a positive count, as
     * the user would.
     */
    private void slide(int steps) {
        CustomSeekBar bar = slider();
        int key = steps > 0 ? KeyEvent.KEYCODE_DPAD_RIGHT : KeyEvent.KEYCODE_DPAD_LEFT;
        for (int i = 0; i < Math.abs(steps); i++) {
            bar.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
        }
    }
}
