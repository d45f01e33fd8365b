/*
 * Gives ViewPager2 one fragment per entry in the pages array. Every page except More becomes a
 * local font list that shares the view model, the text layer state and the choose-font listener.
 * More becomes a remote font list built from the view model, the language and the remote-language
 * flag. That flag is read only when createFragment builds the More page, so
 * setSelectedRemoteLanguage must be called before that page is created.
 */
package br.com.jalsavex.photo.text.fonts;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import br.com.jalsavex.photo.text.fonts.data.FontPages;
import br.com.jalsavex.photo.text.fonts.data.Language;
import br.com.jalsavex.photo.text.fonts.list.FontListAdapter;
import br.com.jalsavex.photo.text.viewmodel.FontViewModel;
import br.com.jalsavex.photo.text.viewmodel.TextLayerState;

public class FontPageAdapter extends FragmentStateAdapter {

    /**
     * Not final because setSelectedRemoteLanguage can change it after construction. A More
     * fragment that already exists keeps the value it was created with.
     */
    private boolean loadSelectedLanguage;
    private final FontPages[] pages;
    private final FontListAdapter.OnChooseFontListener onChooseFontListener;
    private final TextLayerState textLayerState;
    private final FontViewModel viewModel;
    private final Language language;



    public FontPageAdapter(@NonNull FragmentActivity fragmentActivity, TextLayerState textLayerState, FontPages[] pages, FontViewModel viewModel, Language language, FontListAdapter.OnChooseFontListener onChooseFontListener) {
        super(fragmentActivity);
        this.pages = pages;
        this.onChooseFontListener = onChooseFontListener;
        this.textLayerState = textLayerState;
        this.viewModel = viewModel;
        this.language = language;
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        FontPages currentPage = pages[position];
        // The page is chosen by its position in pages. If the array holds More twice, each of
        // those positions gets a remote list.
        if (currentPage != FontPages.More)
            return FragmentFontList.newInstance(viewModel, textLayerState, currentPage, onChooseFontListener);
        else {
            return FragmentRemoteFontList.newInstance(viewModel, language, loadSelectedLanguage);
        }
    }

    @Override
    public int getItemCount() {
        return pages.length;
    }


    public void setSelectedRemoteLanguage(boolean loadSelectedLanguage) {
        this.loadSelectedLanguage = loadSelectedLanguage;
    }
}
