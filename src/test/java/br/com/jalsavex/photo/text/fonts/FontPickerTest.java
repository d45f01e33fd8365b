/*
 * Drives the font picker sheet from the editor's bottom menu through Robolectric, checking its
 * Recents, Fonts, Favorites and More pages against a local font server. setUp gives each test a
 * fresh two-family catalogue, an editor on a generated photo, a text layer reading "Hello" and an
 * open picker whose Fonts page has loaded. The helpers find the sheet by its tag and the pager's
 * pages by their fragment tags. They read rows from the adapter's submitted list, and idle the
 * main looper after each click or scroll so posted work runs before the asserts. The tests then
 * click views and check the layer's font, files in the fonts directory and which message or error
 * views are shown.
 */
package br.com.jalsavex.photo.text.fonts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static br.com.jalsavex.photo.text.EditorTestSupport.addText;
import static br.com.jalsavex.photo.text.EditorTestSupport.bottomMenu;
import static br.com.jalsavex.photo.text.EditorTestSupport.start;
import static br.com.jalsavex.photo.text.EditorTestSupport.waitUntil;
import static br.com.jalsavex.photo.text.EditorTestSupport.withData;
import static br.com.jalsavex.photo.text.EditorTestSupport.writePhoto;
import static br.com.jalsavex.photo.text.EditorTestSupport.render;

import android.app.Activity;
import android.app.Application;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.arch.core.internal.SafeIterableMap;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import br.com.jalsavex.photo.text.EditionActivity;
import br.com.jalsavex.photo.text.R;
import br.com.jalsavex.photo.text.fonts.data.Fontsource;
import br.com.jalsavex.photo.text.fonts.data.Language;
import br.com.jalsavex.photo.text.fonts.data.LocalFont;
import br.com.jalsavex.photo.text.fonts.list.FontListAdapter;
import br.com.jalsavex.photo.text.fonts.list.RemoteFontListAdapter;
import br.com.jalsavex.photo.text.fonts.remote.FontServerRule;
import br.com.jalsavex.photo.text.fonts.remote.FontsourceApiClient;
import br.com.jalsavex.photo.text.fonts.states.CallState;
import br.com.jalsavex.photo.text.fonts.utils.FontImportTest;
import br.com.jalsavex.photo.text.fonts.utils.FontPersistence;
import br.com.jalsavex.photo.text.fonts.utils.FontUtils;
import br.com.jalsavex.photo.text.viewmodel.TextLayerState;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.chip.ChipGroup;
import com.google.android.material.tabs.TabLayout;

import app.photo.util.FontHistoryStore;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The font picker as the text options' font button opens it, on a text layer over a photo.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FontPickerTest {

    /**
     * Tab and pager positions of the four pages; page(), rows() and selectTab() use them as
     * indices, and chip() uses MORE to choose the More page's chip group.
     */
    private static final int RECENTS = 0, FONTS = 1, FAVORITES = 2, MORE = 3;
    /**
     * Every catalogue entry in this class points its file field at this absolute path.
     */
    private static final String SERIF = new File("src/main/assets/fonts/PTSerif.ttf").getAbsolutePath();
    /**
     * A class rule starts one server for all tests and sets fontsource.base.url to its address
     * before the first test runs.
     */
    @ClassRule
    public static final FontServerRule SERVER = new FontServerRule();

    private Application app;
    private EditionActivity activity;
    private TextLayerState layer;

    @Before
    public void setUp() throws Exception {
        // Written before the activity starts, on every test. Only Naskh Sans has the arabic subset
        // and only Cyr Serif has cyrillic; both have latin, so an unfiltered More page lists two
        // families and an Arabic one lists only Naskh Sans.
        SERVER.writeCatalogue("[{\"id\":\"naskh-sans\",\"family\":\"Naskh Sans\",\"subsets\":[\"arabic\",\"latin\"],\"file\":\"" + SERIF + "\"},"
                + "{\"id\":\"cyr-serif\",\"family\":\"Cyr Serif\",\"subsets\":[\"cyrillic\",\"latin\"],\"file\":\"" + SERIF + "\"}]");
        app = RuntimeEnvironment.getApplication();
        // The editor opens on a 240x180 blue photo written into the app's storage.
        activity = start(withData(app, writePhoto(app, Color.BLUE, 240, 180))).get();
        addText(activity, R.id.txtSimple, "Hello");
        // Later asserts read the chosen font's name and typeface back from this state.
        layer = activity.getEditionView().getItems().get(0).toTextState();
        // Every test starts with the picker open and its Fonts page loaded.
        openPicker();
    }

    private void openPicker() {
        bottomMenu(activity).getView().findViewById(R.id.buttonFontStyle).performClick();
        // The Fonts page is ready when it has rows or shows its message container, which is what
        // an empty filtered list shows. The null check must come first, because findViewById is
        // called on the page.
        waitUntil("the Fonts page", () -> rows(FONTS).size() > 0
                || page(FONTS) != null && page(FONTS).findViewById(R.id.message_container).isShown());
    }

    private ModalBottomFonts sheet() {
        // Looked up by tag on each call, so a sheet opened again by openPicker() is found rather
        // than a dismissed one.
        return (ModalBottomFonts) activity.getSupportFragmentManager().findFragmentByTag(ModalBottomFonts.TAG);
    }

    private void selectTab(int position) {
        ((TabLayout) sheet().getView().findViewById(R.id.tab_layout)).getTabAt(position).select();
        // Idling lets the pager switch and create the page before the caller looks for it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The page the sheet's pager shows at that position (FragmentStateAdapter tags it "f" + id).
     */
    private View page(int position) {
        // The default item id of a FragmentStateAdapter is the position, so "f1" is the Fonts
        // page. The result is null until the pager has created that page.
        Fragment page = activity.getSupportFragmentManager().findFragmentByTag("f" + position);
        return page == null ? null : page.getView();
    }

    private RecyclerView list(int position) {
        // Every page names its list rv_fonts, so the search is scoped to that page's view.
        return page(position).findViewById(R.id.rv_fonts);
    }

    /**
     * Font names in a local list.
     */
    private List<String> rows(int position) {
        // An empty list is returned when the page does not exist yet. This lets waitUntil poll the
        // page before the pager has made it.
        List<String> names = new ArrayList<>();
        if (page(position) != null) {
            // Reads the submitted list rather than the laid-out rows, so fonts scrolled out of
            // view are counted too. The cast limits this helper to local pages: the More page uses
            // RemoteFontListAdapter.
            for (LocalFont font : ((FontListAdapter) list(position).getAdapter()).getCurrentList()) {
                names.add(font.getName());
            }
        }
        return names;
    }

    private View row(int position, String name) {
        // The name must be in the list. indexOf returns -1 otherwise, and the view holder lookup
        // below then yields null.
        int index = rows(position).indexOf(name);
        list(position).scrollToPosition(index);
        // Without idling, the scroll is not laid out and findViewHolderForAdapterPosition can
        // return null for an off-screen row.
        shadowOf(Looper.getMainLooper()).idle();
        return list(position).findViewHolderForAdapterPosition(index).itemView;
    }

    private void chip(int position, Language language) {
        // The More page keeps its language chips in sortChipGroup and the local pages in
        // chip_group_fonts. The chip is chosen by the enum's ordinal, so chip order must match
        // Language's declaration order.
        ChipGroup chips = page(position).findViewById(position == MORE ? R.id.sortChipGroup : R.id.chip_group_fonts);
        // A click toggles the chip: clicking an already checked chip unchecks it, as the first
        // test relies on.
        chips.getChildAt(language.ordinal()).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    @Config(qualifiers = "el")
    public void opensOnFontsForTheLanguageChoosingSetsTheTypefaceAndRecentsAndChipsFilter() {
        // The pager opens at position 1 (Fonts), not at its first tab.
        assertEquals(FONTS, ((ViewPager2) sheet().getView().findViewById(R.id.view_page)).getCurrentItem());
        // the device language, Greek
        assertEquals(Arrays.asList("Roboto (Default)", "OpenSans.ttf"), rows(FONTS));

        // The layer is rendered before and after the choice to prove the new typeface changes the
        // drawn pixels, not just the stored name.
        Bitmap before = render(activity.getEditionView());
        row(FONTS, "OpenSans.ttf").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("OpenSans.ttf", layer.getFontSourceName());
        assertNotNull(layer.getTypeface());
        assertFalse("the text is drawn the same", before.sameAs(render(activity.getEditionView())));
        selectTab(RECENTS);
        waitUntil("the Recents page", () -> rows(RECENTS).size() > 0);
        // The chosen font becomes the only entry on Recents.
        assertEquals(Collections.singletonList("OpenSans.ttf"), rows(RECENTS));

        selectTab(FONTS);
        // The All chip shows the three bundled fonts in this order.
        chip(FONTS, Language.ALL);
        waitUntil("all fonts", () -> rows(FONTS).size() == 3);
        assertEquals(Arrays.asList("Roboto (Default)", "OpenSans.ttf", "PTSerif.ttf"), rows(FONTS));
        // No local font has an Arabic subset, so the list empties and the message container shows
        // in its place.
        chip(FONTS, Language.ARABIC);
        waitUntil("the empty list", () -> rows(FONTS).isEmpty());
        assertEquals(View.VISIBLE, page(FONTS).findViewById(R.id.message_container).getVisibility());
        // a second tap leaves no chip checked; a language the Favorites page's chips pick still shows
        chip(FONTS, Language.ARABIC);
        selectTab(FAVORITES);
        // Choosing All on the Favorites page brings back all three rows on the Fonts page, so the
        // language filter is shared between pages.
        chip(FAVORITES, Language.ALL);
        waitUntil("all fonts", () -> rows(FONTS).size() == 3);
        selectTab(FONTS);
    }

    @Test
    @Config(qualifiers = "zh-rTW")
    public void opensOnTheFilterOfATaiwaneseDevice() {
        // With a zh-rTW locale, the checked chip on first opening is Traditional Chinese.
        assertEquals(Language.CHINESE_TRADITIONAL, FontUtils.getLanguageByChip(page(FONTS).findViewById(R.id.chip_group_fonts)));
    }

    @Test
    public void theHeartMarksAndUnmarksAndTheFavoritesTabFollows() {
        // Each row's heart toggles that font's favourite mark.
        row(FONTS, "OpenSans.ttf").findViewById(R.id.btn_font_favorite).performClick();
        row(FONTS, "PTSerif.ttf").findViewById(R.id.btn_font_favorite).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        selectTab(FAVORITES);
        waitUntil("the Favorites page", () -> rows(FAVORITES).size() > 0);
        // Both marked fonts appear on Favorites, in the same order as on the Fonts page.
        assertEquals(Arrays.asList("OpenSans.ttf", "PTSerif.ttf"), rows(FAVORITES));
        // unmarked on the Favorites page itself
        row(FAVORITES, "OpenSans.ttf").findViewById(R.id.btn_font_favorite).performClick();
        // Waits on laid-out children rather than the submitted list, so the removed row is also
        // gone from the screen before rows() is compared.
        waitUntil("one favourite", () -> list(FAVORITES).getChildCount() == 1);
        assertEquals(Collections.singletonList("PTSerif.ttf"), rows(FAVORITES));

        selectTab(FONTS);
        waitUntil("the Fonts page", () -> rows(FONTS).size() > 0);
        View heart = row(FONTS, "PTSerif.ttf").findViewById(R.id.btn_font_favorite);
        // The heart on the Fonts page reflects a mark made on another page.
        assertTrue(((MaterialButton) heart).isChecked());
        heart.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        selectTab(FAVORITES);
        // Unmarking the last favourite leaves the page empty, with its message container shown.
        waitUntil("the empty Favorites page", () -> rows(FAVORITES).isEmpty());
        assertEquals(View.VISIBLE, page(FAVORITES).findViewById(R.id.message_container).getVisibility());
    }

    /**
     * The More page's adapter holds remote Fontsource entries, not LocalFont, so it cannot be read
     * through rows().
     */
    private RemoteFontListAdapter remote() {
        return (RemoteFontListAdapter) list(MORE).getAdapter();
    }

    @Test
    public void moreListsTheLanguagesRemoteFontsWhichDownloadUseAndDelete() {
        // Filtering to Arabic empties the local list, and its empty view offers btn_more_fonts,
        // which opens the More page for that language.
        chip(FONTS, Language.ARABIC);
        waitUntil("the empty list", () -> rows(FONTS).isEmpty());
        page(FONTS).findViewById(R.id.btn_more_fonts).performClick();
        // (the fetch's shared LiveData may first replay an earlier list)
        waitUntil("the arabic list", () -> page(MORE) != null && remote().getItemCount() == 1
                && remote().getCurrentList().get(0).getFamily().equals("Naskh Sans") && list(MORE).getChildCount() == 1);

        // The download button's text tracks the row's state: the download string before, the
        // use_font string once the file is saved.
        MaterialButton button = list(MORE).getChildAt(0).findViewById(R.id.btnDownload);
        button.performClick();
        // The file is named after the family with its space dropped: "Naskh Sans" becomes
        // "NaskhSans.ttf".
        File font = new File(FontHistoryStore.getFontsDirectory(activity), "NaskhSans.ttf");
        // The download runs off the main thread, so the test polls the button text.
        waitUntil("the download", () -> activity.getString(R.string.use_font).equals(button.getText().toString()));
        assertTrue(font.exists());
        // The same button, now reading use_font, applies the downloaded font to the layer.
        button.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("NaskhSans.ttf", layer.getFontSourceName());
        assertNotNull(layer.getTypeface());
        // a list of no page binds it too, with its delete button
        FontListAdapter noPage = new FontListAdapter(null, "Hello");
        noPage.submitList(Collections.singletonList(new LocalFont(null, "NaskhSans.ttf")));
        RecyclerView.ViewHolder holder = noPage.createViewHolder(new FrameLayout(activity), 0);
        ((RecyclerView.Adapter) noPage).bindViewHolder(holder, 0);
        assertEquals(View.VISIBLE, holder.itemView.findViewById(R.id.btn_font_delete).getVisibility());

        // the Fonts tab of the next opening lists it under that language, and can delete it
        openPicker();
        // Only the downloaded font is listed, so the Arabic filter is still in force after
        // reopening.
        assertEquals(Collections.singletonList("NaskhSans.ttf"), rows(FONTS));
        chip(FONTS, Language.ALL);
        // Four rows: the three bundled fonts plus the download.
        waitUntil("all fonts", () -> rows(FONTS).size() == 4);
        row(FONTS, "NaskhSans.ttf").findViewById(R.id.btn_font_delete).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The delete button removes the file as well as the row.
        assertFalse(font.exists());
        assertEquals(Arrays.asList("Roboto (Default)", "OpenSans.ttf", "PTSerif.ttf"), rows(FONTS));
        // the deleted font was the layer's: the default takes its place
        assertEquals("Roboto (Default)", layer.getFontSourceName());
    }

    @Test
    public void aDownloadIsSavedUnderItsFontWhenItsRowIsBoundToAnotherMeanwhile() {
        // With no chip clicked, More lists both families, Naskh Sans first and Cyr Serif second,
        // in catalogue order.
        selectTab(MORE);
        waitUntil("all remote fonts", () -> page(MORE) != null && remote().getItemCount() == 2 && list(MORE).getChildCount() == 2);
        Fontsource naskh = remote().getCurrentList().get(0), cyr = remote().getCurrentList().get(1);
        // The holder of row 0 (Naskh Sans) is rebound to position 1 (Cyr Serif) while its download
        // is still running, as recycling would do.
        RecyclerView.ViewHolder holder = list(MORE).findViewHolderForAdapterPosition(0);
        MaterialButton button = holder.itemView.findViewById(R.id.btnDownload);
        button.performClick();
        // scrolled away and back into view as the other font's row
        ((RecyclerView.Adapter) remote()).bindViewHolder(holder, 1);
        FontPersistence persistence = new FontPersistence(activity);
        // The finished download is recorded under Naskh Sans, the font it started for, not Cyr
        // Serif, the font the holder now shows.
        waitUntil("the download", () -> persistence.isDownloaded(naskh));
        assertFalse(persistence.isDownloaded(cyr));
        // The rebound button shows Cyr Serif's state, the download string, not the finished
        // download's use_font.
        assertEquals(activity.getString(R.string.download), button.getText().toString());
    }

    @Test
    public void aFailedFetchShowsTheErrorAndReloadFetchesAgain() throws Exception {
        // A catalogue that does not parse makes the fetch fail.
        SERVER.writeCatalogue("not json");
        // the fetches share one LiveData, which replays the last state of any earlier fetch
        LiveData<CallState> states = FontsourceApiClient.getInstance().getCallState();
        List<CallState> seen = new ArrayList<>();
        // If the shared state already holds a value, observeForever delivers it at once. Here
        // replayed is 1 and the wait needs a second entry; with no earlier value it is 0 and one
        // entry suffices.
        int replayed = states.getValue() == null ? 0 : 1;
        Observer<CallState> record = seen::add;
        states.observeForever(record);
        selectTab(MORE);
        waitUntil("the error view", () -> seen.size() > replayed && seen.get(seen.size() - 1) instanceof CallState.Error
                && page(MORE).findViewById(R.id.error_container).getVisibility() == View.VISIBLE);
        // While the error shows, the list container is hidden with INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, page(MORE).findViewById(R.id.list_container).getVisibility());
        // Counted before reload and compared after it, to prove reloading does not register the
        // page a second time.
        int observers = observers(states);

        // The new catalogue has only Cyr Serif, with only the cyrillic subset.
        SERVER.writeCatalogue("[{\"id\":\"cyr-serif\",\"family\":\"Cyr Serif\",\"subsets\":[\"cyrillic\"],\"file\":\"" + SERIF + "\"}]");
        page(MORE).findViewById(R.id.btnReload).performClick();
        waitUntil("the list", () -> remote().getItemCount() == 1
                && remote().getCurrentList().get(0).getFamily().equals("Cyr Serif"));
        assertEquals(View.GONE, page(MORE).findViewById(R.id.error_container).getVisibility());
        assertEquals(View.VISIBLE, list(MORE).getVisibility());
        // the page still observes the shared state once
        assertEquals(observers, observers(states));
        // Removed because the LiveData belongs to the singleton client and outlives this test.
        states.removeObserver(record);
    }

    /**
     * Reads the size of LiveData's private mObservers map by reflection. This depends on that
     * field keeping its name in androidx.lifecycle.
     */
    private static int observers(LiveData<?> liveData) throws Exception {
        Field field = LiveData.class.getDeclaredField("mObservers");
        field.setAccessible(true);
        return ((SafeIterableMap<?, ?>) field.get(liveData)).size();
    }

    @Test
    public void importedFontFilesAreInstalledAndListed() {
        Robolectric.setupContentProvider(FontImportTest.PickedFiles.class, "picked");
        Uri font = FontImportTest.pick(app, "Mine-4.0.ttf");
        Uri text = FontImportTest.pick(app, "notes.txt");
        selectTab(MORE);
        waitUntil("the More page", () -> page(MORE) != null);
        page(MORE).findViewById(R.id.btn_import_font).performClick();

        // The import button starts ACTION_GET_CONTENT for a result. The shadow records that
        // request, and the test answers it.
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, request.getAction());
        Intent picked = new Intent();
        // Both URIs go in one ClipData, as a multi-select picker returns them: a font and a text
        // file.
        ClipData clip = ClipData.newRawUri(null, font);
        clip.addItem(new ClipData.Item(text));
        picked.setClipData(clip);
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, picked);
        shadowOf(Looper.getMainLooper()).idle();

        // The font is saved under its display name, extension included.
        assertTrue(new File(FontHistoryStore.getFontsDirectory(activity), "Mine-4.0.ttf").exists());
        // One of the two picked files is not a font, and the toast is the installed_some string.
        assertEquals(activity.getString(R.string.installed_some), ShadowToast.getTextOfLatestToast());
        // The sheet is dismissed and reopened so the Fonts page builds its list again and includes
        // the new file.
        sheet().dismiss();
        openPicker();
        assertTrue(rows(FONTS).contains("Mine-4.0.ttf"));
        // shown without its extension only
        assertEquals("Mine-4.0", ((TextView) row(FONTS, "Mine-4.0.ttf").findViewById(R.id.text_font_name)).getText().toString());
    }
}
