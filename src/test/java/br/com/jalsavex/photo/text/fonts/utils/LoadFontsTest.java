/*
 * Robolectric tests of how LoadFonts builds its font lists. The lists draw on font files in
 * FontHistoryStore's fonts directory, described by a fonts.json index, plus a "Roboto (Default)"
 * entry and the bundled asset fonts, filtered by language subset. Each list arrives asynchronously
 * as a ProcessState in LiveData, so awaitFonts drains the main looper and polls until a Success
 * value appears. The TextLayerState's typeface name decides which entry is marked selected.
 * FontPersistence and FontHistoryStore supply the favourite, downloaded and recent marks that the
 * later tests check.
 */
package br.com.jalsavex.photo.text.fonts.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import androidx.lifecycle.LiveData;

import br.com.jalsavex.photo.text.fonts.data.FontPages;
import br.com.jalsavex.photo.text.fonts.data.Language;
import br.com.jalsavex.photo.text.fonts.data.LocalFont;
import br.com.jalsavex.photo.text.fonts.remote.AppExecutors;
import br.com.jalsavex.photo.text.fonts.states.ProcessState;
import br.com.jalsavex.photo.text.viewmodel.TextLayerState;

import app.photo.util.FontHistoryStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LoadFontsTest {

    private Application context;
    /**
     * Its typeface name, set with setTypeface, marks one listed font as selected; when it is left
     * unset, the default entry is selected instead.
     */
    private TextLayerState state;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        FontCacheHelper.initialize(context);
        state = new TextLayerState();
    }

    /**
     * Polls for at most 10000 ms, sleeping 20 ms between rounds so the background load can
     * progress, and returns the fonts of the first Success value it sees. On timeout, fail throws
     * an AssertionError carrying the last value, so the final return null is never reached.
     */
    static List<LocalFont> awaitFonts(LiveData<ProcessState> liveData) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            // Robolectric's main looper runs queued tasks only when idled, so values posted to the
            // LiveData from another thread become visible only after this.
            shadowOf(Looper.getMainLooper()).idle();
            if (liveData.getValue() instanceof ProcessState.Success) {
                return liveData.getValue().getLocalFonts();
            }
            Thread.sleep(20);
        }
        fail("no list after 10 s: " + liveData.getValue());
        return null;
    }

    private static List<String> names(List<LocalFont> fonts) {
        List<String> names = new ArrayList<>();
        for (LocalFont font : fonts) {
            names.add(font.getName());
        }
        return names;
    }

    /**
     * Copies the bundled PTSerif.ttf into the fonts directory under the given file name and
     * replaces fonts.json with the given text. Files.copy throws if that name already exists, so
     * each name can be installed only once per test.
     */
    private void install(String name, String json) throws Exception {
        File directory = FontHistoryStore.getFontsDirectory(context);
        Files.copy(Paths.get("src/main/assets/fonts/PTSerif.ttf"), new File(directory, name).toPath());
        Files.write(new File(directory, "fonts.json").toPath(), json.getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void languageListJoinsInstalledAndBundledFontsOfThatSubsetAndMarksTheSelectedOne() throws Exception {
        File directory = FontHistoryStore.getFontsDirectory(context);
        // Latiny is a copy of OpenSans written without install, so the install call that follows
        // writes the fonts.json listing both files.
        Files.copy(Paths.get("src/main/assets/fonts/OpenSans.ttf"), new File(directory, "Latiny.ttf").toPath());
        install("Greeky.ttf", "[{\"name\":\"Greeky.ttf\",\"language\":[\"greek\",\"greek-ext\"],\"external\":true,\"path\":\""
                + new File(directory, "Greeky.ttf").getAbsolutePath() + "\"},"
                + "{\"name\":\"Latiny.ttf\",\"language\":[\"latin\"],\"external\":true,\"path\":\""
                + new File(directory, "Latiny.ttf").getAbsolutePath() + "\"}]");
        state.setTypeface(null, "Greeky.ttf");

        // The installed font comes ahead of the default and bundled entries.
        List<LocalFont> fonts = awaitFonts(new LoadFonts(context, state).getListState(FontPages.Fonts, Language.GREEK));

        // PTSerif is bundled for latin and cyrillic only, Latiny is installed for latin only
        assertEquals(Arrays.asList("Greeky.ttf", "Roboto (Default)", "OpenSans.ttf"), names(fonts));
        assertTrue(fonts.get(0).isSelected());
        assertFalse(fonts.get(1).isSelected() || fonts.get(2).isSelected());
        assertTrue(new FontPersistence(context).isDownloaded(fonts.get(0)));
    }

    @Test
    public void withNoFontChosenTheDefaultIsSelectedAndAFontJsonOutOfStepIsRebuilt() throws Exception {
        // fonts.json lists no font while one file is there: the list is rebuilt, tagged "all"
        // (an upper-case extension counts too)
        install("Serif Two.OTF", "[]");

        List<LocalFont> fonts = awaitFonts(new LoadFonts(context, state).getListState(FontPages.Fonts, Language.ALL));

        // Once the index is rebuilt, the installed file is part of the all-languages list, ahead
        // of the default and both bundled fonts.
        assertEquals(Arrays.asList("Serif Two.OTF", "Roboto (Default)", "OpenSans.ttf", "PTSerif.ttf"), names(fonts));
        // With no typeface set on state, the default entry at index 1 is the selected one.
        assertTrue(fonts.get(1).isSelected());
        assertFalse(fonts.get(0).isSelected());
        // and so is one cut short
        Files.write(new File(FontHistoryStore.getFontsDirectory(context), "fonts.json").toPath(), "[{\"name\":".getBytes(StandardCharsets.UTF_8));
        // A fresh LoadFonts over the truncated fonts.json must yield exactly the same names in the
        // same order.
        assertEquals(names(fonts), names(awaitFonts(new LoadFonts(context, state).getListState(FontPages.Fonts, Language.ALL))));
    }

    @Test
    public void aListAskedForEarlierAndFinishingLaterDoesNotReplaceTheNewerOne() throws Exception {
        LoadFonts loadFonts = new LoadFonts(context, state);
        LiveData<ProcessState> list;
        // the typeface cache's lock holds the first load back, the arabic list needs no typeface
        synchronized (FontCache.getInstance(context)) {
            loadFonts.getListState(FontPages.Fonts, Language.ALL);
            // This is requested second on the same LoadFonts, and the assertion below shows it
            // finishes, empty, while the first load is still held.
            list = loadFonts.getListState(FontPages.Fonts, Language.ARABIC);
            assertTrue(awaitFonts(list).isEmpty());
        }
        // After the lock is released, waits until no task is running on the networkIO pool, so any
        // load still running there has ended; the cast relies on networkIO being a
        // ThreadPoolExecutor.
        while (((ThreadPoolExecutor) AppExecutors.getInstance().networkIO()).getActiveCount() > 0) {
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        // The later request's LiveData still holds its empty arabic result, not the all-languages
        // list that finished last.
        assertTrue(list.getValue().getLocalFonts().isEmpty());
    }

    @Test
    public void aChosenFontComesFirstInTheRecents() {
        FontHistoryStore.addFont(context, "PTSerif.ttf");
        FontHistoryStore.addFont(context, "OpenSans.ttf");
        // Adding PTSerif again moves it to the front instead of listing it twice, so three
        // additions give two recents.
        FontHistoryStore.addFont(context, "PTSerif.ttf");
        state.setTypeface(null, "OpenSans.ttf");

        List<LocalFont> recents = FontUtils.toLocalFontList(context, state, FontHistoryStore.getRecentFonts(context));

        assertEquals(Arrays.asList("PTSerif.ttf", "OpenSans.ttf"), names(recents));
        // Selection follows the state's typeface, not the font's position in the recents.
        assertTrue(recents.get(1).isSelected());
    }

    @Test
    public void aFavouriteIsListedOnTheFavouritesPageUntilUnmarked() throws Exception {
        FontPersistence persistence = new FontPersistence(context);
        List<LocalFont> fonts = awaitFonts(new LoadFonts(context, state).getListState(FontPages.Fonts, Language.LATIN));
        // Looked up by name; the same index is reused below on a fresh latin list, which relies on
        // both loads giving the same order.
        LocalFont serif = fonts.get(names(fonts).indexOf("PTSerif.ttf"));

        persistence.favoriteFont(serif);
        // whole names only
        assertFalse(persistence.isFavorite(new LocalFont(null, "Serif.ttf")));
        List<LocalFont> favourites = awaitFonts(new LoadFonts(context, state).getFavoriteStateList());
        assertEquals(Arrays.asList("PTSerif.ttf"), names(favourites));
        assertTrue(favourites.get(0).isFavorite());
        assertTrue(awaitFonts(new LoadFonts(context, state).getListState(FontPages.Fonts, Language.LATIN))
                .get(names(fonts).indexOf("PTSerif.ttf")).isFavorite());

        persistence.removeFavorite(serif);
        // Once the favourite is removed, the favourites list still arrives as a Success, just
        // empty.
        assertTrue(awaitFonts(new LoadFonts(context, state).getFavoriteStateList()).isEmpty());
    }
}
