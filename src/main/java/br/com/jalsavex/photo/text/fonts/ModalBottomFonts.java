/*
 * Hosts the font picker as a bottom sheet with four pages, Recents, Fonts, Favorites and More, in
 * a ViewPager2 tied to a TabLayout. On view creation it takes the starting language from the saved
 * choice or the system locale, publishes it on the view model and opens on the Fonts page.
 * Choosing a font through the pages records it in history, sets it on the text layer and redraws
 * the activity's text. Returning to Fonts or Favorites rebuilds the pager when favorites changed
 * or a download finished. A sheet recreated from saved state closes itself.
 */
package br.com.jalsavex.photo.text.fonts;

import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager2.widget.ViewPager2;

import br.com.jalsavex.photo.text.EditionActivity;
import br.com.jalsavex.photo.text.R;
import br.com.jalsavex.photo.text.fonts.data.FontPages;
import br.com.jalsavex.photo.text.fonts.data.Language;
import br.com.jalsavex.photo.text.fonts.data.LocalFont;
import br.com.jalsavex.photo.text.fonts.list.FontListAdapter;
import br.com.jalsavex.photo.text.fonts.utils.FontPersistence;
import br.com.jalsavex.photo.text.fonts.utils.FontUtils;
import br.com.jalsavex.photo.text.viewmodel.FontViewModel;
import br.com.jalsavex.photo.text.viewmodel.TextLayerState;

import com.google.android.material.badge.BadgeDrawable;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import app.photo.util.FontHistoryStore;

public class ModalBottomFonts extends BottomSheetDialogFragment implements FontListAdapter.OnChooseFontListener {


    private ViewPager2 viewPager2;
    private TabLayout tabLayout;
    private TabLayoutMediator tabLayoutMediator;


    private FontViewModel viewModel;
    private EditionActivity activity;
    private TextLayerState textLayerState;
    private Language language;
    private String currentFavoriteList;
    private FontPageAdapter pageAdapter;
    private FontPersistence fontPersistence;
    /**
     * Tag used by show and by the remote list to find this sheet.
     */
    public static final String TAG = "ModalBottomFonts";
    /**
     * Set by a finished download, then read and cleared when the Fonts page is selected.
     */
    private boolean hasNewFonts;
    /**
     * Marker written on every state save; finding it in onCreate makes the recreated sheet
     * dismiss.
     */
    private static final String CLOSE_KEY = "CLOSE_KEY";

    public ModalBottomFonts() {

    }

    /**
     * The only place activity, text layer and view model are set; the no-arg constructor leaves
     * them null.
     */
    public ModalBottomFonts(EditionActivity activity, TextLayerState textLayerState, FontViewModel viewModel) {
        this.activity = activity;
        this.textLayerState = textLayerState;
        this.viewModel = viewModel;
    }

    /**
     * Clears the count and hides the badge of the given tab; a tab without a badge is left alone.
     */
    private void clearBadgeDrawable(int tabIndex) {
        BadgeDrawable badge = getBadgeDrawable(tabIndex);

        if (badge != null) {

            badge.clearNumber();
            badge.setVisible(false);

        }
    }

    /**
     * Builds a new page adapter on each call, so the pages are recreated from current data. It
     * then jumps without animation to indexPageSelected.
     */
    private void setPageLayout(ViewPager2 viewPager2, View view, FontPages[] pages, int indexPageSelected) {

        pageAdapter =
                new FontPageAdapter(requireActivity(),
                        textLayerState,
                        pages,
                        viewModel,
                        language,
                        this);

        viewPager2.setAdapter(pageAdapter);
        viewPager2.setCurrentItem(indexPageSelected, false);

        tabLayout = view.findViewById(R.id.tab_layout);
        // The old mediator is detached so that only one keeps the tabs in step with the pager.
        if (tabLayoutMediator != null) {
            tabLayoutMediator.detach();
        }
        tabLayoutMediator = new TabLayoutMediator(tabLayout, viewPager2, (tab, position) -> {
            FontPages page = pages[position];

            // page.attrs is shown as text on most tabs and as an icon on More.
            if (page != FontPages.More) {
                tab.setText(page.attrs);
            } else {
                tab.setIcon(page.attrs);
            }
        });
        tabLayoutMediator.attach();
    }


    public BadgeDrawable getBadgeDrawable(int tabIndex) {
        if (tabLayout != null) {
            TabLayout.Tab tab = tabLayout.getTabAt(tabIndex);
            if (tab != null) {
                return tab.getBadge();
            }
        }
        return null;
    }

    /**
     * Returns null while the tabs aren't built or when tabIndex has no tab; otherwise it returns
     * the existing badge or a new one.
     */
    public BadgeDrawable getOrCreateBadgeDrawable(int tabIndex) {
        if (tabLayout != null) {
            TabLayout.Tab tab = tabLayout.getTabAt(tabIndex);
            if (tab != null) {
                BadgeDrawable badge = tab.getBadge();
                if (badge == null) {
                    badge = tab.getOrCreateBadge();
                }
                return badge;
            }
        }
        return null;
    }


    /**
     * Index 3 is More in the page array built in onViewCreated. Nothing happens before the pager
     * and its adapter exist.
     */
    public void goToRemoteTab() {
        if (viewPager2 != null && pageAdapter != null) {
            viewPager2.setCurrentItem(3, true);
            pageAdapter.setSelectedRemoteLanguage(true);
        }
    }

    @Override
    public void onChooseFont(LocalFont localFont, boolean dismiss) {
        // A null font is ignored. The name is stored in history before the typeface is applied,
        // and the text is redrawn after the optional dismiss.
        if (localFont != null) {
            FontHistoryStore.addFont(requireActivity(), localFont.getName());
            textLayerState.setTypeface(localFont.getTypeface(), localFont.getName());
            if (dismiss) {
                dismiss();
            }
            activity.textInvalidate();
        }
    }

    /**
     * Tests each FontUtils.LANGUAGES entry in order, against the bare language code and against
     * language-country, and the first hit wins. For example, language pt with country BR is
     * checked as pt and as pt-BR. With no hit it returns ALL.
     */
    private Language getCurrentLanguage() {
        String language;
        String country;

// Verifica a versão do SDK para usar o método correto
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Para dispositivos com Android 7.0 (API 24) ou superior, use LocaleList
            language = Resources.getSystem().getConfiguration().getLocales().get(0).getLanguage();
            country = Resources.getSystem().getConfiguration().getLocales().get(0).getCountry();
        } else {
            // Para versões mais antigas, use a abordagem legada
            language = Resources.getSystem().getConfiguration().locale.getLanguage();
            country = Resources.getSystem().getConfiguration().locale.getCountry();
        }
        int length = FontUtils.LANGUAGES.length;
        for (int i = 0; i < length; i++) {

            boolean contains = FontUtils.LANGUAGES[i].equals(language) || FontUtils.LANGUAGES[i].equals(language + "-" + country);

            if (contains) {
                return Language.makeByCode(FontUtils.LANGUAGES[i]);
            }
        }
        return Language.ALL;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every saved state holds the marker, so a recreated sheet closes instead of running
        // without the fields its constructor set.
        if (savedInstanceState != null && savedInstanceState.containsKey(CLOSE_KEY)) {
            dismiss();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.modal_bottom_font, container, false);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        outState.putString(CLOSE_KEY, "close");
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        System.out.println("ModalBottomFonts.onViewCreated");
        fontPersistence = new FontPersistence(requireActivity());
        // When no language is saved, the system locale decides.
        language = fontPersistence.getLastSelectedLanguage() == null ? getCurrentLanguage() : fontPersistence.getLastSelectedLanguage();
        // Set before the pages are built, so a remote list that follows the selected language
        // reads this value.
        viewModel.currentLanguage.setValue(language);

        // Runs on every layout pass and gives the sheet the same peek and maximum height, so it
        // opens at one fixed height.
        view.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            BottomSheetBehavior<?> behavior = BottomSheetBehavior.from((View) view.getParent());
            behavior.setPeekHeight((int) getResources().getDimension(R.dimen.modal_height));
            behavior.setMaxHeight((int) getResources().getDimension(R.dimen.modal_height));
        });

        viewPager2 = view.findViewById(R.id.view_page);

        currentFavoriteList = fontPersistence.getFavorites();

        FontPages[] pages = new FontPages[]{
                FontPages.Recents, FontPages.Fonts, FontPages.Favorites, FontPages.More
        };

        // Starts on page 1, Fonts.
        setPageLayout(viewPager2, view, pages, 1);

        viewPager2.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                clearBadgeDrawable(position);
                Boolean isUpdated = viewModel.isUpdatedList.getValue();
                // Because && binds before ||, Fonts is rebuilt when the favorites changed since
                // the last rebuild or a download finished. The rebuild is posted so the adapter
                // isn't replaced inside the page-change callback.
                if (position == 1 && !fontPersistence.getFavorites().equals(currentFavoriteList) || hasNewFonts && position == 1) {
                    currentFavoriteList = fontPersistence.getFavorites();
                    viewPager2.post(() -> setPageLayout(viewPager2, view, pages, 1));
                    hasNewFonts = false;
                }
                // Favorites is rebuilt only when the favorites changed and isUpdatedList holds
                // false; a null value skips the rebuild.
                if (position == 2 && !fontPersistence.getFavorites().equals(currentFavoriteList) && isUpdated != null && !isUpdated) {
                    currentFavoriteList = fontPersistence.getFavorites();
                    viewModel.isUpdatedList.setValue(false);
                    viewPager2.post(() -> setPageLayout(viewPager2, view, pages, 2));
                }
            }


        });
    }

    public void setHasNewFonts(boolean hasNewFonts) {
        this.hasNewFonts = hasNewFonts;
    }


    /**
     * Shows through the activity's fragment manager under TAG, which is how the remote list finds
     * this sheet.
     */
    public void show() {
        super.show(activity.getSupportFragmentManager(), TAG);
    }
}
