/*
 * Drives the editor through its real UI under Robolectric with native graphics to check the
 * saved-styles dialog end to end. A red, bold text layer is saved to storage and listed with a
 * rendered preview, and saving it a second time is refused. The style is then applied back onto
 * the layer after the layer has been recoloured, and finally deleted through a confirmation
 * dialog. The helpers open the dialog, reach its first list row and count list items and strongly
 * red pixels, so previews and the canvas can be judged by colour. The steps share one activity,
 * one layer state and one storage, so each relies on the one before it.
 */
package br.com.jalsavex.photo.text;

import static br.com.jalsavex.photo.text.EditorTestSupport.addText;
import static br.com.jalsavex.photo.text.EditorTestSupport.click;
import static br.com.jalsavex.photo.text.EditorTestSupport.render;
import static br.com.jalsavex.photo.text.EditorTestSupport.start;
import static br.com.jalsavex.photo.text.EditorTestSupport.withData;
import static br.com.jalsavex.photo.text.EditorTestSupport.writePhoto;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import app.photo.util.StorageUtil;

import br.com.jalsavex.photo.text.uiview.ImageViewEdition;
import br.com.jalsavex.photo.text.viewmodel.TextLayerState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Saved styles, from the styles button of the text options.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StyleDialogTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Relies on the styles button opening its dialog synchronously, so the most recent dialog
     * Robolectric recorded is the styles dialog.
     */
    private AlertDialog openStyles(EditionActivity activity) {
        click(activity, R.id.btnCustomStyle);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    private View firstRow(AlertDialog dialog) {
        RecyclerView list = dialog.findViewById(R.id.recyclerView);
        // Idling lets the RecyclerView lay out its rows first; before layout,
        // findViewHolderForAdapterPosition(0) can return null and the itemView read would throw.
        shadowOf(Looper.getMainLooper()).idle();
        return list.findViewHolderForAdapterPosition(0).itemView;
    }

    private static int itemCount(AlertDialog dialog) {
        return ((RecyclerView) dialog.findViewById(R.id.recyclerView)).getAdapter().getItemCount();
    }

    /**
     * A pixel counts when red is above 200 and green and blue are both below 60. Color.RED (255,
     * 0, 0) counts, while the photo colour rgb(40, 120, 200) never does, so any count comes from
     * the layer.
     */
    private static int redPixels(Bitmap bitmap) {
        int count = 0;
        for (int x = 0; x < bitmap.getWidth(); x++) {
            for (int y = 0; y < bitmap.getHeight(); y++) {
                int c = bitmap.getPixel(x, y);
                count += Color.red(c) > 200 && Color.green(c) < 60 && Color.blue(c) < 60 ? 1 : 0;
            }
        }
        return count;
    }

    @Test
    public void theLayerStyleIsSavedOnceListedAppliedAndDeleted() throws Exception {
        EditionActivity activity = start(withData(app, writePhoto(app, Color.rgb(40, 120, 200), 240, 180))).get();
        ImageViewEdition view = activity.getEditionView();
        addText(activity, R.id.txtSimple, "Styled");
        // The test changes this state object directly, and the canvas follows it once the layer is
        // redrawn, as the zero-red check after textInvalidate below shows.
        TextLayerState state = view.getTempLayer().toTextState();
        state.setTextColor(Color.RED);
        state.setBold(true);
        // The background flag and the 2.5 height are part of the saved style; the height is
        // checked again after the style is applied.
        state.setDefaultBackgroundColor(false);
        state.setBackgroundHeight(2.5f);

        // add: stored once and listed with a preview in its colour; a second add is refused
        AlertDialog dialog = openStyles(activity);
        // The dialog header previews the current layer, so red shows before anything is saved
        // while the list is still empty.
        assertTrue("no preview of the layer", redPixels(render(dialog.findViewById(R.id.magicView))) > 0);
        assertEquals(0, itemCount(dialog));
        dialog.findViewById(R.id.txtAddStyle).performClick();
        // Lets the list refresh that follows the save run before the item count is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, StorageUtil.loadStyles(app).size());
        assertEquals(Color.RED, StorageUtil.loadStyles(app).get(0).getTextColor());
        assertTrue(StorageUtil.loadStyles(app).get(0).isBold());
        assertEquals(1, itemCount(dialog));
        assertTrue("no preview", redPixels(render(firstRow(dialog).findViewById(R.id.magicView))) > 0);
        // Adding the identical style again only shows the already-saved toast, and storage still
        // holds one entry.
        dialog.findViewById(R.id.txtAddStyle).performClick();
        assertEquals(app.getString(R.string.already_saved_style), ShadowToast.getTextOfLatestToast());
        assertEquals(1, StorageUtil.loadStyles(app).size());
        dialog.dismiss();

        // apply: the layer in another colour takes the saved style back, text kept
        state.setTextColor(Color.GREEN);
        state.setBold(false);
        state.setBackgroundHeight(1f);
        activity.textInvalidate();
        assertEquals(0, redPixels(render(view)));
        dialog = openStyles(activity);
        // Tapping the row's preview applies the style and closes the dialog.
        firstRow(dialog).findViewById(R.id.magicView).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertEquals(Color.RED, state.getTextColor());
        assertTrue(state.isBold());
        assertEquals(2.5f, state.getBackgroundHeight(), 0);
        // The text is not part of a style, so it survives the apply.
        assertEquals("Styled", state.getText());
        assertTrue(redPixels(render(view)) > 0);

        // delete asks first: cancel keeps the style, delete removes it from storage and the list
        dialog = openStyles(activity);
        // The erase icon opens a confirmation on top of the still-open styles dialog, so the
        // latest dialog is the confirmation.
        firstRow(dialog).findViewById(R.id.imgErase).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.dialog_confirm_delete_text),
                ((TextView) confirm.findViewById(android.R.id.message)).getText().toString());
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals(1, StorageUtil.loadStyles(app).size());
        // After the cancel, the row is still listed, so it is looked up again for the second
        // erase.
        firstRow(dialog).findViewById(R.id.imgErase).performClick();
        confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(StorageUtil.loadStyles(app).isEmpty());
        assertEquals(0, itemCount(dialog));
    }
}
