package br.com.jalsavex.photo.text;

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
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.photo.util.TextUtil;

import br.com.jalsavex.photo.text.uiview.CustomSeekBar;
import br.com.jalsavex.photo.text.uiview.ImageViewEdition;
import br.com.jalsavex.photo.text.viewmodel.EmojiState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.ToDoubleFunction;

/**
 * The options of a selected emoji, each from its button in the emoji menu.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EmojiOptionsTest {

    /**
     * A hand pointing right: unlike a face, its mirror image differs.
     */
    private static final String POINTING = "\uD83D\uDC49";
    private static final int PHOTO_COLOR = Color.rgb(40, 120, 200);

    private ActivityController<EditionActivity> controller;
    private EditionActivity activity;
    private ImageViewEdition view;
    private EmojiState state;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        controller = start(withData(app, writePhoto(app, PHOTO_COLOR, 240, 180)));
        activity = controller.get();
        activity.addEmoji(POINTING);
        shadowOf(Looper.getMainLooper()).idle();
        view = activity.getEditionView();
        state = view.getTempLayer().toEmojiState();
        assertTrue(bottomMenu(activity) instanceof FragmentMenuEmojiOptions);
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

    private String label() {
        return ((TextView) bottomMenu(activity).getView().findViewById(R.id.seekbarLabel)).getText().toString();
    }

    /**
     * Rotate and size from the emoji menu, brightness, hue and saturation from its colour menu:
     * each slider changes the emoji live, cancel restores the value it opened with and apply keeps
     * the new one, on the layer and on the canvas.
     */
    @Test
    public void eachSliderChangesLiveCancelRestoresAndApplyKeeps() {
        int[][] paths = {{R.id.btnRotate}, {R.id.btnEmojiSize}, {R.id.btnColor, R.id.btnBrightness},
                {R.id.btnColor, R.id.btnColor}, {R.id.btnColor, R.id.btnSaturation}};
        String[] names = {"rotation", "size", "brightness", "hue", "saturation"};
        @SuppressWarnings("unchecked")
        ToDoubleFunction<EmojiState>[] values = new ToDoubleFunction[]{
                (ToDoubleFunction<EmojiState>) EmojiState::getRotation,
                (ToDoubleFunction<EmojiState>) EmojiState::getTextSize,
                (ToDoubleFunction<EmojiState>) EmojiState::getBrightness,
                (ToDoubleFunction<EmojiState>) EmojiState::getHue,
                (ToDoubleFunction<EmojiState>) EmojiState::getSaturation};

        Bitmap before = null;
        for (int i = 0; i < paths.length; i++) {
            String name = names[i];
            int[] path = paths[i];
            for (int id : path) {
                before = render(view); // the parent menu's canvas, once the loop ends
                click(activity, id);
            }
            Class<?> parent = path.length == 1 ? FragmentMenuEmojiOptions.class : FragmentBottomColorEmojiOptions.class;
            double start = values[i].applyAsDouble(state);
            Bitmap opened = render(view);
            assertTrue(name, bottomMenu(activity) instanceof FragmentMenuColorApplyCancelEmojiOptions);
            assertEquals(name, TextUtil.formatFloat((float) start), label());

            slide();
            double live = values[i].applyAsDouble(state);
            assertTrue(name + " " + start + " -> " + live, live > start);
            assertEquals(name, TextUtil.formatFloat((float) live), label());
            assertFalse(name + " not drawn live", render(view).sameAs(opened));

            click(activity, R.id.btn_option_cancel);
            assertEquals(name, start, values[i].applyAsDouble(state), 0);
            assertTrue(name + " not restored on the canvas", render(view).sameAs(before));
            assertTrue(name, parent.isInstance(bottomMenu(activity)));

            click(activity, path[path.length - 1]);
            slide();
            click(activity, R.id.btn_option_icon);
            assertEquals(name, live, values[i].applyAsDouble(state), 0);
            assertFalse(name, render(view).sameAs(before));
            assertTrue(name, parent.isInstance(bottomMenu(activity)));
            if (path.length > 1) {
                click(activity, R.id.btnCancel);
            }
            assertTrue(name, bottomMenu(activity) instanceof FragmentMenuEmojiOptions);
        }
    }

    /**
     * Rotated with a slider open, the editor comes back on its root menu, the emoji unselected.
     */
    @Test
    public void recreatedWithASliderOpenComesBackOnTheRootMenu() {
        click(activity, R.id.btnRotate);
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(bottomMenu(controller.get()) instanceof FragmentMenuTextStyles);
    }

    /**
     * The size is in pixels and drawn as it is: at xxhdpi the default 25sp is 75 px, not 75sp.
     */
    @Test
    @Config(qualifiers = "xxhdpi")
    public void theEmojiIsDrawnAtItsPixelSize() {
        assertEquals(75, state.getTextSize(), 1);
        assertTrue(view.getTempLayer().getScreenPosition().width() < 100);
    }

    /**
     * Flip mirrors the emoji and flips back; delete asks first, then removes it from the canvas and
     * brings back the root menu.
     */
    @Test
    public void flipMirrorsAndDeleteRemovesAfterConfirming() {
        Bitmap before = render(view);

        click(activity, R.id.btnFlip);
        assertTrue(state.isFlip());
        assertFalse(render(view).sameAs(before));
        click(activity, R.id.btnFlip);
        assertFalse(state.isFlip());
        assertTrue(render(view).sameAs(before));

        click(activity, R.id.btnDelete);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.dialog_confirm_delete_text),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(view.getItems().isEmpty());
        assertTrue(bottomMenu(activity) instanceof FragmentMenuTextStyles);
        Bitmap after = render(view);
        assertEquals(PHOTO_COLOR, after.getPixel(after.getWidth() / 2, after.getHeight() / 2));
        assertNotEquals(PHOTO_COLOR, before.getPixel(before.getWidth() / 2, before.getHeight() / 2));
    }
}
