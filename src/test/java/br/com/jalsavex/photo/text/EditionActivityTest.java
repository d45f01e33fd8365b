/*
 * Robolectric tests that run EditionActivity end to end on a one-colour 240 x 180 PNG that setUp
 * writes again for each test. Each test starts the editor through EditorTestSupport.start, which
 * idles the main looper until the image state exists. It then acts through menu clicks, dialog
 * buttons and synthetic touches, and checks the layer list, the fragment in the bottom menu and
 * rendered or saved pixels. The toView and scale helpers map image points to view points by
 * fit-centre scaling, so touches and pixel probes land on known image spots. Native graphics mode
 * makes bitmaps, canvases and codecs produce real pixels, which the colour assertions need.
 */
package br.com.jalsavex.photo.text;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static br.com.jalsavex.photo.text.EditorTestSupport.addText;
import static br.com.jalsavex.photo.text.EditorTestSupport.bottomMenu;
import static br.com.jalsavex.photo.text.EditorTestSupport.render;
import static br.com.jalsavex.photo.text.EditorTestSupport.start;
import static br.com.jalsavex.photo.text.EditorTestSupport.waitUntil;
import static br.com.jalsavex.photo.text.EditorTestSupport.writePhoto;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.photo.util.ImageUtil;

import br.com.jalsavex.photo.text.uiview.ImageViewEdition;
import br.com.jalsavex.photo.text.viewmodel.GenericLayer;
import br.com.jalsavex.photo.text.viewmodel.TextLayerState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/**
 * EditionActivity as MainActivity starts it, on a 240 x 180 photo the test writes.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditionActivityTest {

    /**
     * One opaque colour fills the whole photo, so any pixel inside the image area must equal it
     * unless a layer or decoding changes it.
     */
    private static final int PHOTO_COLOR = Color.rgb(40, 120, 200);
    /**
     * The 4:3 size halves evenly to 120 x 90, which the half-size save expects.
     */
    private static final int PHOTO_WIDTH = 240;
    private static final int PHOTO_HEIGHT = 180;

    /**
     * Both fields are set again before each test, so no test sees another's state.
     */
    private Application app;
    private File photo;

    @Before
    public void setUp() throws IOException {
        app = RuntimeEnvironment.getApplication();
        // The file is always named photo.png in the cache dir, so each test overwrites the
        // previous one.
        photo = writePhoto(app, PHOTO_COLOR, PHOTO_WIDTH, PHOTO_HEIGHT);
    }

    /**
     * The route where the photo arrives as the intent's data Uri.
     */
    private Intent withData() {
        return EditorTestSupport.withData(app, photo);
    }

    private void done(EditionActivity activity) {
        // clickMenuItem calls the activity's menu handling directly, and idling then runs the
        // posted fragment change so bottomMenu returns the new menu.
        shadowOf(activity).clickMenuItem(R.id.menuDone);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private float scale(ImageViewEdition view) {
        // The fit-centre factor is the smaller ratio, so the whole photo fits; in a 480 x 480 view
        // it is min(2, 2.67) = 2.
        return Math.min(view.getWidth() / (float) PHOTO_WIDTH, view.getHeight() / (float) PHOTO_HEIGHT);
    }

    /**
     * Where an image point shows in the view once fitZoom has centred the photo.
     */
    private float[] toView(ImageViewEdition view, float x, float y) {
        // With scale 2 in a 480 x 480 view the photo shows as 480 x 360, offset (0, 60), so image
        // point (120, 90) maps to (240, 240).
        float scale = scale(view);
        return new float[]{(view.getWidth() - PHOTO_WIDTH * scale) / 2f + x * scale,
                (view.getHeight() - PHOTO_HEIGHT * scale) / 2f + y * scale};
    }

    private void touch(View view, int action, float[] point) {
        long now = SystemClock.uptimeMillis();
        // The same time serves as down and event time; metaState 0 means no modifier keys.
        MotionEvent event = MotionEvent.obtain(now, now, action, point[0], point[1], 0);
        // dispatchTouchEvent sends the event through the view's own touch handling, as a real
        // finger would.
        view.dispatchTouchEvent(event);
        // recycle hands the event back to the pool, so it must not be used after this line.
        event.recycle();
    }

    private String message(Dialog dialog) {
        // AlertDialog shows its message in android.R.id.message.
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void opensThePhotoFromEachWayMainActivityHandsItOver() {
        // Three routes: the data Uri, a Parcelable "uri" extra in the extras Bundle, and a File
        // extra under MainActivity.KEY_EXTRAS_FILE.
        Intent byUriExtra = new Intent(app, EditionActivity.class);
        Bundle extras = new Bundle();
        extras.putParcelable("uri", Uri.fromFile(photo));
        byUriExtra.putExtras(extras);
        Intent byFile = new Intent(app, EditionActivity.class);
        byFile.putExtra(MainActivity.KEY_EXTRAS_FILE, photo);

        // Each intent starts a fresh activity, so a route that fails is not hidden by an earlier
        // one.
        for (Intent intent : new Intent[]{withData(), byUriExtra, byFile}) {
            EditionActivity activity = start(intent).get();
            ImageViewEdition view = activity.getEditionView();
            assertEquals(PHOTO_WIDTH, view.getRostoState().originalImageWidth);
            assertEquals(PHOTO_HEIGHT, view.getRostoState().originalImageHeight);
            // The image fills the view's centre, so the centre pixel must be the photo colour.
            assertEquals(PHOTO_COLOR, render(view).getPixel(view.getWidth() / 2, view.getHeight() / 2));
            assertTrue(bottomMenu(activity) instanceof FragmentMenuTextStyles);
        }
    }

    /**
     * Stored upside down with EXIF orientation 180: the uri and the file route turn it upright.
     */
    @Test
    public void aPhotoTurnedHalfwayByExifOpensUpright() throws IOException {
        // The bitmap is red in its top half and blue in its bottom half.
        Bitmap bitmap = Bitmap.createBitmap(PHOTO_WIDTH, PHOTO_HEIGHT, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        Canvas top = new Canvas(bitmap);
        top.clipRect(0, 0, PHOTO_WIDTH, PHOTO_HEIGHT / 2);
        top.drawColor(Color.RED);
        File turned = new File(app.getCacheDir(), "turned.jpg");
        try (FileOutputStream out = new FileOutputStream(turned)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        ExifInterface exif = new ExifInterface(turned.getPath());
        // ExifInterface takes attribute values as strings, hence the concatenation with an empty
        // string.
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, "" + ExifInterface.ORIENTATION_ROTATE_180);
        exif.saveAttributes();
        Intent byFile = new Intent(app, EditionActivity.class).putExtra(MainActivity.KEY_EXTRAS_FILE, turned);

        for (Intent intent : new Intent[]{EditorTestSupport.withData(app, turned), byFile}) {
            ImageViewEdition view = start(intent).get().getEditionView();
            // A probe 10 image pixels below the top edge; once turned 180 degrees the blue half is
            // on top. A channel threshold rather than equality allows for JPEG loss.
            float[] up = toView(view, PHOTO_WIDTH / 2f, 10);
            assertTrue(Color.blue(render(view).getPixel((int) up[0], (int) up[1])) > 200);
        }
    }

    /**
     * Stored 400 x 100 with EXIF orientation 90, it stands 100 x 400: both routes size it so, and
     * it fits 100 x 400 unsampled.
     */
    @Test
    public void aPhotoTurnedAQuarterByExifIsSampledOnItsUprightSides() throws IOException {
        File turned = new File(app.getCacheDir(), "quarter.jpg");
        try (FileOutputStream out = new FileOutputStream(turned)) {
            // A blank 400 x 100 JPEG; only its size matters here.
            Bitmap.createBitmap(400, 100, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ExifInterface exif = new ExifInterface(turned.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, "" + ExifInterface.ORIENTATION_ROTATE_90);
        exif.saveAttributes();
        ImageUtil util = new ImageUtil();

        // Both ImageUtil routes get the same request of 100 x 400, the upright size, so the
        // expected outWidth and outHeight are swapped from the stored 400 x 100 and no subsampling
        // is expected.
        for (BitmapFactory.Options options : new BitmapFactory.Options[]{util.getBitmapSizeFromPath(turned.getPath(), 100, 400),
                util.getBitmapSizeFromUri(app.getContentResolver(), Uri.fromFile(turned), 100, 400)}) {
            assertEquals(100, options.outWidth);
            assertEquals(400, options.outHeight);
            assertEquals(1, options.inSampleSize);
        }
    }

    @Test
    public void anUnreadableImageShowsInvalidImageAndOkLeaves() throws IOException {
        File broken = new File(app.getCacheDir(), "broken.jpg");
        try (FileOutputStream out = new FileOutputStream(broken)) {
            // Bytes that no image decoder accepts.
            out.write("not a picture".getBytes());
        }
        Intent byFile = new Intent(app, EditionActivity.class).putExtra(MainActivity.KEY_EXTRAS_FILE, broken);
        for (Intent intent : new Intent[]{EditorTestSupport.withData(app, broken), byFile}) {
            // Built directly rather than through start, because start waits for getRostoState,
            // which the test does not expect here; it waits for the dialog instead.
            EditionActivity activity = Robolectric.buildActivity(EditionActivity.class, intent).setup().get();

            // The error may show only after the load runs, so the loop idles until the dialog is
            // up.
            waitUntil("the error", () -> ShadowDialog.getLatestDialog() != null
                    && ShadowDialog.getLatestDialog().isShowing());
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            assertEquals(activity.getString(R.string.invalid_image), message(dialog));
            // The positive button of the error dialog is expected to finish the activity.
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();

            assertTrue(activity.isFinishing());
        }
    }

    @Test
    public void eachTextStyleAddsALayerAndOpensTheTextOptions() {
        EditionActivity activity = start(withData()).get();
        List<GenericLayer> items = activity.getEditionView().getItems();
        // buttons and styles are paired by index, so adding a style means adding to both arrays in
        // the same place.
        int[] buttons = {R.id.txtSimple, R.id.txtBackground, R.id.txtBallon, R.id.txtPath, R.id.txtVertical};
        TEXT_STYLE[] styles = {TEXT_STYLE.NORMAL, TEXT_STYLE.BACKGROUND, TEXT_STYLE.BALOON,
                TEXT_STYLE.CURVED_TEXT, TEXT_STYLE.VERTICAL};

        for (int i = 0; i < buttons.length; i++) {
            // Earlier layers stay in the list after done, so after iteration i there are i + 1 of
            // them.
            addText(activity, buttons[i], "Hello " + i);

            assertEquals(i + 1, items.size());
            TextLayerState state = items.get(i).toTextState();
            assertEquals(styles[i], state.getTextStyle());
            assertEquals("Hello " + i, state.getText());
            // The new layer becomes the temp layer, the one the options menu acts on.
            assertSame(items.get(i), activity.getEditionView().getTempLayer());
            assertTrue(bottomMenu(activity) instanceof FragmentMenuTextOptions);

            // Done unselects and brings back the root menu.
            done(activity);
            assertTrue(bottomMenu(activity) instanceof FragmentMenuTextStyles);
            assertEquals(null, activity.getEditionView().getTempLayer());
        }
    }

    @Test
    public void blankTextAddsNoLayer() {
        EditionActivity activity = start(withData()).get();

        addText(activity, R.id.txtSimple, "   ");

        assertTrue(activity.getEditionView().getItems().isEmpty());
        assertTrue(bottomMenu(activity) instanceof FragmentMenuTextStyles);
    }

    @Test
    public void anEmojiFromThePickerAddsALayerAndOpensTheEmojiOptions() {
        EditionActivity activity = start(withData()).get();

        // The sticker button opens the emoji picker; the wait polls until its list has bound the
        // first row.
        bottomMenu(activity).getView().findViewById(R.id.txtSticker).performClick();
        waitUntil("the emoji page", () -> {
            for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
                if (f instanceof FragmentEmojiList && f.getView() != null) {
                    RecyclerView list = f.getView().findViewById(R.id.rv_emoji);
                    return list.findViewHolderForAdapterPosition(0) != null;
                }
            }
            return false;
        });
        RecyclerView list = null;
        // The picker is looked up again after the wait because the lambda cannot hand out the list
        // it found.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof FragmentEmojiList) {
                list = f.getView().findViewById(R.id.rv_emoji);
            }
        }
        View first = list.findViewHolderForAdapterPosition(0).itemView;
        // The emoji text is read from the row so the assertion does not depend on which emoji
        // comes first.
        String emoji = ((TextView) first.findViewById(R.id.emoji_item)).getText().toString();
        first.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        List<GenericLayer> items = activity.getEditionView().getItems();
        assertEquals(1, items.size());
        assertEquals(2, items.get(0).getType());
        assertEquals(emoji, items.get(0).toEmojiState().getEmojiString());
        assertTrue(bottomMenu(activity) instanceof FragmentMenuEmojiOptions);
        // The picker sheet must be gone or detached once an emoji is picked.
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("ModalBottomEmoji") == null
                || !activity.getSupportFragmentManager().findFragmentByTag("ModalBottomEmoji").isAdded());
    }

    @Test
    public void aLayerIsSelectedMovedAndDeleted() {
        EditionActivity activity = start(withData()).get();
        ImageViewEdition view = activity.getEditionView();
        addText(activity, R.id.txtSimple, "Move me");
        // done clears the selection, so the tap below starts from an unselected layer.
        done(activity);
        GenericLayer layer = view.getItems().get(0);
        assertFalse(layer.isSelected());
        // A draw pass runs before the layer's rect is read; toView then treats that rect as image
        // coordinates.
        render(view);
        RectF rect = layer.getScreenPosition();
        float[] center = toView(view, rect.centerX(), rect.centerY());

        // a tap selects it and opens its options
        touch(view, MotionEvent.ACTION_DOWN, center);
        touch(view, MotionEvent.ACTION_UP, center);
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(layer, view.getTempLayer());
        assertTrue(bottomMenu(activity) instanceof FragmentMenuTextOptions);

        // a drag moves it, once the finger has gone 15 image pixels
        float startX = layer.toTextState().getPosition().x;
        float startY = layer.toTextState().getPosition().y;
        // 20 image pixels in view pixels; at scale 2 that is 40.
        float step = 20 * scale(view);
        touch(view, MotionEvent.ACTION_DOWN, center);
        // The finger ends 60 x 20 image pixels from the press, yet the layer is expected to move
        // 20 x 20, the delta of the last move alone; the first two moves are expected to go before
        // dragging starts. The 0.5 tolerance absorbs rounding from scaling.
        touch(view, MotionEvent.ACTION_MOVE, new float[]{center[0] + step, center[1]});
        touch(view, MotionEvent.ACTION_MOVE, new float[]{center[0] + 2 * step, center[1]});
        touch(view, MotionEvent.ACTION_MOVE, new float[]{center[0] + 3 * step, center[1] + step});
        touch(view, MotionEvent.ACTION_UP, new float[]{center[0] + 3 * step, center[1] + step});
        assertEquals(startX + 20, layer.toTextState().getPosition().x, 0.5f);
        assertEquals(startY + 20, layer.toTextState().getPosition().y, 0.5f);

        // delete asks first
        bottomMenu(activity).getView().findViewById(R.id.btnDelete).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.dialog_confirm_delete_text), message(dialog));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(view.getItems().isEmpty());
        assertTrue(bottomMenu(activity) instanceof FragmentMenuTextStyles);
    }

    /**
     * Saves through the size and format dialog; returns the Uri SaveActivity is started with.
     */
    private Uri save(EditionActivity activity, int sizePosition, int formatPosition) {
        shadowOf(activity).clickMenuItem(R.id.menuSave);
        // The save dialog is the latest one shown; its spinners must be set before the positive
        // click reads them.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((Spinner) dialog.findViewById(R.id.spinnerFileSize)).setSelection(sizePosition);
        ((Spinner) dialog.findViewById(R.id.spinnerFileFormat)).setSelection(formatPosition);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // The save finishes asynchronously, so the test waits until a started activity is queued.
        waitUntil("the saved picture", () -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(SaveActivity.class.getName(), started.getComponent().getClassName());
        Uri saved = started.getData();
        boolean scanned = false;
        for (Intent broadcast : shadowOf(app).getBroadcastIntents()) {
            // |= keeps scanned true once any broadcast asks the media scanner to scan the saved
            // Uri.
            scanned |= Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(broadcast.getAction())
                    && saved.equals(broadcast.getData());
        }
        assertTrue("media scan", scanned);
        return saved;
    }

    private byte[] read(Uri uri) throws IOException {
        try (InputStream in = app.getContentResolver().openInputStream(uri)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // The loop ends when read returns -1 at end of stream, or 0.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }

    @Test
    public void saveWritesThePictureWithItsLayersAndSaveActivitySharesIt() throws IOException {
        // Storage permissions are granted so the save path does not stop at a permission request.
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        EditionActivity activity = start(withData()).get();
        addText(activity, R.id.txtBackground, "Saved");
        done(activity);
        render(activity.getEditionView());
        // A copy of the rect, so later drawing cannot change the values used below.
        RectF rect = new RectF(activity.getEditionView().getItems().get(0).getScreenPosition());

        // half size (sample size 2), PNG
        Uri pngUri = save(activity, 1, 1);
        byte[] png = read(pngUri);
        // 0x89 followed by 'P' opens the PNG signature.
        assertEquals((byte) 0x89, png[0]);
        assertEquals('P', png[1]);
        Bitmap half = BitmapFactory.decodeByteArray(png, 0, png.length);
        assertEquals(PHOTO_WIDTH / 2, half.getWidth());
        assertEquals(PHOTO_HEIGHT / 2, half.getHeight());
        // The corner is outside the text, so it keeps the photo colour.
        assertEquals(PHOTO_COLOR, half.getPixel(0, 0));
        int changed = 0;
        // The layer's image rect is halved to match the half-size picture; at least one changed
        // pixel inside it shows the layer was drawn into the saved file.
        for (int x = (int) (rect.left / 2); x < (int) (rect.right / 2); x++) {
            for (int y = (int) (rect.top / 2); y < (int) (rect.bottom / 2); y++) {
                if (half.getPixel(x, y) != PHOTO_COLOR) {
                    changed++;
                }
            }
        }
        assertTrue("no text drawn on the saved picture", changed > 0);

        // full size, JPG
        Uri jpgUri = save(activity, 0, 0);
        byte[] jpg = read(jpgUri);
        // 0xFF 0xD8 is the JPEG start-of-image marker.
        assertEquals((byte) 0xFF, jpg[0]);
        assertEquals((byte) 0xD8, jpg[1]);
        Bitmap full = BitmapFactory.decodeByteArray(jpg, 0, jpg.length);
        assertEquals(PHOTO_WIDTH, full.getWidth());
        assertEquals(PHOTO_HEIGHT, full.getHeight());

        // SaveActivity shows it and shares it
        Intent intent = new Intent(app, SaveActivity.class);
        intent.setData(pngUri);
        SaveActivity saveActivity = Robolectric.buildActivity(SaveActivity.class, intent).setup().get();
        saveActivity.findViewById(R.id.btnShare).performClick();

        Intent chooser = shadowOf(saveActivity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real send intent in EXTRA_INTENT; its stream must be the saved
        // Uri.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(pngUri, send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void backWithLayersAsksToDiscardAndDiscardLeaves() {
        EditionActivity activity = start(withData()).get();
        addText(activity, R.id.txtSimple, "Unsaved");
        done(activity);

        // With a layer present, back is expected to ask before leaving.
        activity.onBackPressed();

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.dialog_return_main), message(dialog));
        // The activity keeps running until the discard is confirmed.
        assertFalse(activity.isFinishing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void layersSurviveRecreation() {
        // The controller is kept because recreate works through it.
        ActivityController<EditionActivity> controller = start(withData());
        addText(controller.get(), R.id.txtVertical, "Kept");
        GenericLayer before = controller.get().getEditionView().getItems().get(0);

        // recreate destroys the activity and builds a new instance with saved state; the new view
        // loads the photo again, hence the wait.
        controller.recreate();
        EditionActivity recreated = controller.get();
        waitUntil("the photo again", () -> recreated.getEditionView().getRostoState() != null);

        List<GenericLayer> items = recreated.getEditionView().getItems();
        assertEquals(1, items.size());
        assertEquals("Kept", items.get(0).toTextState().getText());
        assertEquals(TEXT_STYLE.VERTICAL, items.get(0).toTextState().getTextStyle());
        // Position is compared with a small tolerance for float state passed through saving and
        // restoring.
        assertEquals(before.toTextState().getPosition().x, items.get(0).toTextState().getPosition().x, 0.01f);
        // A restored layer comes back unselected.
        assertFalse(items.get(0).isSelected());
        assertNotNull(bottomMenu(recreated));
    }
}
