package br.com.jalsavex.photo.text.fonts.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import app.photo.util.FontHistoryStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

/**
 * Font files the user picks (FragmentRemoteFontList's import button) through FontUtils.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FontImportTest {

    /**
     * A picker's provider: content://picked/{name} names the file, with the MIME type the picker
     * would give; its bytes (PTSerif's) come from the input stream registered in pick().
     */
    public static class PickedFiles extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Only DISPLAY_NAME is returned, whatever projection is asked for.
            MatrixCursor cursor = new MatrixCursor(new String[]{OpenableColumns.DISPLAY_NAME});
            // a name starting with "_" stands for a provider that gives none
            if (!uri.getLastPathSegment().startsWith("_")) {
                cursor.addRow(new Object[]{uri.getLastPathSegment()});
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // The type comes from the name alone: "Mine-4.0.ttf" gives font/ttf, and "notes.txt"
            // gives text/plain.
            return uri.getLastPathSegment().endsWith(".ttf") ? "font/ttf" : "text/plain";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private Application context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // Registered again for each test, so every test's resolver knows the "picked" authority.
        Robolectric.setupContentProvider(PickedFiles.class, "picked");
    }

    /**
     * Also used by FontPickerTest, which picks through the import button.
     */
    public static Uri pick(Context context, String name) {
        // Encoding turns the space in "My Font.ttf" into %20; getLastPathSegment decodes it back
        // for the display name.
        Uri uri = Uri.parse("content://picked/" + Uri.encode(name));
        // The supplier opens a new stream on each call, so each read starts at the first byte.
        shadowOf(context.getContentResolver()).registerInputStreamSupplier(uri, () -> {
            try {
                return new FileInputStream("src/main/assets/fonts/PTSerif.ttf");
            } catch (IOException e) {
                // Supplier cannot throw a checked exception, so the IOException is rethrown
                // unchecked.
                throw new UncheckedIOException(e);
            }
        });
        return uri;
    }

    @Test
    public void aPickedFontLandsInTheFontDirectory() throws Throwable {
        File font = FontUtils.extractFromUri(context, pick(context, "My Font.ttf"));

        assertEquals(new File(FontHistoryStore.getFontsDirectory(context), "My Font.ttf"), font);
        assertArrayEquals(Files.readAllBytes(Paths.get("src/main/assets/fonts/PTSerif.ttf")), Files.readAllBytes(font.toPath()));
        // The copy is recorded as the only font in the history store.
        assertEquals(Arrays.asList("My Font.ttf"), FontHistoryStore.getFonts(context));
    }

    @Test
    public void aPickedFontWithNoNameIsNamedByItsType() throws Throwable {
        // "_.ttf" gives no display name, so the file is named from digits plus the extension for
        // its font/ttf type.
        File font = FontUtils.extractFromUri(context, pick(context, "_.ttf"));

        assertTrue(font.getName().matches("[0-9]+\\.ttf"));
        assertEquals(Arrays.asList(font.getName()), FontHistoryStore.getFonts(context));
    }

    @Test
    public void aFileThatIsNoFontIsRefused() throws Throwable {
        // A text/plain file yields null and records nothing.
        assertNull(FontUtils.extractFromUri(context, pick(context, "notes.txt")));
        assertEquals(0, FontHistoryStore.getFonts(context).size());
    }
}
