/*
 * Runs the whole editor with native graphics on a generated 240 by 180 photo. It adds a balloon or
 * curved text layer from the root menu, then presses buttons of the text options menu. Each step
 * is checked both in the layer's TextLayerState and in bitmaps rendered from the edition view.
 * checkSliders takes each slider button through opening, a live change, cancel, reopening and
 * apply. The other tests cover the balloon's arrow type dialog, shape submenu and border colour,
 * the curve's two flips, the points CurvedUtil traces and where glyphs land after an emoji.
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
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import br.com.jalsavex.photo.text.uiview.ColorView;
import br.com.jalsavex.photo.text.uiview.CustomSeekBar;
import br.com.jalsavex.photo.text.uiview.ImageViewEdition;
import br.com.jalsavex.photo.text.viewmodel.TextLayerState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.ToDoubleFunction;

/**
 * The options of a balloon and of curved text, each from its button in the text options menu.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BalloonCurvedOptionsTest {

    private EditionActivity activity;
    private ImageViewEdition view;
    /**
     * This is the temp layer's own state object. The tests read it after each press, so they
     * expect the menus to edit it in place rather than replace it.
     */
    private TextLayerState state;

    /**
     * Starts the editor on a photo and adds a text layer from the root menu's style button.
     */
    private void open(int styleButton) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // A solid-colour 240 by 180 photo is written out and handed to the editor's start intent.
        activity = start(withData(app, writePhoto(app, Color.rgb(40, 120, 200), 240, 180))).get();
        addText(activity, styleButton, "Hello");
        view = activity.getEditionView();
        state = view.getTempLayer().toTextState();
        // Adding text leaves the text options menu at the bottom, which is where press looks for
        // its buttons.
        assertTrue(bottomMenu(activity) instanceof FragmentMenuTextOptions);
    }

    /**
     * Clicks an option of the menu, which the layer's style must show.
     */
    private void press(int id) {
        // The button's resource name is the failure message, so a hidden option is named in the
        // report.
        assertEquals(activity.getResources().getResourceEntryName(id), View.VISIBLE,
                bottomMenu(activity).getView().findViewById(id).getVisibility());
        click(activity, id);
    }

    /**
     * Moves the open slider four key steps (20 of its 100) towards its middle; returns the sign.
     */
    private int slide() {
        CustomSeekBar bar = bottomMenu(activity).getView().findViewById(R.id.visibleSlider);
        // Below the middle it steps right, otherwise left, so four steps never run into an end:
        // from 10 it goes to 30, and from 90 to 70.
        int sign = bar.getProgress() < 50 ? 1 : -1;
        for (int i = 0; i < 4; i++) {
            bar.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN,
                    sign > 0 ? KeyEvent.KEYCODE_DPAD_RIGHT : KeyEvent.KEYCODE_DPAD_LEFT));
        }
        return sign;
    }

    /**
     * Each slider opens on the layer's value, moves it live by a fifth of its range, cancel brings
     * back the value and the canvas it opened with, apply keeps the new value.
     */
    private void checkSliders(int[] buttons, double[][] ranges, ToDoubleFunction<TextLayerState>[] values) {
        for (int i = 0; i < buttons.length; i++) {
            String name = activity.getResources().getResourceEntryName(buttons[i]);
            double range = ranges[i][1] - ranges[i][0];
            Bitmap before = render(view);
            double start = values[i].applyAsDouble(state);

            press(buttons[i]);
            assertTrue(name, bottomMenu(activity) instanceof FragmentMenuScrollApplyCancelOptions);
            // Opening the slider alone must leave the value exactly as it was.
            double live = values[i].applyAsDouble(state);
            assertEquals(name, start, live, 0);
            // This is the expected value after four steps. For example, an arrow position (0 to
            // 360) starting at 0 should reach 72, with a tolerance of 1% of the range, here 3.6
            // degrees.
            live = start + slide() * 0.2 * range;
            assertEquals(name, live, values[i].applyAsDouble(state), 0.01 * range);
            // The value is read again so that the later apply check compares with the value
            // actually reached, not with the estimate.
            live = values[i].applyAsDouble(state);
            assertFalse(name + " not drawn live", render(view).sameAs(before));

            click(activity, R.id.btnCancel);
            // Cancel must restore the start value exactly (tolerance 0) and the canvas pixel for
            // pixel.
            assertEquals(name, start, values[i].applyAsDouble(state), 0);
            assertTrue(name + " not restored on the canvas", render(view).sameAs(before));
            assertTrue(name, bottomMenu(activity) instanceof FragmentMenuTextOptions);

            press(buttons[i]);
            // Sliding again from the restored start in the same direction reaches the same value,
            // so live still holds the value that apply should keep.
            slide();
            click(activity, R.id.btnCommit);
            assertEquals(name, live, values[i].applyAsDouble(state), 0);
            assertFalse(name, render(view).sameAs(before));
            assertTrue(name, bottomMenu(activity) instanceof FragmentMenuTextOptions);
        }
    }

    @Test
    @SuppressWarnings("unchecked")
    public void balloonSlidersChangeLiveCancelRestoresAndApplyKeeps() throws Exception {
        open(R.id.txtBallon);
        assertEquals(TEXT_STYLE.BALOON, state.getTextStyle());
        // Each range is a min and max pair, in the same order as the buttons and getters; only the
        // difference between them is used.
        checkSliders(new int[]{R.id.buttonArrowPosition, R.id.buttonBalloonStrokeSize, R.id.buttonBalloonWidth,
                        R.id.buttonBalloonHeight, R.id.buttonBallonTransparency},
                new double[][]{{0, 360}, {0, 50}, {1, 100}, {1, 100}, {0, 255}},
                new ToDoubleFunction[]{
                        (ToDoubleFunction<TextLayerState>) TextLayerState::getArrowPosition,
                        (ToDoubleFunction<TextLayerState>) TextLayerState::getBalloonStrokeSize,
                        (ToDoubleFunction<TextLayerState>) TextLayerState::getBalloonWidthScale,
                        (ToDoubleFunction<TextLayerState>) TextLayerState::getBalloonHeightScale,
                        (ToDoubleFunction<TextLayerState>) TextLayerState::getBackgroundAlpha});
    }

    @Test
    @SuppressWarnings("unchecked")
    public void curveSlidersChangeLiveCancelRestoresAndApplyKeeps() throws Exception {
        open(R.id.txtPath);
        assertEquals(TEXT_STYLE.CURVED_TEXT, state.getTextStyle());
        checkSliders(new int[]{R.id.buttonTextCurvedLevel, R.id.buttonTextCurvedHorizontal,
                        R.id.buttonTextCurvedVertical},
                new double[][]{{90, 360}, {0.2, 2}, {0.2, 2}},
                new ToDoubleFunction[]{
                        (ToDoubleFunction<TextLayerState>) TextLayerState::getCurveLevel,
                        (ToDoubleFunction<TextLayerState>) TextLayerState::getHorizontalCurve,
                        (ToDoubleFunction<TextLayerState>) TextLayerState::getVerticalCurve});
    }

    /**
     * Thinking draws the bubbles instead of the arrow and talking brings the arrow back; the shape
     * button opens its submenu, which the next option closes; the border colour from the colour
     * dialog is drawn round the balloon.
     */
    @Test
    public void balloonArrowTypeShapeAndBorderColour() throws Exception {
        open(R.id.txtBallon);
        Bitmap talking = render(view);

        // Thinking (item 1) comes first and talking (item 0) second, so the second pass must give
        // back the first render exactly.
        for (int item : new int[]{1, 0}) {
            press(R.id.buttonArrowType);
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            ListView list = dialog.getListView();
            assertEquals(activity.getString(item == 1 ? R.string.balloon_type_thinking : R.string.balloon_type_talking),
                    list.getAdapter().getItem(item));
            // performItemClick on a freshly built item view stands in for tapping the row, and the
            // dialog must close on it.
            list.performItemClick(list.getAdapter().getView(item, null, list), item, item);
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(dialog.isShowing());
            assertEquals(item == 1, state.isBallonTypeThinking());
            assertEquals(item == 0, render(view).sameAs(talking));
        }

        press(R.id.buttonBalloonShape);
        Fragment shape = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_inner_options);
        assertTrue(shape instanceof FragmentSubmenuBalloonShape);
        TextView title = (TextView) ((ViewGroup) shape.getView()).getChildAt(0);
        assertEquals(activity.getString(R.string.balloon_shape_title), title.getText().toString());
        // Pressing another option closes the shape submenu; the arrow type dialog that this opens
        // is then dismissed unused.
        press(R.id.buttonArrowType);
        ShadowDialog.getLatestDialog().dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(activity.getSupportFragmentManager().findFragmentById(R.id.fragment_inner_options));

        // A wide border, redrawn through textInvalidate, makes the colour change show in enough
        // pixels to count.
        state.setBalloonStrokeSize(8);
        activity.textInvalidate();
        Bitmap black = render(view);
        press(R.id.buttonBalloonStrokeColor);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The ColorView is the first child of the dialog's custom view panel.
        ColorView colors = (ColorView) ((ViewGroup) dialog.findViewById(androidx.appcompat.R.id.custom)).getChildAt(0);
        render(colors); // lays out its swatches
        long now = SystemClock.uptimeMillis();
        // A tap near the top-left corner; the test expects a strong red there and checks it after
        // the dialog closes.
        colors.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 2, 2, 0));
        int picked = colors.getColor();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(Color.red(picked) > 100 && Color.green(picked) < 20);
        assertEquals(picked, state.getBalloonStrokeColor());
        Bitmap red = render(view);
        assertFalse(red.sameAs(black));
        // Counting exact pixel matches shows that the picked colour appears after the change and
        // never appears in the earlier render.
        assertTrue("no border in the new colour", count(red, picked) > 0);
        assertEquals(0, count(black, picked));
        // reopened, the dialog starts on the picked colour
        press(R.id.buttonBalloonStrokeColor);
        colors = (ColorView) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(androidx.appcompat.R.id.custom)).getChildAt(0);
        render(colors);
        assertEquals(Integer.valueOf(picked), colors.getColor());
    }

    /**
     * Counts pixels equal to color in all four channels, so anti-aliased edge pixels blended with
     * other colours are not counted.
     */
    private static int count(Bitmap bitmap, int color) {
        int n = 0;
        for (int x = 0; x < bitmap.getWidth(); x++) {
            for (int y = 0; y < bitmap.getHeight(); y++) {
                n += bitmap.getPixel(x, y) == color ? 1 : 0;
            }
        }
        return n;
    }

    /**
     * Flip turns the curve over and back; mirror draws the text mirrored and back; with no border
     * colour it draws as with none.
     */
    @Test
    public void curveFlipsToggleAndRedraw() throws Exception {
        open(R.id.txtPath);
        Bitmap before = render(view);

        press(R.id.buttonTextCurvedFlipVertical);
        assertTrue(state.isFlipedCurve());
        assertFalse(render(view).sameAs(before));
        press(R.id.buttonTextCurvedFlipVertical);
        assertFalse(state.isFlipedCurve());
        // Toggling back must reproduce the original pixels exactly, not just a similar image.
        assertTrue(render(view).sameAs(before));

        press(R.id.buttonTextCurvedFlipHorizontal);
        assertTrue(state.isFlippedHorizontally());
        assertFalse(render(view).sameAs(before));
        press(R.id.buttonTextCurvedFlipHorizontal);
        assertFalse(state.isFlippedHorizontally());
        assertTrue(render(view).sameAs(before));

        // no border colour draws as yellow, "no border", does
        state.setStrokeColor(Color.YELLOW);
        Bitmap noBorder = render(view);
        state.setStrokeColor(null);
        assertTrue(render(view).sameAs(noBorder));
    }

    /**
     * Every point traced on a circle of radius 60 lies within half a pixel of it.
     */
    @Test
    public void tracedCurvePointsLieOnTheEllipse() {
        TextLayerState circle = new TextLayerState();
        // Sets equal horizontal and vertical curve scales of 1; the assertion below measures every
        // point's distance from (100, 100).
        circle.setHorizontalCurve(1);
        circle.setVerticalCurve(1);
        List<Integer> angles = new ArrayList<>();
        for (int i = 0; i < 360; i++) {
            angles.add(i);
        }
        Map<Integer, PointF> points = CurvedUtil.generatePoints(new Rect(0, 0, 120, 60), circle, angles, 100, 100, false);

        // The map may hold fewer points than the 360 angles asked for, but more than 300 must be
        // traced.
        assertTrue(points.size() > 300);
        for (PointF p : points.values()) {
            assertEquals(60, Math.hypot(p.x - 100, p.y - 100), 0.5);
        }
    }

    /**
     * A letter after an emoji on the curve sits where it would after any other glyph in the
     * emoji's place; only the letter right after the emoji moves aside for it.
     */
    @Test
    public void curvedLettersAfterAnEmojiKeepTheirPlace() throws Exception {
        open(R.id.txtPath);
        // The emoji is a surrogate pair, two chars where T is one, so W sits one char further
        // along in the string; its path bounds must still match.
        assertEquals(lastGlyph("ii\uD83D\uDE00iW"), lastGlyph("iiTiW"));
    }

    /**
     * Where the layer's text draws its last glyph, before the curve turns it.
     */
    private RectF lastGlyph(String text) {
        state.setText(text);
        RectF last = new RectF();
        // A canvas of the view's size whose drawPath only records the path's bounds. Each call
        // overwrites last, so the last path drawn wins, and none of these paths reach the bitmap.
        view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawPath(Path path, Paint paint) {
                // Passing true asks for the bounds of the curve itself rather than of its control
                // points.
                path.computeBounds(last, true);
            }
        });
        return last;
    }
}
