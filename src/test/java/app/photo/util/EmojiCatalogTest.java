package app.photo.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import br.com.jalsavex.photo.text.uiview.Emoji;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EmojiCatalogTest {

    /**
     * The picker titles each tab with its page's first emoji, so no page may be empty; faces come
     * first. TextUtil tests two-char windows, which must match whole emojis only.
     */
    @Test
    public void pagesStartWithFacesAndSequencesAreWholeEmojis() {
        Context context = RuntimeEnvironment.getApplication();

        List<List<Emoji>> pages = EmojiCatalog.getEmojiCategories(context);

        assertTrue(pages.size() > 1);
        for (List<Emoji> page : pages) {
            assertFalse(page.isEmpty());
        }
        int first = pages.get(0).get(0).code;
        assertTrue(first >= 0x1F600 && first <= 0x1F64F);
        assertTrue(EmojiCatalog.isEmojiSequence(context, "\uD83D\uDE00"));
        assertFalse(EmojiCatalog.isEmojiSequence(context, "ab"));
        assertFalse(EmojiCatalog.isEmojiSequence(context, "\uD83D"));
    }
}
