/*
 * Drives the font-install activity end to end under Robolectric. Each test writes files into a
 * cache folder and exposes them as content URIs through the nested provider. It then starts the
 * activity with a send or view intent for them and checks both the fonts directory and the dialog
 * the activity leaves showing. setUp must run first, since it grants the permissions and hands the
 * provider its folder. The tests see what was listed through installedList, which checks the
 * latest dialog's title and returns its adapter.
 */
package br.com.jalsavex.photo.text;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;
import android.widget.ListAdapter;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.photo.util.FontHistoryStore;
import app.photo.util.PermissionRequester;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * Fonts shared in from another app: the sending app (a file manager) serves the files the test
 * writes through its own content provider, with their display names.
 */
@RunWith(RobolectricTestRunner.class)
public class InstallFontActivityTest {

    /** The first bytes of a TrueType file: version 1.0 and no tables. */
    private static final byte[] FONT = {0, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};

    private Application app;
    /**
     * Stands for the sending app's storage: the provider serves files from here, looked up by a
     * URI's last path segment.
     */
    private File shared;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Granting up front lets install run straight away; the permission test denies them again
        // before starting the activity.
        shadowOf(app).grantPermissions(PermissionRequester.getRequiredPermissions());
        shared = new File(app.getCacheDir(), "sender");
        shared.mkdirs();
        // Registers the provider under AUTHORITY so content URIs with that authority resolve to
        // it; dir is set after create because the provider has no other way to learn the folder.
        Robolectric.buildContentProvider(SenderProvider.class).create(SenderProvider.AUTHORITY).get().dir = shared;
    }

    @Test
    public void sharedTtfLandsInFontDirectoryAndIsListed() throws IOException {
        Uri uri = share("Handwriting.ttf", FONT);

        // The URI travels as EXTRA_STREAM beside a font MIME type, the shape of a share from
        // another app.
        install(new Intent(Intent.ACTION_SEND).setType("font/ttf").putExtra(Intent.EXTRA_STREAM, uri));

        File installed = new File(FontHistoryStore.getFontsDirectory(app), "Handwriting.ttf");
        // The copy takes the display name the provider reported and holds exactly the shared
        // bytes.
        assertArrayEquals(FONT, Files.readAllBytes(installed.toPath()));
        ListAdapter listed = installedList();
        assertEquals(1, listed.getCount());
        assertEquals("Handwriting.ttf", listed.getItem(0));
    }

    @Test
    public void installWaitsForPermissionAndRunsOnceGranted() throws IOException {
        String[] permissions = PermissionRequester.getRequiredPermissions();
        // Overrides the grant made in setUp, so the activity has to ask.
        shadowOf(app).denyPermissions(permissions);
        Uri uri = share("Handwriting.ttf", FONT);

        Activity activity = install(new Intent(Intent.ACTION_SEND).setType("font/ttf")
                .putExtra(Intent.EXTRA_STREAM, uri));
        File installed = new File(FontHistoryStore.getFontsDirectory(app), "Handwriting.ttf");
        // While the request is pending, nothing is copied.
        assertFalse(installed.exists());

        // Answers the activity's own request code as the system would after a grant; idling then
        // runs whatever the activity posts in response.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        shadowOf(app).grantPermissions(permissions);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED});
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(installed.exists());
        assertEquals("Handwriting.ttf", installedList().getItem(0));
    }

    /** Under Turkish, where "zip" upper-cases with a dotted capital I. */
    @Test
    @Config(qualifiers = "tr")
    public void zipFontsLandFlatInFontDirectoryAndOthersAreSkipped() throws IOException {
        // One archive holds a font nested in folders, one with an upper-case extension and a
        // non-font, so flattening, case-insensitive extension matching and skipping are checked in
        // a single run.
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(new File(shared, "pack.zip")))) {
            out.putNextEntry(new ZipEntry("fonts/Bold/Alpha.ttf"));
            out.write(FONT);
            out.putNextEntry(new ZipEntry("Beta.OTF"));
            out.write(FONT);
            out.putNextEntry(new ZipEntry("readme.txt"));
            out.write("not a font".getBytes());
        }
        // The file already exists from the stream above, so the URI is built directly rather than
        // through share.
        Uri uri = Uri.parse("content://" + SenderProvider.AUTHORITY + "/pack.zip");

        // Unlike the send tests, the URI is the intent's data, with a zip type.
        install(new Intent(Intent.ACTION_VIEW).setDataAndType(uri, "application/zip"));

        File fonts = FontHistoryStore.getFontsDirectory(app);
        assertArrayEquals(FONT, Files.readAllBytes(new File(fonts, "Alpha.ttf").toPath()));
        assertArrayEquals(FONT, Files.readAllBytes(new File(fonts, "Beta.OTF").toPath()));
        assertFalse(new File(fonts, "readme.txt").exists());
        ListAdapter listed = installedList();
        // Only the two fonts are listed, Alpha before Beta; the text file adds no entry.
        assertEquals(2, listed.getCount());
        assertEquals("Alpha.ttf", listed.getItem(0));
        assertEquals("Beta.OTF", listed.getItem(1));
    }

    @Test
    public void fileThatIsNoFontShowsErrorDialog() throws IOException {
        // A plain text file sent as text/plain, so nothing in it is a font.
        Uri uri = share("notes.txt", "shopping list".getBytes());

        Activity activity = install(new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_STREAM, uri));

        assertFalse(new File(FontHistoryStore.getFontsDirectory(app), "notes.txt").exists());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        TextView message = dialog.findViewById(android.R.id.message);
        assertEquals(app.getString(R.string.error_install_fonts), message.getText().toString());
        // Dismissing the error and idling lets the activity react; it is expected to finish rather
        // than stay open.
        dialog.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    /**
     * Writes content under name in the shared folder, replacing any file of that name, and returns
     * the URI the provider maps back to it.
     */
    private Uri share(String name, byte[] content) throws IOException {
        Files.write(new File(shared, name).toPath(), content);
        return Uri.parse("content://" + SenderProvider.AUTHORITY + "/" + name);
    }

    private Activity install(Intent intent) {
        // Makes the intent explicit for the activity while keeping its action, type, data and
        // extras.
        intent.setClass(app, InstallFontActivity.class);
        // setup runs create, start and resume; idling then drains posted work so the copy is done
        // before any assertion.
        Activity activity = Robolectric.buildActivity(InstallFontActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Fails unless the latest dialog is showing with the installed-fonts title; the returned
     * adapter's items are file names. Being static, it reaches the application through
     * RuntimeEnvironment.
     */
    private static ListAdapter installedList() {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        TextView title = dialog.findViewById(R.id.alertTitle);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.installed_fonts),
                title.getText().toString());
        return dialog.getListView().getAdapter();
    }

    /** The sending app's provider: one file per path segment, with its display name and size. */
    public static class SenderProvider extends ContentProvider {
        static final String AUTHORITY = "com.example.filemanager.files";
        /**
         * Null until setUp assigns it after creation.
         */
        File dir;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Any URI gives a one-row cursor of name and length; projection, selection and sort
            // are ignored. A missing file still yields a row, with length 0.
            File file = new File(dir, uri.getLastPathSegment());
            MatrixCursor cursor = new MatrixCursor(new String[] {OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE});
            cursor.addRow(new Object[] {file.getName(), file.length()});
            return cursor;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // Mode is ignored and the file always opens read-only; a missing file throws
            // FileNotFoundException.
            return ParcelFileDescriptor.open(new File(dir, uri.getLastPathSegment()), ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override
        public String getType(Uri uri) {
            // No MIME type is reported here, so the intent's own type is the only one the activity
            // gets.
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // The provider only serves reads; each write operation throws.
            throw new UnsupportedOperationException();
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            throw new UnsupportedOperationException();
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            throw new UnsupportedOperationException();
        }
    }
}
