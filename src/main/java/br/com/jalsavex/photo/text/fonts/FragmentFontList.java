/*
 * Shows one page of local fonts (recents, all fonts with language chips, or favorites) in a
 * RecyclerView inside the ModalBottomFonts sheet. Its dependencies come only through the
 * constructor that newInstance uses. The empty constructor leaves them null, and onViewCreated
 * then stops before any setup. The language chips write the chosen Language into the view model's
 * currentLanguage. Each value of currentLanguage subscribes to LoadFonts.getListState for this
 * page, and the ProcessState it emits drives the list, the empty message and the progress
 * indicator. Favorite, choose and delete events from FontListAdapter come back through listeners
 * set here.
 */
package br.com.jalsavex.photo.text.fonts;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.jalsavex.photo.text.R;
import br.com.jalsavex.photo.text.fonts.data.FontPages;
import br.com.jalsavex.photo.text.fonts.data.Language;
import br.com.jalsavex.photo.text.fonts.data.LocalFont;
import br.com.jalsavex.photo.text.fonts.list.FontListAdapter;
import br.com.jalsavex.photo.text.fonts.states.ProcessState;
import br.com.jalsavex.photo.text.fonts.utils.FontPersistence;
import br.com.jalsavex.photo.text.fonts.utils.FontUtils;
import br.com.jalsavex.photo.text.fonts.utils.LoadFonts;
import br.com.jalsavex.photo.text.viewmodel.FontViewModel;
import br.com.jalsavex.photo.text.viewmodel.TextLayerState;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.google.android.material.progressindicator.CircularProgressIndicator;

import app.photo.util.FontHistoryStore;

import java.util.ArrayList;
import java.util.List;

public class FragmentFontList extends Fragment {

    /**
     * Bundle key under which onSaveInstanceState stores the current page as a Parcelable
     * FontPages.
     */
    private static final String STATE_PAGE_KEY = "STATE_PAGE_KEY";
    private MaterialButton btnMoreFonts;
    private ChipGroup chipGroup;
    private HorizontalScrollView chipHorizontalScrollView;
    private FontListAdapter fontListAdapter;
    private LoadFonts loadFonts;
    private CircularProgressIndicator loadingProgress;
    private LinearLayout messageContainer;
    private RecyclerView rvFontList;
    private TextView textEmptyList;
    private FontListAdapter.OnChooseFontListener onChooseFontListener;
    private TextLayerState textLayerState;
    private FontPages currentPage;
    private FontViewModel viewModel;

    /**
     * Used when the framework recreates the fragment. Every dependency stays null, so
     * onViewCreated returns early.
     */
    public FragmentFontList() {
    }

    public FragmentFontList(FontViewModel fontViewModel, FontListAdapter.OnChooseFontListener onChooseFontListener, TextLayerState textLayerState, FontPages currentPage) {
        this.onChooseFontListener = onChooseFontListener;
        this.textLayerState = textLayerState;
        this.currentPage = currentPage;
        this.viewModel = fontViewModel;
    }

    /**
     * The chip is inflated with attachToRoot false so the caller adds it to the group. Each chip
     * gets a generated id because ChipGroup tracks the checked chip by view id.
     */
    private Chip chip(@StringRes int resId, ViewGroup rootView) {
        Chip chip = (Chip) LayoutInflater.from(requireContext()).inflate(R.layout.chip_layout, rootView, false);
        chip.setId(ViewCompat.generateViewId());
        chip.setText(resId);
        return chip;
    }

    /*
     * chamado pelo adapter ao criar os fragmentos
     * */
    public static FragmentFontList newInstance(FontViewModel fontViewModel, TextLayerState textLayerState, FontPages currentPage, FontListAdapter.OnChooseFontListener onChooseFontListener) {
        return new FragmentFontList(fontViewModel, onChooseFontListener, textLayerState, currentPage);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        System.out.println("FragmentFontList.onCreateView");
        return inflater.inflate(R.layout.fragment_font_list, container, false);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // A null page is not written, so a fragment built by the empty constructor saves no page.
        if (this.currentPage != null) {
            outState.putParcelable(STATE_PAGE_KEY, currentPage);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Without a text layer state the view stays as inflated, with no adapter, chips or
        // listeners.
        if (this.textLayerState == null) return;

        /**
         * Lista de fontes escolhidas do menu inferior
         * */
        fontListAdapter = new FontListAdapter(currentPage, textLayerState.getText());

        chipGroup = view.findViewById(R.id.chip_group_fonts);
        rvFontList = view.findViewById(R.id.rv_fonts);
        textEmptyList = view.findViewById(R.id.text_empty_list);
        messageContainer = view.findViewById(R.id.message_container);

        btnMoreFonts = view.findViewById(R.id.btn_more_fonts);
        loadingProgress = view.findViewById(R.id.loadingProgress);

        chipHorizontalScrollView = view.findViewById(R.id.chip_scrollView);


        // Looked up by tag in the parent fragment manager. It can be null, and the button listener
        // below checks for that.
        ModalBottomFonts fragmentModalBottomSheet = (ModalBottomFonts) getParentFragmentManager().findFragmentByTag(ModalBottomFonts.TAG);

        if (savedInstanceState != null) {

            // A page restored here replaces the constructor value before the observers below read
            // currentPage.
            if (savedInstanceState.containsKey(STATE_PAGE_KEY)) {
                currentPage = ((FontPages) savedInstanceState.get(STATE_PAGE_KEY));
            }
        }


        // Read once, only to pick the chip that starts out checked. Later changes arrive through
        // the observer.
        Language currentLanguage = viewModel.currentLanguage.getValue();
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(requireContext());
        rvFontList.setLayoutManager(linearLayoutManager);
        rvFontList.setHasFixedSize(true);
        rvFontList.setAdapter(fontListAdapter);

        /*
         * Carrega as fontes para a lista no modo Pager
         * */
        loadFonts = new LoadFonts(requireContext(), textLayerState);

        FontPersistence fontPersistence = new FontPersistence(requireContext());


        /*
         * Insere as idiomas ao chip_group
         * */
        for (int languageRes : Language.names()) {
            // One chip per resource id that Language.names() returns, added in that order.
            Chip chip = chip(languageRes, chipGroup);
            chipGroup.addView(chip);
        }


        /*
         * seleciona no chipGroup a linguagem atual
         * */
        int chipCheckedId = FontUtils.getChipIdByLanguage(currentLanguage, chipGroup);
        // The checked chip is set before the listener is attached, so this first selection does
        // not save the language or set it again on the view model.
        chipGroup.check(chipCheckedId);


        chipGroup.setOnCheckedStateChangeListener((group, checkedIds) -> {

            // A null result means no language could be resolved from the group's chips, and then
            // nothing is saved or published.
            Language selectedLanguage = FontUtils.getLanguageByChip(group);

            if (selectedLanguage != null) {
                /*
                 * salva a última linguagem selecionada e a selecionada
                 * */
                fontPersistence.setLastSelectedLanguage(selectedLanguage);
                // Publishing here fires the currentLanguage observer below, which reloads this
                // page for the new language.
                viewModel.currentLanguage.setValue(selectedLanguage);
            }

        });


        btnMoreFonts.setOnClickListener(v -> {
            // Without the bottom sheet fragment the button does nothing.
            if (fragmentModalBottomSheet != null) {
                fragmentModalBottomSheet.goToRemoteTab();
            }
        });


        // Each language value subscribes to the LiveData that getListState returns. Both observers
        // are tied to the view lifecycle, so they are removed when the view is destroyed.
        viewModel.currentLanguage.observe(getViewLifecycleOwner(), language -> {

            loadFonts.getListState(currentPage, language).observe(getViewLifecycleOwner(), state -> {

                // Loading only shows the progress indicator. Any other state goes to the branch
                // for the current page.
                if (state instanceof ProcessState.Loading) {
                    loadingProgress.setVisibility(View.VISIBLE);
                    System.out.println("FragmentFontList.onViewCreated CARREGANDO LISTA LOCAL");
                } else {

                    // Recents ignores the state's font list. It reads the stored recent font names
                    // and converts them to LocalFont, and it hides the chip row.
                    if (currentPage == FontPages.Recents) {

                        loadingProgress.setVisibility(View.GONE);
                        chipHorizontalScrollView.setVisibility(View.GONE);
                        List<String> recentsFontList = FontHistoryStore.getRecentFonts(requireActivity());
                        List<LocalFont> recentFonts = FontUtils.toLocalFontList(requireContext(), textLayerState, recentsFontList);
                        fontListAdapter.submitList(recentFonts);
                        messageContainer.setVisibility(recentFonts.isEmpty() ? View.VISIBLE : View.GONE);
                        textEmptyList.setText(R.string.fonts_will_be_shown_here);


                    } else if (currentPage == FontPages.Fonts) {

                        // Only the Fonts page shows the language chips and the more-fonts button.
                        chipHorizontalScrollView.setVisibility(View.VISIBLE);

                        List<LocalFont> localFonts = state.getLocalFonts();

                        /*
                         * Atualiza a lista
                         * */
                        fontListAdapter.submitList(localFonts);

                        /*
                         * Mostra Mensagem se não houver fonte na lista
                         * */
                        messageContainer.setVisibility(localFonts.isEmpty() ? View.VISIBLE : View.GONE);

                        loadingProgress.setVisibility(View.GONE);
                        btnMoreFonts.setVisibility(View.VISIBLE);


                        // The scroll to the selected font waits 100 ms on the main looper rather
                        // than running right after submitList.
                        new Handler(Looper.getMainLooper()).postDelayed(() -> {
                            rvFontList.scrollToPosition(fontListAdapter.getSelectedPosition());
                        }, 100);

                        // Brings the checked language chip into view in the horizontal row.
                        FontUtils.scrollToSelected(chipHorizontalScrollView, chipGroup);

                        System.out.println("FragmentFontList.onViewCreated LISTA LOCAL CARREGADA" + localFonts);

                    } else if (currentPage == FontPages.Favorites) {


                        List<LocalFont> localFonts = state.getLocalFonts();
                        /*
                         * Atualiza a lista
                         * */
                        fontListAdapter.submitList(localFonts);
                        // Favorites sets the same empty-list text as Recents. The Fonts page
                        // leaves the text as it already is.
                        textEmptyList.setText(R.string.fonts_will_be_shown_here);

                        /*
                         * Mostra Mensagem se não houver fonte na lista
                         * */
                        messageContainer.setVisibility(localFonts.isEmpty() ? View.VISIBLE : View.GONE);

                        loadingProgress.setVisibility(View.GONE);

                        new Handler(Looper.getMainLooper()).postDelayed(() -> {
                            rvFontList.scrollToPosition(fontListAdapter.getSelectedPosition());
                        }, 100);


                    } else {
                        // Any other page shows the message container without setting its text.
                        messageContainer.setVisibility(View.VISIBLE);
                        loadingProgress.setVisibility(View.GONE);
                    }
                }
            });
        });


        // Toggling a favorite on any page calls updateFavoriteList, which only acts on the
        // Favorites page.
        fontListAdapter.setOnFavoriteFontListener(this::updateFavoriteList);

        if (this.onChooseFontListener != null) {
            fontListAdapter.setOnChooseFontListener(this.onChooseFontListener);
        }

        // The returned status goes back to the adapter. A toast reports success or failure either
        // way.
        fontListAdapter.setOnDeleteFontListener(localFont -> {


            boolean status = FontUtils.deleteFont(requireContext(), localFont);


            Toast.makeText(requireContext(), getText(status ? R.string.font_successfully_deleted : R.string.could_not_delete_font), Toast.LENGTH_SHORT).show();

            return status;
        });
    }


    /**
     * Remove a fonte da lista se não estiver favoritada
     */
    public void updateFavoriteList(LocalFont localFont) {
        // A fragment built by the empty constructor has no view model, so the call does nothing.
        if (viewModel != null) {
            // isUpdatedList goes false on every toggle but turns true again only when a font is
            // removed below.
            viewModel.isUpdatedList.setValue(false);
            if (this.currentPage == FontPages.Favorites) {
                // Each call adds another observer to the LiveData that getFavoriteStateList
                // returns, tied to the view lifecycle.
                loadFonts.getFavoriteStateList().observe(getViewLifecycleOwner(), state -> {

                    if (state instanceof ProcessState.Success) {
                        List<LocalFont> localFonts = new ArrayList<>(state.getLocalFonts());
                        // Only a font that is no longer a favorite is removed. Marking a font as a
                        // favorite leaves the shown list unchanged.
                        if (!localFont.isFavorite()) {
                            // Removal relies on LocalFont equality and changes a copy, so the list
                            // the adapter holds is left as it is.
                            localFonts.remove(localFont);
                            fontListAdapter.submitList(localFonts);
                            viewModel.isUpdatedList.setValue(true);
                        }
                    }
                });
            }
        }
    }

}
