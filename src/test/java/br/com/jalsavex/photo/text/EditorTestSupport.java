package br.com.jalsavex.photo.text;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.function.BooleanSupplier;

/**
 * Shared by the tests that run the editor: a photo to open, EditionActivity started on it as
 * MainActivity does, and a text layer added from the root menu.
 */
public final class EditorTestSupport {

    private EditorTestSupport() {
    }

    /**
     * Runs the main looper until the condition holds, for at most 10 s.
     */
    public static void waitUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            SystemClock.sleep(10);
        }
    }

    /**
     * A PNG of one colour in the cache dir.
     */
    public static File writePhoto(Context context, int color, int width, int height) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        File photo = new File(context.getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return photo;
    }

    public static Intent withData(Context context, File photo) {
        Intent intent = new Intent(context, EditionActivity.class);
        intent.setData(Uri.fromFile(photo));
        return intent;
    }

    /**
     * Starts the editor and waits until the photo is loaded.
     */
    public static ActivityController<EditionActivity> start(Intent intent) {
        ActivityController<EditionActivity> controller = Robolectric.buildActivity(EditionActivity.class, intent).setup();
        EditionActivity activity = controller.get();
        waitUntil("the photo", () -> activity.getEditionView().getRostoState() != null);
        return controller;
    }

    public static Fragment bottomMenu(EditionActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragmentInferior);
    }

    /**
     * Types text into the root menu's input dialog for the style button and confirms it.
     */
    public static void addText(EditionActivity activity, int styleButton, String text) {
        bottomMenu(activity).getView().findViewById(styleButton).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edit_content)).setText(text);
        dialog.findViewById(R.id.btn_confirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Clicks a view of the bottom menu and lets the change of menu run.
     */
    public static void click(EditionActivity activity, int id) {
        bottomMenu(activity).getView().findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The view as it draws now, at its current size.
     */
    public static Bitmap render(View view) {
        Bitmap out = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(out));
        return out;
    }
}
