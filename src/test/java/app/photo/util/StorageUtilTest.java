/*
 * Checks StorageUtil's saved text styles and installed fonts against the app's storage under
 * Robolectric. Two saved styles load back newest first, with palette, font name and flags intact.
 * containsStyle matches on colours, stroke, flags, font and palette but not on text or size, and
 * deleteStyle removes a style given a loaded copy. A separate test creates a font file in
 * FontHistoryStore's directory and expects deleteFont to report true once and false once the file
 * is gone.
 */
package app.photo.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.graphics.Color;

import br.com.jalsavex.photo.text.TEXT_STYLE;
import br.com.jalsavex.photo.text.uiview.ColorPallete;
import br.com.jalsavex.photo.text.viewmodel.TextLayerState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StorageUtilTest {

    /**
     * Every field but text colour, text and size is fixed here, so two states built by this helper
     * differ only in those three unless a test changes more afterwards.
     */
    private static TextLayerState style(int textColor, String text, float size) {
        TextLayerState state = new TextLayerState();
        state.setTextStyle(TEXT_STYLE.NORMAL);
        state.setText(text);
        state.setTextSize(size);
        state.setTextColor(textColor);
        state.setStrokeColor(Color.BLACK);
        state.setStrokeWidth(2);
        state.setBold(true);
        // No Typeface object is given, only a font name; the tests expect that name to be stored
        // and to take part in matching.
        state.setTypeface(null, "Roboto (Default)");
        return state;
    }

    @Test
    public void savedStyleIsListedFoundAndDeleted() {
        Context context = RuntimeEnvironment.getApplication();
        TextLayerState saved = style(Color.RED, "abc ABC", 23);
        ColorPallete pallete = new ColorPallete();
        pallete.addColor(Color.RED);
        pallete.addColor(Color.BLUE);
        saved.setColorPallete(pallete);
        StorageUtil.saveStyle(context, saved);
        StorageUtil.saveStyle(context, style(Color.GREEN, "abc ABC", 23));

        List<TextLayerState> styles = StorageUtil.loadStyles(context);
        // Both saves are kept even though they share the same text and size.
        assertEquals(2, styles.size());
        // newest first; the older one keeps its palette, font name and flags
        assertEquals(Color.GREEN, styles.get(0).getTextColor());
        TextLayerState loaded = styles.get(1);
        assertEquals(pallete, loaded.getColorPallete());
        assertEquals("Roboto (Default)", loaded.getFontSourceName());
        assertTrue(loaded.isBold());

        // same colours, stroke, flags, font and palette: found, whatever the text and size
        TextLayerState same = style(Color.RED, "other", 40);
        same.setColorPallete(pallete);
        assertTrue(StorageUtil.containsStyle(context, same));
        TextLayerState otherFont = style(Color.RED, "abc ABC", 23);
        otherFont.setColorPallete(pallete);
        otherFont.setTypeface(null, "Serif.ttf");
        assertFalse(StorageUtil.containsStyle(context, otherFont));
        TextLayerState banded = style(Color.RED, "abc ABC", 23);
        banded.setColorPallete(pallete);
        banded.setDefaultBackgroundColor(false);
        assertFalse(StorageUtil.containsStyle(context, banded));
        // This is the saved style without its palette, so the palette counts in the match.
        assertFalse(StorageUtil.containsStyle(context, style(Color.RED, "abc ABC", 23)));

        // Deletes through the loaded copy rather than through the object that was saved.
        StorageUtil.deleteStyle(context, loaded);
        styles = StorageUtil.loadStyles(context);
        assertEquals(1, styles.size());
        assertEquals(Color.GREEN, styles.get(0).getTextColor());
        assertFalse(StorageUtil.containsStyle(context, same));
    }

    @Test
    public void installedFontFileIsDeletedOnce() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File font = new File(FontHistoryStore.getFontsDirectory(context), "Mine.ttf");
        // createNewFile returns true only if the file did not already exist, so the test starts
        // from a file it created itself.
        assertTrue(font.createNewFile());

        assertTrue(StorageUtil.deleteFont(context, "Mine.ttf"));
        assertFalse(font.exists());
        assertFalse(StorageUtil.deleteFont(context, "Mine.ttf"));
    }
}
