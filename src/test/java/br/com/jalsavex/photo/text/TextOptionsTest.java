/*
 * Exercises each option of a selected plain text layer through the editor's UI under Robolectric
 * with native graphics: editing, palette, text and border colours, the border, size and rotation
 * sliders, alignment, bold, italic and delete. setUp opens a 240x180 photo, adds "Hello" and keeps
 * the layer's state object, which the tests both read and change directly. Each result is checked
 * on the state's fields and on rendered bitmaps, either by counting pixels near a colour or by
 * comparing whole bitmaps. Dialogs are taken as the latest one Robolectric recorded, with the main
 * looper idled so that any posted work has already run.
 */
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
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentTabHost;
import androidx.recyclerview.widget.RecyclerView;

import app.photo.util.TextUtil;

import br.com.jalsavex.photo.text.uiview.ColorPallete;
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

import java.util.Arrays;
import java.util.List;
import java.util.function.ToDoubleFunction;

/**
 * The options of a selected NORMAL text layer, each from its button in the text options menu.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TextOptionsTest {

    /**
     * These fields are set again by setUp before each test, so no test sees another test's layer.
     */
    private EditionActivity activity;
    private ImageViewEdition view;
    private TextLayerState state;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        activity = start(withData(app, writePhoto(app, Color.rgb(40, 120, 200), 240, 180))).get();
        addText(activity, R.id.txtSimple, "Hello");
        view = activity.getEditionView();
        state = view.getTempLayer().toTextState();
        // Adding text leaves the text options menu at the bottom; every option button clicked
        // below lives in that menu.
        assertTrue(bottomMenu(activity) instanceof FragmentMenuTextOptions);
    }

    /**
     * Counts pixels whose summed absolute RGB distance from color is under 12, ignoring alpha.
     * Against white, (252, 253, 254) differs by 6 and counts, while (250, 250, 250) differs by 15
     * and does not.
     */
    private static int count(Bitmap bitmap, int color) {
        int n = 0;
        for (int x = 0; x < bitmap.getWidth(); x++) {
            for (int y = 0; y < bitmap.getHeight(); y++) {
                int c = bitmap.getPixel(x, y);
                n += Math.abs(Color.red(c) - Color.red(color)) + Math.abs(Color.green(c) - Color.green(color))
                        + Math.abs(Color.blue(c) - Color.blue(color)) < 12 ? 1 : 0;
            }
        }
        return n;
    }

    /**
     * The rows of the lowest run of rows that hold palette colours.
     */
    private static Bitmap lastLine(Bitmap bitmap, ColorPallete palette) {
        // Scans upward: bottom is set at the first row from below that holds any palette colour,
        // and the first empty row above it ends the run. The cut starts at that empty row, so
        // palette rows 140 to 150 with row 139 empty give a 12-row bitmap. If no row matches, or
        // the run reaches the top, the whole bitmap comes back.
        int bottom = -1;
        for (int y = bitmap.getHeight() - 1; y >= 0; y--) {
            int row = 0;
            for (int color : palette.colors) {
                // Each row is checked as a one-pixel-high bitmap, one palette colour at a time.
                row += count(Bitmap.createBitmap(bitmap, 0, y, bitmap.getWidth(), 1), color);
            }
            if (row > 0 && bottom < 0) {
                bottom = y;
            } else if (row == 0 && bottom >= 0) {
                return Bitmap.createBitmap(bitmap, 0, y, bitmap.getWidth(), bottom - y + 1);
            }
        }
        return bitmap;
    }

    /**
     * Idles first so that a dialog opened by posted work already exists when the latest one is
     * read.
     */
    private static AlertDialog latest() {
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private void ok(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Taps the first cell of a hue row in the button's colour dialog and confirms; returns the colour.
     */
    private int pickColor(int button, int row) {
        click(activity, button);
        AlertDialog dialog = latest();
        // The colour picker is the first child of the dialog's custom content frame.
        ColorView picker = (ColorView) ((ViewGroup) dialog.findViewById(androidx.appcompat.R.id.custom)).getChildAt(0);
        render(picker); // the cells are laid out on the first draw
        // The picker height minus 45 dp is split over 30 rows. The tap lands at 1/40 of the width
        // and in the middle of the chosen row. At density 1 with a height of 345 px, rows are 10
        // px high, so row 10 is tapped at y = 105.
        float rowHeight = (picker.getHeight() - 45 * picker.getResources().getDisplayMetrics().density) / 30f;
        picker.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, picker.getWidth() / 40f, (row + 0.5f) * rowHeight, 0));
        int color = picker.getColor();
        ok(dialog);
        return color;
    }

    /**
     * Edit asks with the layer's text and confirm replaces it; a VERTICAL layer is offered its
     * text without newlines and keeps it so.
     */
    @Test
    public void editReplacesTheTextAndVerticalDropsNewlines() {
        Bitmap before = render(view);
        click(activity, R.id.txtEditar);
        AlertDialog dialog = latest();
        EditText edit = dialog.findViewById(R.id.edit_content);
        assertEquals("Hello", edit.getText().toString());
        edit.setText("Bye");
        dialog.findViewById(R.id.btn_confirm).performClick();
        // Confirming replaces the layer's text at once, without a looper idle.
        assertEquals("Bye", state.getText());
        assertFalse(render(view).sameAs(before));
        // text of newlines only draws as an empty line
        state.setText("\n");
        // No assertion follows; this draw only has to complete.
        render(view);

        // Back leaves the text options so that a second, vertical layer can be added; it becomes
        // the layer that the edit button works on.
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        addText(activity, R.id.txtVertical, "AB\nCD");
        TextLayerState vertical = view.getTempLayer().toTextState();
        assertEquals(TEXT_STYLE.VERTICAL, vertical.getTextStyle());
        click(activity, R.id.txtEditar);
        dialog = latest();
        // The vertical layer's "AB\nCD" is offered with its newline removed.
        assertEquals("ABCD", ((EditText) dialog.findViewById(R.id.edit_content)).getText().toString());
        dialog.findViewById(R.id.btn_confirm).performClick();
        assertEquals("ABCD", vertical.getText());
        // with no border colour it draws without a border
        vertical.setStrokeColor(null);
        render(view);
    }

    /**
     * A palette colours the letters; a text colour replaces it; the border colour the outline.
     */
    @Test
    public void paletteTextColourAndBorderColourPaintTheLetters() {
        click(activity, R.id.buttonTextPalette);
        AlertDialog dialog = latest();
        FragmentTabHost tabs = dialog.findViewById(android.R.id.tabhost);
        View content = tabs.getCurrentView();
        // The tab content is measured at the tab host's width with unbounded height and laid out
        // by hand, so that the palette list creates a holder for position 0.
        content.measure(View.MeasureSpec.makeMeasureSpec(tabs.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        content.layout(0, 0, content.getMeasuredWidth(), content.getMeasuredHeight());
        RecyclerView list = content.findViewById(R.id.colorPaletteRecyclerView);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        ok(dialog);
        ColorPallete palette = state.getColorPallete();
        // The first row of the list selects the first palette that ColorPallete.getAll returns.
        assertEquals(ColorPallete.getAll(activity).get(0), palette);
        Bitmap drawn = render(view);
        // Expects the palette to hold at least three colours, each of them drawn somewhere in the
        // letters.
        for (int i = 0; i < 3; i++) {
            assertTrue("palette colour " + i + " not drawn", count(drawn, palette.colors.get(i)) > 0);
        }
        // a shorter centred line starts the palette again at its own first letter
        state.setText("WWWW\nII");
        state.setTextAlignment(TextLayerState.ALIGMENT_CENTER);
        activity.textInvalidate();
        assertTrue("first palette colour not on the centred line", count(lastLine(render(view), palette), palette.colors.get(0)) > 0);

        // Picking a text colour clears the palette, so the palette's first colour must be gone
        // from the redrawn canvas.
        int text = pickColor(R.id.buttonTextColor, 0);
        assertNull(state.getColorPallete());
        assertEquals(text, state.getTextColor());
        drawn = render(view);
        assertTrue(count(drawn, text) > 0);
        assertEquals(0, count(drawn, palette.colors.get(0)));

        // The border comes from a different hue row; drawn was rendered before the border was
        // picked, so a zero count there and a positive count now show that the colour came from
        // the border.
        int border = pickColor(R.id.buttonBorderColor, 10);
        assertEquals(border, (int) state.getStrokeColor());
        assertEquals(0, count(drawn, border));
        assertTrue("border not drawn", count(render(view), border) > 0);
    }

    /**
     * Border width, size and rotation: each slider changes the layer live, cancel restores the
     * value it opened with and apply keeps the new one, on the layer and on the canvas.
     */
    @Test
    public void eachSliderChangesLiveCancelRestoresAndApplyKeeps() {
        int[] buttons = {R.id.buttonFontStroke, R.id.buttonFontSize, R.id.buttonFontRotate};
        List<ToDoubleFunction<TextLayerState>> values = Arrays.asList(
                TextLayerState::getStrokeWidth, TextLayerState::getTextSize, TextLayerState::getFontRotate);
        // a yellow border is swapped for another colour while its width slides
        state.setStrokeColor(Color.YELLOW);
        for (int i = 0; i < buttons.length; i++) {
            String name = activity.getResources().getResourceEntryName(buttons[i]);
            double start = values.get(i).applyAsDouble(state);
            // The stroke colour is kept so that cancel can be checked to restore it as well as the
            // slider's value.
            Integer stroke = state.getStrokeColor();
            Bitmap before = render(view);
            click(activity, buttons[i]);
            assertTrue(name, bottomMenu(activity) instanceof FragmentMenuScrollApplyCancelOptions);
            // The slider's label opens on the current value, formatted by TextUtil.formatFloat.
            assertEquals(name, TextUtil.formatFloat((float) start),
                    ((TextView) bottomMenu(activity).getView().findViewById(R.id.seek_bar_value)).getText().toString());

            slide();
            double live = values.get(i).applyAsDouble(state);
            // Four right steps must raise the value, so each field has to start below the top of
            // its slider.
            assertTrue(name + " " + start + " -> " + live, live > start);
            assertFalse(name + " not drawn live", render(view).sameAs(before));

            click(activity, R.id.btnCancel);
            assertEquals(name, start, values.get(i).applyAsDouble(state), 0);
            assertEquals(name, stroke, state.getStrokeColor());
            // Cancel must bring the canvas back pixel for pixel, not just the field.
            assertTrue(name + " not restored on the canvas", render(view).sameAs(before));
            assertTrue(name, bottomMenu(activity) instanceof FragmentMenuTextOptions);

            click(activity, buttons[i]);
            // The slider reopens at the restored start, so the same four steps land exactly on the
            // live value seen before the cancel.
            slide();
            click(activity, R.id.btnCommit);
            assertEquals(name, live, values.get(i).applyAsDouble(state), 0);
            assertFalse(name, render(view).sameAs(before));
            assertTrue(name, bottomMenu(activity) instanceof FragmentMenuTextOptions);
        }
    }

    /**
     * Moves the open slider four key steps (20 of its 100) to the right, as the user would.
     */
    private void slide() {
        CustomSeekBar bar = bottomMenu(activity).getView().findViewById(R.id.visibleSlider);
        for (int i = 0; i < 4; i++) {
            bar.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        }
    }

    /**
     * Left, centre and right move the layer to the image's left margin, middle and right margin;
     * bold and italic toggle and redraw.
     */
    @Test
    public void alignmentMovesTheLayerAndBoldItalicToggle() {
        // Alignment moves the layer's x position. Left gives the 5 dp margin, centre gives width /
        // 2 - measured / 2, and right gives width - measured - margin. With a width of 240, a
        // measured width of 60 and density 1, that is 5, 90 and 175.
        float width = view.getRostoState().originalImageWidth;
        float margin = 5 * activity.getResources().getDisplayMetrics().density;
        int[] alignments = {TextLayerState.ALIGMENT_LEFT, TextLayerState.ALIGMENT_CENTER, TextLayerState.ALIGMENT_RIGHT};
        Bitmap previous = render(view);
        for (int i = 0; i < 3; i++) {
            click(activity, R.id.buttonFontAligment);
            AlertDialog dialog = latest();
            // The list items are in the order left, centre, right, matching alignments[i].
            dialog.getListView().performItemClick(null, i, i);
            shadowOf(Looper.getMainLooper()).idle();
            float measured = state.getMeasuredWidth();
            float[] expected = {margin, width / 2 - measured / 2, width - measured - margin};
            assertEquals(alignments[i], state.getTextAlignment());
            assertEquals(expected[i], state.getPosition().x, 1f);
            Bitmap drawn = render(view);
            // Each alignment is compared with the previous alignment's bitmap, so every move has
            // to change the canvas.
            assertFalse("alignment " + i + " not drawn", drawn.sameAs(previous));
            previous = drawn;
        }

        for (int button : new int[]{R.id.buttonBold, R.id.buttonItalic}) {
            Bitmap before = render(view);
            click(activity, button);
            assertTrue(button == R.id.buttonBold ? state.isBold() : state.isItalic());
            assertFalse(render(view).sameAs(before));
            click(activity, button);
            // This holds because the layer starts neither bold nor italic, and each button is
            // toggled back before the next one is tried.
            assertFalse(state.isBold() || state.isItalic());
            assertTrue(render(view).sameAs(before));
        }
    }

    /**
     * Delete asks first: cancel keeps the layer, delete removes it and brings back the root menu.
     */
    @Test
    public void deleteAsksThenRemovesTheLayer() {
        Bitmap before = render(view);
        click(activity, R.id.btnDelete);
        latest().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Cancel leaves the single layer in place and the canvas unchanged.
        assertEquals(1, view.getItems().size());
        assertTrue(render(view).sameAs(before));

        click(activity, R.id.btnDelete);
        ok(latest());
        assertTrue(view.getItems().isEmpty());
        // Deleting the only layer brings back the root text styles menu.
        assertTrue(bottomMenu(activity) instanceof FragmentMenuTextStyles);
        // The photo colour is far from white, so the white pixels in the before bitmap come from
        // the layer, and none may remain after the delete.
        assertTrue(count(before, Color.WHITE) > 0);
        assertEquals(0, count(render(view), Color.WHITE));
    }
}
