/*
 * Robolectric tests that run the gallery and folder activities against MediaProvider, whose
 * in-memory SQLite table the tests fill directly. addImage writes a real JPEG under the app's DCIM
 * files directory and inserts its row, while one test adds a row that points at no file. The
 * gallery starts GlideActivityFolder with a "bucket" extra, the folder returns the picked image's
 * content URI, and the gallery passes that result on to its caller. laidOut must follow each
 * activity start, because it idles the looper and lays out the list so its rows exist.
 */
package br.com.jalsavex.photo.text.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import app.photo.util.PermissionRequester;
import br.com.jalsavex.photo.text.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * MainActivity's in-app gallery: GlideActivityGallery lists MediaStore buckets, GlideActivityFolder
 * the images of one. MediaStore is a small SQLite-backed provider holding rows for the image files
 * each test writes.
 */
@RunWith(RobolectricTestRunner.class)
public class GlideGalleryTest {

    private Application app;
    /**
     * The provider's database: tests insert rows here and the activities read them back through
     * the provider's query.
     */
    private SQLiteDatabase media;
    private File root;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Grants every permission PermissionRequester lists before any activity starts.
        shadowOf(app).grantPermissions(PermissionRequester.getRequiredPermissions());
        // create("media") attaches the provider to the "media" authority that MediaStore content
        // URIs use, so the activities' queries land in this table.
        media = Robolectric.buildContentProvider(MediaProvider.class).create("media").get().db;
        root = app.getExternalFilesDir("DCIM");
    }

    @Test
    public void imagesInMediaStoreShowAsOneFolderPerBucket() {
        addImage("Camera", "a.jpg", 1);
        addImage("Camera", "b.jpg", 2);
        addImage("Screenshots", "s.jpg", 3);

        Activity gallery = Robolectric.buildActivity(GlideActivityGallery.class).setup().get();
        RecyclerView list = laidOut(gallery);

        // Camera's two images yield a single entry, so the two buckets give two child views.
        assertEquals(2, list.getChildCount());
        assertEquals("Camera", ((TextView) list.getChildAt(0).findViewById(R.id.folderName)).getText().toString());
        assertEquals("Screenshots", ((TextView) list.getChildAt(1).findViewById(R.id.folderName)).getText().toString());

        // Tapping the Screenshots entry's thumbnail starts the folder activity rather than
        // returning a result.
        list.getChildAt(1).findViewById(R.id.imgThumb).performClick();
        Intent opened = shadowOf(gallery).getNextStartedActivity();
        assertEquals(GlideActivityFolder.class.getName(), opened.getComponent().getClassName());
        assertEquals("Screenshots", opened.getStringExtra("bucket"));
    }

    @Test
    public void folderOpensItsImagesAndPickingOneReturnsItsContentUri() {
        addImage("Camera", "a.jpg", 1);
        // insert returns the new row id, which the AUTOINCREMENT _id column makes the image's id.
        long picked = addImage("Camera", "b.jpg", 2);
        addImage("Screenshots", "s.jpg", 3);
        addImage("OldCamera", "o.jpg", 5);
        // A Camera row whose file is never written, placed among the others by its date_added of
        // 4.
        ContentValues gone = new ContentValues();
        gone.put(MediaStore.Images.Media.DATA, new File(root, "Camera/deleted.jpg").getPath());
        gone.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, "Camera");
        gone.put(MediaStore.Images.Media.DATE_ADDED, 4);
        media.insert("images", null, gone);

        Activity gallery = Robolectric.buildActivity(GlideActivityGallery.class).setup().get();
        laidOut(gallery).getChildAt(0).findViewById(R.id.imgThumb).performClick();
        Intent opened = shadowOf(gallery).getNextStartedActivity();

        // Started with the exact intent the gallery fired, so it carries the Camera bucket extra.
        Activity folder = Robolectric.buildActivity(GlideActivityFolder.class, opened).setup().get();
        RecyclerView images = laidOut(folder);
        // the row whose file is gone from disk is not listed, nor another folder's image
        assertEquals(2, images.getChildCount());
        // Child 1 is b.jpg, the row saved as picked, as the URI assertion below requires.
        images.getChildAt(1).findViewById(R.id.imgThumb).performClick();

        // Built from the external images path and the row id.
        Uri expected = Uri.parse("content://media/external/images/media/" + picked);
        assertTrue(folder.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(folder).getResultCode());
        assertEquals(expected, shadowOf(folder).getResultIntent().getData());

        // the gallery hands the pick on to its caller and closes
        shadowOf(gallery).receiveResult(opened, Activity.RESULT_OK, shadowOf(folder).getResultIntent());
        assertTrue(gallery.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(gallery).getResultCode());
        assertEquals(expected, shadowOf(gallery).getResultIntent().getData());
    }

    @Test
    public void emptyFolderShowsItsDialogAndCancels() {
        addImage("Camera", "a.jpg", 1);
        // No row has the bucket Holidays, so the folder has nothing to list.
        Intent intent = new Intent(app, GlideActivityFolder.class).putExtra("bucket", "Holidays");

        Activity folder = Robolectric.buildActivity(GlideActivityFolder.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        TextView message = dialog.findViewById(android.R.id.message);
        assertEquals(app.getString(R.string.new_no_gallery_folder), message.getText().toString());
        ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(folder.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(folder).getResultCode());
    }

    /**
     * Writes an 8 x 8 solid JPEG to DCIM/bucket/name, creating the bucket directory, then inserts
     * a matching row and returns its id, or -1 if SQLite rejects the insert. A write failure is
     * rethrown as AssertionError so the test fails at once.
     */
    private long addImage(String bucket, String name, long dateAdded) {
        File file = new File(root, bucket + "/" + name);
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF3366CC);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATA, file.getPath());
        values.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, bucket);
        values.put(MediaStore.Images.Media.DATE_ADDED, dateAdded);
        return media.insert("images", null, values);
    }

    /**
     * Idles the main looper so pending loads and adapter updates land, then measures and lays out
     * the RecyclerView at 1080 x 4000 px by hand. RecyclerView creates its child views during
     * layout, and the tall height leaves room for every row these tests add.
     */
    private static RecyclerView laidOut(Activity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list;
    }

    /** The device's media database: the images table the gallery queries, and the files behind it. */
    public static class MediaProvider extends ContentProvider {
        /**
         * Opened in onCreate and read by the test's setUp through the built provider.
         */
        SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            // SQLiteDatabase.create(null) gives an in-memory database, so each provider starts
            // empty.
            db = SQLiteDatabase.create(null);
            // The column names match MediaStore's DATA, BUCKET_DISPLAY_NAME and DATE_ADDED
            // constants, so ContentValues built with those keys fill these columns.
            db.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT,"
                    + " bucket_display_name TEXT, date_added INTEGER)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Every URI reads the images table; the caller's projection, selection and sort order
            // pass straight through.
            return db.query("images", projection, selection, args, null, null, sortOrder);
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // Takes the URI's last path segment as the _id, then opens that row's file read-only.
            // An unknown id gives FileNotFoundException, and the cursor is closed in every case.
            Cursor row = db.query("images", new String[] {"_data"}, "_id = ?",
                    new String[] {uri.getLastPathSegment()}, null, null, null);
            try {
                if (!row.moveToFirst()) {
                    throw new FileNotFoundException(uri.toString());
                }
                return ParcelFileDescriptor.open(new File(row.getString(0)), ParcelFileDescriptor.MODE_READ_ONLY);
            } finally {
                row.close();
            }
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Writes through the provider are unsupported; the tests insert into db directly.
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
