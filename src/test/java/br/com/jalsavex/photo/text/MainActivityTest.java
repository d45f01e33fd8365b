/*
 * Checks where each entry of the main screen leads: camera, gallery, shared or viewed images, the
 * purchase card, the settings links and back. Tests tap views by id, read the intents MainActivity
 * starts from its shadow, and feed results back with receiveResult to see the editor opened with
 * the right file or URI. Permissions and whether intents must resolve are set on the application's
 * shadow before each activity is built. Every test builds its own activity from scratch.
 */
package br.com.jalsavex.photo.text;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;

import br.com.jalsavex.photo.text.gallery.GlideActivityGallery;

import app.photo.util.PermissionRequester;

import com.telriro.premiumhelper.PremiumHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Compares only the component's class name; action, data and extras are checked separately
     * where they matter.
     */
    private static void assertOpens(Class<?> activity, Intent intent) {
        assertEquals(activity.getName(), intent.getComponent().getClassName());
    }

    @Test
    public void cameraWithPermissionCapturesIntoProviderFileAndOpensEditor() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        // with no camera app installed, the tap leaves the main screen as it is
        shadowOf(app).checkActivities(true);
        main.findViewById(R.id.cardCamera).performClick();
        assertNull(shadowOf(main).getNextStartedActivity());
        // With checking off, unresolved intents are recorded as started, so the capture intent
        // becomes visible.
        shadowOf(app).checkActivities(false);

        main.findViewById(R.id.cardCamera).performClick();
        Intent capture = shadowOf(main).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // The capture target is a content URI under the app's own provider authority, not a file
        // path.
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("content", output.getScheme());
        assertEquals("br.com.jalsavex.photo.text.provider", output.getAuthority());

        // The result carries no data; the editor is opened from the file behind the EXTRA_OUTPUT
        // URI.
        shadowOf(main).receiveResult(capture, Activity.RESULT_OK, null);
        Intent editor = shadowOf(main).getNextStartedActivity();
        assertOpens(EditionActivity.class, editor);
        File file = (File) editor.getSerializableExtra(MainActivity.KEY_EXTRAS_FILE);
        // The file handed to the editor has the URI's last path segment as its name.
        assertEquals(output.getLastPathSegment(), file.getName());
    }

    @Test
    public void cameraPermissionDeniedOpensNothing() {
        // No camera permission is granted, so the tap must ask for it first.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        main.findViewById(R.id.cardCamera).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.CAMERA}, request.requestedPermissions);
        shadowOf(main).getNextStartedActivity(); // the system's permission dialog
        // Answering with a denial leaves nothing further to start.
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void galleryPickerResultOpensEditorWithImage() {
        shadowOf(app).grantPermissions(PermissionRequester.getRequiredPermissions());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        main.findViewById(R.id.cardGallery).performClick();
        Intent picker = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        // The picker asks for any image type.
        assertEquals("image/*", picker.getType());

        Uri image = Uri.parse("content://media/external/images/media/7");
        // The picked URI arrives as the result's data.
        shadowOf(main).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(image));
        Intent editor = shadowOf(main).getNextStartedActivity();
        assertOpens(EditionActivity.class, editor);
        // The same URI reaches the editor as its data.
        assertEquals(image, editor.getData());
    }

    @Test
    public void galleryWithoutPickerUsesInAppGallery() {
        shadowOf(app).grantPermissions(PermissionRequester.getRequiredPermissions());
        // With checking on, the GET_CONTENT intent resolves to nothing here, and the tap opens the
        // in-app gallery instead.
        shadowOf(app).checkActivities(true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        main.findViewById(R.id.cardGallery).performClick();
        Intent gallery = shadowOf(main).getNextStartedActivity();
        assertOpens(GlideActivityGallery.class, gallery);

        Uri image = Uri.parse("content://media/external/images/media/9");
        // The in-app gallery returns its pick the same way, as result data.
        shadowOf(main).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(image));
        Intent editor = shadowOf(main).getNextStartedActivity();
        assertOpens(EditionActivity.class, editor);
        assertEquals(image, editor.getData());
    }

    @Test
    public void sharedImageOpensEditorOnceAcrossRecreation() {
        Uri image = Uri.parse("content://com.example.files/shared.png");
        Intent send = new Intent(Intent.ACTION_SEND).setType("image/png").putExtra(Intent.EXTRA_STREAM, image);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, send).setup();

        Intent editor = shadowOf(controller.get()).getNextStartedActivity();
        assertOpens(EditionActivity.class, editor);
        // A shared URI reaches the editor in the "uri" extra, not as intent data as on the gallery
        // route.
        assertEquals(image, editor.getParcelableExtra("uri"));

        controller.recreate();
        // After recreation the same incoming intent must not open a second editor.
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
    }

    @Test
    public void viewedImageOpensEditor() {
        Uri image = Uri.parse("content://com.example.files/viewed.jpg");
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(image, "image/jpeg");
        MainActivity main = Robolectric.buildActivity(MainActivity.class, view).setup().get();

        Intent editor = shadowOf(main).getNextStartedActivity();
        assertOpens(EditionActivity.class, editor);
        // A viewed image takes the same route as a shared one, through the "uri" extra.
        assertEquals(image, editor.getParcelableExtra("uri"));
    }

    @Test
    public void buyCardShownWhileUnpaidOpensOfferAndHidesOncePaid() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        View card = controller.get().findViewById(R.id.cardBuyAds);
        assertEquals(View.VISIBLE, card.getVisibility());

        // Tapping the card while unpaid shows the offer dialog.
        card.performClick();
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(offer.isShowing());
        offer.dismiss();

        // billing is a stand-in that never sells: only a test can make it paid
        Field purchase = PremiumHelper.class.getDeclaredField("activePurchase");
        purchase.setAccessible(true);
        purchase.set(PremiumHelper.getInstance(), true);
        // Pausing and resuming makes the screen re-read the purchase state; the card becomes
        // INVISIBLE, not GONE.
        controller.pause().resume();
        assertEquals(View.INVISIBLE, card.getVisibility());
    }

    @Test
    public void settingsLinksOpenTheirAddresses() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.settingsLayout).performClick();
        Intent settingsIntent = shadowOf(main).getNextStartedActivity();
        assertOpens(SettingsActivity.class, settingsIntent);

        // Builds the settings screen from the intent main recorded.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, settingsIntent).setup().get();
        settings.findViewById(R.id.termsLink).performClick();
        Intent terms = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, terms.getAction());
        // Each link opens its string resource as a viewed URI.
        assertEquals(Uri.parse(settings.getString(R.string.terms_link)), terms.getData());

        settings.findViewById(R.id.privacyPolicyLink).performClick();
        Intent privacy = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, privacy.getAction());
        assertEquals(Uri.parse(settings.getString(R.string.privacy_policy_link)), privacy.getData());
    }

    @Test
    public void backLeavesTheApp() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Back on the main screen finishes it rather than going elsewhere.
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }
}
