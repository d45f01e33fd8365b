/*
 * Shows the remote font catalogue for one language inside the font bottom sheet. onViewCreated
 * settles the language, adds one chip per language filter and asks the view model for that
 * language's fonts. The CallState it returns drives setUiResult, which switches between the
 * loading, error and list views and fills a freshly built adapter. Picking a chip or tapping
 * reload repeats the fetch for the new language. Downloads and applies go through the adapter's
 * listener to the view model and to the enclosing ModalBottomFonts, found by its tag, which gets a
 * tab badge and a new-fonts flag. A floating button imports font files from the device.
 */
package br.com.jalsavex.photo.text.fonts;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.LiveData;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.jalsavex.photo.text.R;
import br.com.jalsavex.photo.text.fonts.data.Fontsource;
import br.com.jalsavex.photo.text.fonts.data.Language;
import br.com.jalsavex.photo.text.fonts.data.LocalFont;
import br.com.jalsavex.photo.text.fonts.list.RemoteFontListAdapter;
import br.com.jalsavex.photo.text.fonts.states.CallState;
import br.com.jalsavex.photo.text.fonts.states.ProcessState;
import br.com.jalsavex.photo.text.fonts.utils.FontPersistence;
import br.com.jalsavex.photo.text.fonts.utils.FontUtils;
import br.com.jalsavex.photo.text.viewmodel.FontViewModel;

import com.google.android.material.badge.BadgeDrawable;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.progressindicator.CircularProgressIndicator;

import java.io.File;
import java.util.List;

/**
 * Lists remote fonts for one language, with a chip row to change the language and a button to
 * import local font files. The no-arg constructor leaves viewModel and language null, and
 * setUpFonts then loads nothing.
 */
public class FragmentRemoteFontList extends Fragment {

    /**
     * Registered while the fragment is constructed, as result launchers must be registered before
     * the fragment is created. The callback gets every picked URI, tries to extract and save each
     * one, and counts those that produced a file. A URI that throws is logged and the loop goes on
     * with the rest.
     */
    private final ActivityResultLauncher<String> getFonts = registerForActivityResult(
            new ActivityResultContracts.GetMultipleContents(),
            result -> {
                // Nothing was picked, so it returns without a toast.
                if (result == null || result.isEmpty()) {
                    return;
                }

                int installed = 0;

                for (Uri uri : result) {
                    try {
                        File download = FontUtils.extractFromUri(requireContext(), uri);
                        new FontPersistence(requireContext()).saveDownload(download);
                        // extractFromUri gives null for a file that is no font: not installed.
                        if (download != null) {
                            installed++;
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }

                // The toast compares the count with the picks. With 3 picks, 2 installed gives
                // installed_some, 0 gives installed_error and 3 gives installed_all.
                Toast.makeText(requireContext(), getText(installed != result.size() && installed > 0 ? R.string.installed_some : installed == 0 ? R.string.installed_error : R.string.installed_all), Toast.LENGTH_SHORT).show();
            }
    );

    /**
     * Set only by the two-argument constructor; while it is null, setUpFonts starts no fetch and
     * the list keeps the system language fallback of ALL.
     */
    private FontViewModel viewModel;

    /**
     * Inflated without attaching, so the caller adds it. Each chip gets a fresh view id so the
     * group's check and findViewById can tell the chips apart.
     */
    private Chip chip(String label, ViewGroup parent) {

        Chip chip = (Chip) LayoutInflater.from(requireContext())
                .inflate(R.layout.chip_layout, parent, false);

        chip.setId(ViewCompat.generateViewId());
        chip.setText(label);

        return chip;
    }

    private ChipGroup chipGroup;
    /**
     * The language whose fonts are shown. It is replaced by the chip listener and by the
     * selected-language argument, and reused by reload.
     */
    private Language language;
    private HorizontalScrollView chipHorizontalScrollView;
    private RemoteFontListAdapter listAdapter;
    private RecyclerView rvFonts;
    /**
     * The enclosing bottom sheet, looked up by tag in onViewCreated. When it is null, applies are
     * skipped and no badge is passed on downloads.
     */
    private ModalBottomFonts dialogFragment;
    private LinearLayout listContainer;


    public FragmentRemoteFontList() {
    }

    /**
     * View model and language go to the constructor and are not kept in the arguments; only the
     * flag is saved, under the key onViewCreated reads.
     */
    public static Fragment newInstance(FontViewModel viewModel, Language language, boolean isSelectedAppLanguage) {
        Fragment fragment = new FragmentRemoteFontList(viewModel, language);
        Bundle args = new Bundle();
        args.putBoolean("selected_language", isSelectedAppLanguage);
        fragment.setArguments(args);
        return fragment;
    }

    private CircularProgressIndicator loadingProgress;
    private LinearLayout errorContainer;


    /**
     * Maps each CallState to one view layout. Loading shows only the spinner, success shows the
     * list, and error or any other state shows the error container with its reload button.
     */
    private void setUiResult(CallState state) {
        if (state instanceof CallState.Loading) {
            System.out.println("FragmentRemoteFontList.setUiResult CARREGANDO");
            // INVISIBLE keeps the list's space while loading; listContainer is left as it was.
            rvFonts.setVisibility(View.INVISIBLE);
            setVisibility(loadingProgress, true);
            setVisibility(errorContainer, false);
        } else if (state instanceof CallState.Success) {
            System.out.println("FragmentRemoteFontList.setUiResult SUCESSO ");
            // A new adapter and listener are built for every successful result, so the list is
            // submitted to an empty adapter.
            setupList();
            List<Fontsource> itemList = state.getFontsourceList();

            // With no list the views stay as they were, so the spinner from Loading keeps showing.
            if (itemList != null) {

                listAdapter.setLanguage(language);
                listAdapter.submitList(itemList);
                listContainer.setVisibility(View.VISIBLE);
                rvFonts.setVisibility(View.VISIBLE);
                setVisibility(loadingProgress, false);
                setVisibility(errorContainer, false);
                // Brings the checked chip into view once the list is shown.
                FontUtils.scrollToSelected(chipHorizontalScrollView, chipGroup);


            } else {
                System.out.println("FragmentRemoteFontList.setUiResult ERRO DENTRO DE SUCESSO");
            }
        } else if (state instanceof CallState.Error) {
            System.out.println("FragmentRemoteFontList.setUiResult ERRO: " + state.getMessageError());
            listContainer.setVisibility(View.INVISIBLE);
            rvFonts.setVisibility(View.INVISIBLE);
            setVisibility(loadingProgress, false);
            setVisibility(errorContainer, true);
        } else {
            System.out.println("FragmentRemoteFontList.setUiResult ERRO");
            listContainer.setVisibility(View.INVISIBLE);
            rvFonts.setVisibility(View.INVISIBLE);
            setVisibility(loadingProgress, false);
            setVisibility(errorContainer, true);
        }
    }

    /**
     * Hides with GONE, so a hidden view frees its layout space, unlike the INVISIBLE set directly
     * on the list.
     */
    private void setVisibility(View view, boolean visible) {
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Every fetch returns the same shared LiveData, so each call first removes this view's earlier
     * observer and then observes it once. Observers are bound to the view lifecycle and removed
     * when the view is destroyed.
     */
    private void setUpFonts(Language language) {
        if (viewModel != null) {
            System.out.println("FragmentRemoteFontList.setUpFonts fazendo requsição");
            LiveData<CallState> fontsourceLd = viewModel.getFontsource(language);
            fontsourceLd.removeObservers(getViewLifecycleOwner());
            fontsourceLd.observe(getViewLifecycleOwner(), this::setUiResult);
        }
    }

    public FragmentRemoteFontList(FontViewModel viewModel, Language language) {
        super();
        this.viewModel = viewModel;
        this.language = language;
    }

    /**
     * The adapter starts with LATIN; setUiResult sets the fetched language right before
     * submitting.
     */
    private void setupList() {
        listAdapter = new RemoteFontListAdapter(Language.LATIN);
        rvFonts.setLayoutManager(new LinearLayoutManager(requireContext()));
        rvFonts.setHasFixedSize(true);
        rvFonts.setAdapter(listAdapter);

        // onApply passes dismiss as true, so applying a font closes the sheet.
        listAdapter.setOnDownloadClickListener(new RemoteFontListAdapter.OnDownloadClickListener() {
            @Override
            public void onApply(LocalFont localFont) {
                if (dialogFragment != null) {
                    dialogFragment.onChooseFont(localFont, true);

                }
            }

            @Override
            public void onDownload(Fontsource item, Language language, RemoteFontListAdapter.OnDownloadState onDownloadState) {

                // Each tap starts its own download LiveData and observer, bound to the view
                // lifecycle.
                LiveData<ProcessState> downloadFont = viewModel.downloadFont(requireContext(), item, language);

                downloadFont.observe(getViewLifecycleOwner(), downloadState -> {
                    BadgeDrawable badgeDrawable = null;
                    if (dialogFragment != null) {
                        // Badge on tab 1 of the sheet, the Fonts page. It is null when the sheet
                        // or its tabs are missing, and the adapter gets it either way.
                        badgeDrawable = dialogFragment.getOrCreateBadgeDrawable(1);
                        if (downloadState instanceof ProcessState.Success) {
                            // Makes the sheet rebuild its Fonts page the next time that page is
                            // selected.
                            dialogFragment.setHasNewFonts(true);
                        }
                    }
                    onDownloadState.onProcess(downloadState, badgeDrawable);
                });
            }
        });


    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_remote_font_list, container, false);


        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Looks the sheet up by the tag its show method registers it under.
        dialogFragment = (ModalBottomFonts) getParentFragmentManager().findFragmentByTag(ModalBottomFonts.TAG);
        Bundle arguments = getArguments();
        // Only when asked to follow the selected language; otherwise the language given at construction stays
        if ((arguments != null) && arguments.containsKey("selected_language") && arguments.getBoolean("selected_language")) {
            // The sheet sets currentLanguage before building its pages. Without a view model or
            // that LiveData the list falls back to ALL.
            language = viewModel != null && viewModel.currentLanguage != null ? viewModel.currentLanguage.getValue() : Language.ALL;
        }

        rvFonts = view.findViewById(R.id.rv_fonts);
        loadingProgress = view.findViewById(R.id.loadingProgress);
        errorContainer = view.findViewById(R.id.error_container);
        listContainer = view.findViewById(R.id.list_container);
        chipHorizontalScrollView = view.findViewById(R.id.chip_scrollView);
        // Kept invisible until the first successful result fills the list.
        listContainer.setVisibility(View.INVISIBLE);

        FloatingActionButton btnImport = view.findViewById(R.id.btn_import_font);

        // The adapter must exist before the first fetch; setUiResult rebuilds it again on success.
        setupList();

        rvFonts.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // A positive dy means the list moved toward its end, so the button hides;
                // scrolling back shows it. The visibility checks avoid calling hide or show again
                // while already in that state.
                if (dy > 0 && btnImport.getVisibility() == View.VISIBLE) {
                    btnImport.hide();
                } else if (dy < 0 && btnImport.getVisibility() != View.VISIBLE) {
                    btnImport.show();
                }
            }
        });


        btnImport.setOnClickListener(v -> {
            getFonts.launch("font/*");
        });

        String allLanguages = getString(R.string.filter_language_all);
        String arabic = getString(R.string.filter_language_arabic);
        String bengali = getString(R.string.filter_language_bengali);
        String chineseHK = getString(R.string.filter_language_chinese_hk);
        String chineseSimplified = getString(R.string.filter_language_chinese_simplified);
        String chineseTraditional = getString(R.string.filter_language_chinese_traditional);
        String cyrillic = getString(R.string.filter_language_cyrillic);
        String greek = getString(R.string.filter_language_greek);
        String gujarati = getString(R.string.filter_language_gujarati);
        String hebrew = getString(R.string.filter_language_hebrew);
        String japanese = getString(R.string.filter_language_japanese);
        String kannada = getString(R.string.filter_language_kannada);
        String khmer = getString(R.string.filter_language_khmer);
        String korean = getString(R.string.filter_language_korean);
        String latin = getString(R.string.filter_language_latin);
        String malayalam = getString(R.string.filter_language_malayalam);
        String myanmar = getString(R.string.filter_language_myanmar);
        String oriya = getString(R.string.filter_language_oriya);
        String sinhala = getString(R.string.filter_language_sinhala);
        String tamil = getString(R.string.filter_language_tamil);
        String telugu = getString(R.string.filter_language_telugu);
        String thai = getString(R.string.filter_language_thai);
        String vietnamese = getString(R.string.filter_language_vietnamese);

        // Chips are added in this order, and the chip listener maps each index here to one
        // Language. A new entry has to take the same position in both places.
        String[] filterArray = new String[]{
                allLanguages, // Todos os idiomas no início

                arabic,
                bengali,
                chineseHK,
                chineseSimplified,
                chineseTraditional,
                cyrillic,
                greek,
                gujarati,
                hebrew,
                japanese,
                kannada,
                khmer,
                korean,
                latin,
                malayalam,
                myanmar,
                oriya,
                sinhala,
                tamil,
                telugu,
                thai,
                vietnamese,
        };


        chipGroup = view.findViewById(R.id.sortChipGroup);

        int count = filterArray.length;

        // Loop para adicionar os chips
        for (int i = 0; i < count; i++) {
            String label = filterArray[i];
            Chip langChip = chip(label, chipGroup);
            chipGroup.addView(langChip);
        }

        // A lambda can't assign a local, so the flag is a one-element array.
        boolean[] isFirstTime = new boolean[]{false};
        int chipId = FontUtils.getChipIdByLanguage(language, chipGroup);
        // The check runs before the listener is set, so it starts no fetch; the first fetch comes
        // from the call further below.
        chipGroup.check(chipId);

        chipGroup.setOnCheckedStateChangeListener((group, checkedIds) -> {

            // O 'checkedIds' é uma lista dos IDs atualmente marcados neste grupo.
            if (!checkedIds.isEmpty()) {
                // Em um ChipGroup com single selection, este bloco será
                // executado sempre que a seleção mudar.

                // Pega o ID do Chip único que está na lista
                int selectedId = checkedIds.get(0);


                // Matching is by label text. The first entry equal to the chip's text wins, and a
                // text that matches none leaves language unchanged. For example, the chip labelled
                // filterArray[14] sets LATIN.
                TextView chip = group.findViewById(selectedId);

                if (chip.getText().equals(filterArray[0])) {
                    language = Language.ALL;
                } else if (chip.getText().equals(filterArray[1])) {
                    language = Language.ARABIC;
                } else if (chip.getText().equals(filterArray[2])) {
                    language = Language.BENGALI;
                } else if (chip.getText().equals(filterArray[3])) {
                    language = Language.CHINESE_HK;
                } else if (chip.getText().equals(filterArray[4])) {
                    language = Language.CHINESE_SIMPLIFIED;
                } else if (chip.getText().equals(filterArray[5])) {
                    language = Language.CHINESE_TRADITIONAL;
                } else if (chip.getText().equals(filterArray[6])) {
                    language = Language.CYRILLIC;
                } else if (chip.getText().equals(filterArray[7])) {
                    language = Language.GREEK;
                } else if (chip.getText().equals(filterArray[8])) {
                    language = Language.GUJARATI;
                } else if (chip.getText().equals(filterArray[9])) {
                    language = Language.HEBREW;
                } else if (chip.getText().equals(filterArray[10])) {
                    language = Language.JAPANESE;
                } else if (chip.getText().equals(filterArray[11])) {
                    language = Language.KANNADA;
                } else if (chip.getText().equals(filterArray[12])) {
                    language = Language.KHMER;
                } else if (chip.getText().equals(filterArray[13])) {
                    language = Language.KOREAN;
                } else if (chip.getText().equals(filterArray[14])) {
                    language = Language.LATIN;
                } else if (chip.getText().equals(filterArray[15])) {
                    language = Language.MALAYALAM;
                } else if (chip.getText().equals(filterArray[16])) {
                    language = Language.MYANMAR;
                } else if (chip.getText().equals(filterArray[17])) {
                    language = Language.ORIYA;
                } else if (chip.getText().equals(filterArray[18])) {
                    language = Language.SINHALA;
                } else if (chip.getText().equals(filterArray[19])) {
                    language = Language.TAMIL;
                } else if (chip.getText().equals(filterArray[20])) {
                    language = Language.TELUGU;
                } else if (chip.getText().equals(filterArray[21])) {
                    language = Language.THAI;
                } else if (chip.getText().equals(filterArray[22])) {
                    language = Language.VIETNAMESE;
                }


            }
            isFirstTime[0] = true;
            // Runs even when checkedIds is empty, refetching the current language.
            setUpFonts(language);


        });

        // The listener has not run yet at this point, so the initial language is loaded here.
        if (!isFirstTime[0]) {
            setUpFonts(language);
        }

        View reload = view.findViewById(R.id.btnReload);

        reload.setOnClickListener(v -> {
            // Reload reuses the current language, and setUpFonts replaces this view's observer.
            setUpFonts(language);
        });

    }
}
