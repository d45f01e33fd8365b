package br.com.jalsavex.photo.text.viewmodel;

import android.content.Context;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import br.com.jalsavex.photo.text.fonts.DownloadFonts;
import br.com.jalsavex.photo.text.fonts.data.Fontsource;
import br.com.jalsavex.photo.text.fonts.data.Language;
import br.com.jalsavex.photo.text.fonts.remote.FontsourceRepository;
import br.com.jalsavex.photo.text.fonts.states.CallState;
import br.com.jalsavex.photo.text.fonts.states.ProcessState;

/**
 * State the font picker's pages share: the language filter in effect and whether a page changed
 * the font lists. Remote requests and downloads are handed on to the repository and DownloadFonts.
 */
public class FontViewModel extends ViewModel {

    public final MutableLiveData<Language> currentLanguage = new MutableLiveData<>();

    public final MutableLiveData<Boolean> isUpdatedList = new MutableLiveData<>(false);

    private final DownloadFonts downloadFonts = new DownloadFonts();

    public LiveData<CallState> getFontsource(Language language) {
        return FontsourceRepository.getInstance().getFontsource(language);
    }

    public LiveData<ProcessState> downloadFont(Context context, Fontsource fontsource, Language language) {
        return downloadFonts.download(context, fontsource, language);
    }
}
