/*
 * Runs FontViewModel against the local font server: the catalogue filtered by language, error
 * states, downloads into the fonts directory, and the local Fonts list those downloads join. Each
 * test rewrites a catalogue of two DejaVu families whose file is PTSerif. The await helper polls a
 * LiveData, idling the main looper every 20 ms for up to ten seconds until a value passes a
 * predicate. fetch uses it to skip the shared call state's earlier value and any Loading state,
 * and localNames waits for a local list to load.
 */
package br.com.jalsavex.photo.text.fonts.remote;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import androidx.lifecycle.LiveData;

import br.com.jalsavex.photo.text.fonts.data.FontPages;
import br.com.jalsavex.photo.text.fonts.data.Fontsource;
import br.com.jalsavex.photo.text.fonts.data.Language;
import br.com.jalsavex.photo.text.fonts.data.LocalFont;
import br.com.jalsavex.photo.text.fonts.states.CallState;
import br.com.jalsavex.photo.text.fonts.states.ProcessState;
import br.com.jalsavex.photo.text.fonts.utils.FontCacheHelper;
import br.com.jalsavex.photo.text.fonts.utils.FontPersistence;
import br.com.jalsavex.photo.text.fonts.utils.FontUtils;
import br.com.jalsavex.photo.text.fonts.utils.LoadFonts;
import br.com.jalsavex.photo.text.viewmodel.FontViewModel;
import br.com.jalsavex.photo.text.viewmodel.TextLayerState;

import app.photo.util.FontHistoryStore;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.function.Predicate;

/**
 * The remote catalogue and downloads, against the stand-in font server on loopback.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FontsourceRemoteTest {

    /**
     * Served as each family's file, and compared byte for byte with the downloaded copy.
     */
    private static final File SERIF = new File("src/main/assets/fonts/PTSerif.ttf").getAbsoluteFile();
    @ClassRule
    public static final FontServerRule SERVER = new FontServerRule();

    private Application context;
    private FontViewModel viewModel;

    @Before
    public void setUp() throws Exception {
        // Only the sans has greek and only the serif has cyrillic; both have latin. So Cyrillic
        // yields the serif, Thai yields nothing and Latin yields both, sans first.
        SERVER.writeCatalogue("[{\"id\":\"dejavu-sans\",\"family\":\"DejaVu Sans\",\"subsets\":[\"greek\",\"greek-ext\",\"latin\",\"latin-ext\"],"
                + "\"weights\":[400],\"styles\":[\"normal\"],\"category\":\"sans-serif\",\"file\":\"" + SERIF + "\"},"
                + "{\"id\":\"dejavu-serif\",\"family\":\"DejaVu Serif\",\"subsets\":[\"cyrillic\",\"cyrillic-ext\",\"latin\",\"latin-ext\"],"
                + "\"weights\":[400],\"styles\":[\"normal\"],\"category\":\"serif\",\"file\":\"" + SERIF + "\"}]");
        context = RuntimeEnvironment.getApplication();
        FontCacheHelper.initialize(context);
        viewModel = new FontViewModel();
    }

    private static <T> T await(LiveData<T> liveData, Predicate<T> done) throws InterruptedException {
        // Deadline: ten seconds from now, in milliseconds.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            // Idling runs main-thread posts, such as LiveData values set from the network threads,
            // before the value is read.
            shadowOf(Looper.getMainLooper()).idle();
            T value = liveData.getValue();
            // A null value means nothing has been set yet, so polling continues.
            if (value != null && done.test(value)) {
                return value;
            }
            // Sleeping gives the background fetch or download time to progress between polls.
            Thread.sleep(20);
        }
        fail("nothing after 10 s: " + liveData.getValue());
        // Never reached, because fail throws an AssertionError; the return only satisfies the
        // compiler.
        return null;
    }

    private CallState fetch(Language language) throws InterruptedException {
        // The state LiveData is shared by all fetches and keeps the last result. A Thai fetch
        // after a Cyrillic one must therefore wait for an object other than that earlier Success,
        // which the identity check demands.
        CallState before = FontsourceApiClient.getInstance().getCallState().getValue();
        return await(viewModel.getFontsource(language), s -> s != before && !(s instanceof CallState.Loading));
    }

    private List<String> localNames(Language language) throws InterruptedException {
        // A fresh LoadFonts and layer state build the Fonts page's list for the language, as the
        // picker would.
        LiveData<ProcessState> list = new LoadFonts(context, new TextLayerState()).getListState(FontPages.Fonts, language);
        List<String> names = new ArrayList<>();
        // Only Success carries the local fonts, so Loading and other states are waited out.
        for (LocalFont font : await(list, s -> s instanceof ProcessState.Success).getLocalFonts()) {
            names.add(font.getName());
        }
        return names;
    }

    @Test
    public void theRemoteListHoldsTheFontsOfTheLanguage() throws Exception {
        CallState state = fetch(Language.CYRILLIC);

        assertTrue(state instanceof CallState.Success);
        assertEquals(1, state.getFontsourceList().size());
        assertEquals("DejaVu Serif", state.getFontsourceList().get(0).getFamily());
        assertTrue(((CallState.Success) fetch(Language.THAI)).getFontsourceList().isEmpty());
        // the fetches' ten-second timeouts, run now: no fetch is still running
        for (Runnable timeout : ((ScheduledThreadPoolExecutor) AppExecutors.getInstance().networkIO()).getQueue()) {
            timeout.run();
        }
        shadowOf(Looper.getMainLooper()).idle();
        // After both fetches have ended, running their timeouts leaves the timed-out flag false.
        assertFalse(FontsourceApiClient.getInstance().isFontRequestTimedOut().getValue());
    }

    @Test
    public void aServerErrorGivesAnErrorState() throws Exception {
        SERVER.writeCatalogue("not json");

        CallState state = fetch(Language.LATIN);

        assertTrue(state instanceof CallState.Error);
        assertTrue(state.getMessageError().contains("catalogue"));
    }

    @Test
    public void aDownloadedFontIsInstalledListedAndCanBeDeletedAgain() throws Exception {
        // the font list is loaded before the download, as the picker does
        assertFalse(localNames(Language.LATIN).contains("DejaVuSerif.ttf"));
        // The serif is the only Cyrillic entry.
        Fontsource serif = ((CallState.Success) fetch(Language.CYRILLIC)).getFontsourceList().get(0);

        // downloadFont returns that download's own LiveData; the wait ends on the first state
        // other than Loading.
        ProcessState done = await(viewModel.downloadFont(context, serif, Language.CYRILLIC),
                s -> !(s instanceof ProcessState.Loading));
        // The error message is the assertion's text, so a failed download shows why.
        assertTrue(String.valueOf(done.getErrorMessage()), done instanceof ProcessState.Success);
        // what the remote list's row does with the success
        FontPersistence persistence = new FontPersistence(context);
        persistence.saveDownload(serif, done.getDownloadedFont());

        // Saved as the family name without its space, in the fonts directory.
        File file = new File(FontHistoryStore.getFontsDirectory(context), "DejaVuSerif.ttf");
        assertEquals(file, done.getDownloadedFont());
        assertArrayEquals(Files.readAllBytes(SERIF.toPath()), Files.readAllBytes(file.toPath()));
        // fonts.json, next to the file, records it by name.
        assertTrue(new String(Files.readAllBytes(new File(file.getParentFile(), "fonts.json").toPath()), StandardCharsets.UTF_8)
                .contains("\"name\": \"DejaVuSerif.ttf\""));
        assertTrue(persistence.isDownloaded(serif));
        // Listed under Cyrillic; Greek, which the serif's subsets lack, does not list it.
        assertTrue(localNames(Language.CYRILLIC).contains("DejaVuSerif.ttf"));
        assertFalse(localNames(Language.GREEK).contains("DejaVuSerif.ttf"));

        // what the local list's delete button does
        LocalFont installed = new LocalFont(null, "DejaVuSerif.ttf");
        // The record is removed first and then the file, as the delete button does; deleteFont
        // reports true once the file is gone.
        persistence.removeFont(installed);
        assertTrue(FontUtils.deleteFont(context, installed));
        assertFalse(file.exists());
        assertFalse(persistence.isDownloaded(serif));
        assertFalse(localNames(Language.ALL).contains("DejaVuSerif.ttf"));
    }

    @Test
    public void aFileTheServerLacksIsAnErrorAndWritesNothing() throws Exception {
        // The local list is loaded before any download, as the picker does.
        localNames(Language.LATIN);
        List<Fontsource> fonts = ((CallState.Success) fetch(Language.LATIN)).getFontsourceList();
        // an earlier download keeps its own state
        LiveData<ProcessState> serif = viewModel.downloadFont(context, fonts.get(1), Language.CYRILLIC);
        await(serif, s -> s instanceof ProcessState.Success);

        // the sans has no thai file
        ProcessState done = await(viewModel.downloadFont(context, fonts.get(0), Language.THAI),
                s -> !(s instanceof ProcessState.Loading));

        // The sans lacks the Thai file, so this download ends in Error, while the serif's LiveData
        // still holds its Success.
        assertTrue(done instanceof ProcessState.Error);
        assertTrue(serif.getValue() instanceof ProcessState.Success);
        // The failed download leaves no file behind.
        assertFalse(new File(FontHistoryStore.getFontsDirectory(context), "DejaVuSans.ttf").exists());
    }
}
