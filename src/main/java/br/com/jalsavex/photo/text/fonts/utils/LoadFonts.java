/*
 * Builds the font lists shown by a font picker on a background executor and publishes each result
 * through one LiveData as Loading and then Success. A full list joins fonts from the app's fonts
 * directory, fonts from a legacy directory (only below Android Q) and the fonts bundled in the
 * assets. The disk lists are described by a fonts.json that is rebuilt from the directory listing
 * when it cannot be parsed or no longer matches. Each font is marked selected when its name equals
 * the text layer's current font source name, and favourite when FontPersistence says so. Every new
 * request flags the previous task as cancelled so that only the latest one posts.
 */
package br.com.jalsavex.photo.text.fonts.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import br.com.jalsavex.photo.text.fonts.data.FontObject;
import br.com.jalsavex.photo.text.fonts.data.FontPages;
import br.com.jalsavex.photo.text.fonts.data.Language;
import br.com.jalsavex.photo.text.fonts.data.LocalFont;
import br.com.jalsavex.photo.text.fonts.remote.AppExecutors;
import br.com.jalsavex.photo.text.fonts.states.ProcessState;
import br.com.jalsavex.photo.text.viewmodel.TextLayerState;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import app.photo.util.FontHistoryStore;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

public class LoadFonts {

    /**
     * One LiveData is shared by every request: each getListState or getFavoriteStateList call
     * returns this same instance, and only the most recent task is meant to post to it.
     */
    private final MutableLiveData<ProcessState> loadListState = new MutableLiveData<>();
    private final FontPersistence fontPersistence;
    private final Context context;
    private final TextLayerState textLayerState;
    /**
     * Holds the most recently submitted task, so the next request can flag it as cancelled before
     * replacing it.
     */
    private RetrieveLocalFontRunnable retrieveLocalFontRunnable;

    public LoadFonts(Context context, TextLayerState textLayerState) {
        this.context = context;
        this.textLayerState = textLayerState;
        this.fontPersistence = new FontPersistence(context);

    }


    /**
     * Reads the bundled fonts/fonts.json from the assets, keeps the entries for the requested
     * language, and sets selection and favourite flags. An IOException from opening or reading the
     * asset happens before any font is added, so the method then returns an empty list.
     */
    private List<LocalFont> createAssetFontList(Context context, Language language) {
        List<LocalFont> fontList = new ArrayList<>();

        // Only the first comma-separated part is used for matching, so a value such as "a,b"
        // filters by "a".
        String lang = language.language.split(",")[0];

        String jsonString;
        try {
            InputStream inputStream = context.getAssets().open("fonts/fonts.json");
            jsonString = inputStreamToString(inputStream);

            Type type = new TypeToken<ArrayList<FontObject>>() {
            }.getType();
            List<FontObject> fontObjects = new Gson().fromJson(jsonString, type);

            // Language.ALL skips the filter and keeps every entry in the asset file.
            if (language.equals(Language.ALL)) {
                for (FontObject fontObject : fontObjects) {
                    LocalFont localFont = fontObjectToLocalFont(fontObject);
                    boolean selected;
                    // With no font source name on the text layer, the bundled default is the one
                    // selected. The disk lists below leave the selection untouched in that case.
                    if (textLayerState.getFontSourceName() != null) {
                        selected = localFont.getName().equals(textLayerState.getFontSourceName());
                    } else {
                        selected = localFont.getName().equals("Roboto (Default)");
                    }
                    localFont.setSelected(selected);
                    if (fontPersistence.isFavorite(localFont)) {
                        localFont.setFavorite(true);
                    }
                    fontList.add(localFont);
                }
            } else {
                for (FontObject fontObject : fontObjects) {
                    if (fontObject.getLanguage().contains(lang)) {
                        LocalFont localFont = fontObjectToLocalFont(fontObject);
                        boolean selected;
                        if (textLayerState.getFontSourceName() != null) {
                            selected = localFont.getName().equals(textLayerState.getFontSourceName());
                        } else {
                            selected = localFont.getName().equals("Roboto (Default)");
                        }
                        localFont.setSelected(selected);
                        if (fontPersistence.isFavorite(localFont)) {
                            localFont.setFavorite(true);
                        }
                        fontList.add(localFont);
                    }
                }
            }

        } catch (IOException e) {
            e.printStackTrace();
        }

        return fontList;
    }

    /**
     * Lists the fonts in the app's fonts directory through its fonts.json, repairing that index
     * first. Each font returned is also registered with FontPersistence as downloaded if it is not
     * yet recorded.
     */
    private List<LocalFont> createExternalFontList(Context context, Language language) {
        List<LocalFont> fontList = new ArrayList<>();
        File path = FontHistoryStore.getFontsDirectory(context);
        // The listing is taken before the directory is created below, so on a first run it is null
        // and createJsonFont writes an empty array.
        String[] files = path.list();
        String jsonString;
        // fonts.json sits inside the same directory, so it appears in the listing it indexes.
        File json = new File(path.getAbsolutePath() + "/fonts.json");
        String lang = language.language.split(",")[0];
        if (!json.exists()) {
            if (json.getParentFile() != null) {
                json.getParentFile().mkdirs();
            }
        }

        try {
            if (!json.exists()) {
                // A newly created file reads back as an empty string, which sends it down the
                // rebuild branch.
                json.createNewFile();
            }
            InputStream inputStream = new FileInputStream(json);
            jsonString = inputStreamToString(inputStream);
            List<FontObject> fontObjects;
            if (!jsonString.isEmpty()) {
                Type type = new TypeToken<ArrayList<FontObject>>() {
                }.getType();
                try {
                    fontObjects = new Gson().fromJson(jsonString, type);
                } catch (JsonParseException e) {
                    // A fonts.json cut short or spoiled, e.g. by a kill during a rewrite, is
                    // rebuilt from the directory.
                    fontObjects = createJsonFont(files, path, json);
                }

                // The listing includes fonts.json itself, hence the minus one. For example, a.ttf,
                // b.otf and fonts.json give 3 names against 2 entries, which is a match. Any other
                // file in the directory makes the counts differ, so the index is rebuilt on every
                // load.
                if (files != null && files.length - 1 != fontObjects.size()) {
                    fontObjects = createJsonFont(files, path, json);
                }
                // Equal counts can still hide a swap: a listed file that is gone also rebuilds it.
                for (FontObject fontObject : fontObjects) {
                    if (files != null && fontObject.getPath() != null && !new File(fontObject.getPath()).exists()) {
                        fontObjects = createJsonFont(files, path, json);
                        break;
                    }
                }

            } else {
                fontObjects = createJsonFont(files, path, json);
            }
            if (language.equals(Language.ALL)) {
                for (FontObject fontObject : fontObjects) {
                    LocalFont localFont = fontObjectToLocalFont(fontObject);
                    if (textLayerState.getFontSourceName() != null) {
                        localFont.setSelected(localFont.getName().equals(textLayerState.getFontSourceName()));
                    }


                    if (fontPersistence.isFavorite(localFont)) {
                        localFont.setFavorite(true);
                    }

                    // Fonts found on disk are recorded as downloaded, so isDownloaded holds for
                    // them on later runs.
                    if (!fontPersistence.isDownloaded(localFont)) {
                        fontPersistence.saveDownload(fontObject);
                    }

                    fontList.add(localFont);
                }
            } else {
                for (FontObject fontObject : fontObjects) {
                    // Entries written by createJsonFont carry only the tag "all", so under a
                    // specific language they are kept only when lang is "all".
                    if (fontObject.getLanguage().contains(lang)) {
                        LocalFont localFont = fontObjectToLocalFont(fontObject);
                        if (textLayerState.getFontSourceName() != null) {
                            localFont.setSelected(localFont.getName().equals(textLayerState.getFontSourceName()));
                        }


                        if (fontPersistence.isFavorite(localFont)) {
                            localFont.setFavorite(true);
                        }

                        if (!fontPersistence.isDownloaded(localFont)) {
                            fontPersistence.saveDownload(fontObject);
                        }

                        fontList.add(localFont);
                    }
                }

            }

        } catch (IOException e) {
            e.printStackTrace();
        }
        return fontList;
    }
    /**
     * Same flow as createExternalFontList, but it reads the legacy fonts directory and has no
     * check for listed paths that have gone missing.
     */
    private List<LocalFont> createExternalFontListOld(Language language) {
        List<LocalFont> fontList = new ArrayList<>();
        File path = FontHistoryStore.getLegacyFontsDirectory();
        String[] files = path.list();
        String jsonString;
        File json = new File(path.getAbsolutePath() + "/fonts.json");
        // A missing or empty legacy directory returns at once, so neither the directory nor a
        // fonts.json is created.
        if(files == null || files.length == 0) return fontList;
        String lang = language.language.split(",")[0];
        if (!json.exists()) {
            if (json.getParentFile() != null) {
                json.getParentFile().mkdirs();
            }
        }

        try {
            if (!json.exists()) {
                json.createNewFile();
            }
            InputStream inputStream = new FileInputStream(json);
            jsonString = inputStreamToString(inputStream);
            List<FontObject> fontObjects;
            if (!jsonString.isEmpty()) {
                Type type = new TypeToken<ArrayList<FontObject>>() {
                }.getType();
                try {
                    fontObjects = new Gson().fromJson(jsonString, type);
                } catch (JsonParseException e) {
                    fontObjects = createJsonFont(files, path, json);
                }

                // files is known to be non-null here because of the early return, so no null guard
                // is needed.
                if ( files.length - 1 != fontObjects.size()) {
                    fontObjects = createJsonFont(files, path, json);
                }

            } else {
                fontObjects = createJsonFont(files, path, json);
            }
            if (language.equals(Language.ALL)) {
                for (FontObject fontObject : fontObjects) {
                    LocalFont localFont = fontObjectToLocalFont(fontObject);
                    if (textLayerState.getFontSourceName() != null) {
                        localFont.setSelected(localFont.getName().equals(textLayerState.getFontSourceName()));
                    }


                    if (fontPersistence.isFavorite(localFont)) {
                        localFont.setFavorite(true);
                    }

                    if (!fontPersistence.isDownloaded(localFont)) {
                        fontPersistence.saveDownload(fontObject);
                    }

                    fontList.add(localFont);
                }
            } else {
                for (FontObject fontObject : fontObjects) {
                    if (fontObject.getLanguage().contains(lang)) {
                        LocalFont localFont = fontObjectToLocalFont(fontObject);
                        if (textLayerState.getFontSourceName() != null) {
                            localFont.setSelected(localFont.getName().equals(textLayerState.getFontSourceName()));
                        }


                        if (fontPersistence.isFavorite(localFont)) {
                            localFont.setFavorite(true);
                        }

                        if (!fontPersistence.isDownloaded(localFont)) {
                            fontPersistence.saveDownload(fontObject);
                        }

                        fontList.add(localFont);
                    }
                }

            }

        } catch (IOException e) {
            e.printStackTrace();
        }
        return fontList;
    }

    /**
     * The order is disk fonts first, then legacy fonts, then bundled assets. No duplicate check is
     * made across the three sources.
     */
    private List<LocalFont> createFontList(Context context, Language language) {
        List<LocalFont> allList = new ArrayList<>();
        List<LocalFont> externalFonts = new ArrayList<>(createExternalFontList(context, language));
        List<LocalFont> legacyFonts = createExternalFontListOld(language);
        // The legacy list is read on every version, which also runs its index rebuild and download
        // bookkeeping. It is only added to the result below Q, and both branches of this inner
        // check add it there.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {

            if (legacyFonts.isEmpty() == false) {
                allList.addAll(externalFonts);
                allList.addAll(legacyFonts);
            }else{
                allList.addAll(externalFonts);
            }
        } else {
            allList.addAll(externalFonts);
        }
        allList.addAll(createAssetFontList(context, language));


        return allList;
    }

    /**
     * Entries are made only for names ending in .ttf or .otf, in any case. Each is tagged with
     * language "all" and marked external. A null listing writes an empty array.
     */
    private List<FontObject> createJsonFont(String[] files, File path, File json) throws IOException {
        List<FontObject> fontObjects = new ArrayList<>();

        if (files != null) {

            for (String file : files) {
                FontObject fontObject = new FontObject();
                if (FontUtils.isFontAccepted(file)) {
                    File ttf = new File(path, file);
                    fontObject.setName(file);
                    fontObject.setLanguage(Collections.singletonList("all"));
                    fontObject.setExternal(true);
                    fontObject.setPath(ttf.getAbsolutePath());
                    fontObjects.add(fontObject);
                }
            }
        }

        // The whole file is rewritten with the new list (FileWriter with append false truncates
        // it). The returned list is exactly what was written. fonts.json is not a .ttf or .otf
        // name, so it never indexes itself.
        Gson gson = new GsonBuilder().setPrettyPrinting().create();
        String jsonString = gson.toJson(fontObjects);

        try (BufferedWriter writer = new BufferedWriter(new FileWriter(json, false))) {
            writer.append(jsonString);
            writer.newLine();
        }

        return fontObjects;
    }


    /**
     * External entries load a Typeface from their absolute file path. Internal entries with no
     * path become the system sans-serif font named "Roboto (Default)". Other internal entries pass
     * their path as a string to the cache helper.
     */
    private static LocalFont fontObjectToLocalFont(FontObject fontObject) {
        if (fontObject.isExternal()) {
            return new LocalFont(FontCacheHelper.getInstance().getTypeface(new File(fontObject.getPath())),
                    fontObject.getName(), fontObject.getLanguage());

        } else {
            if (fontObject.getPath() == null) {
                return new LocalFont(Typeface.create("sans-serif", Typeface.NORMAL),
                        "Roboto (Default)", fontObject.getLanguage());

            } else {
                return new LocalFont(FontCacheHelper.getInstance().getTypeface(fontObject.getPath()),
                        fontObject.getName(), fontObject.getLanguage());

            }

        }
    }


    /**
     * Cancels the previous task, starts a new one, and arms a 10-second timeout on it. The
     * LiveData is returned at once and is filled asynchronously.
     */
    private LiveData<ProcessState> getLoadListState(FontPages fontPages, Language language) {
        // A task already submitted keeps running, but once marked cancelled it posts nothing more
        // to the shared loadListState, so an older list cannot replace a newer one.
        if (retrieveLocalFontRunnable != null) {
            retrieveLocalFontRunnable.cancelRequest = true;
        }

        retrieveLocalFontRunnable = new RetrieveLocalFontRunnable(fontPages, language);

        // networkIO() also offers schedule below, so it is a scheduled executor. The disk and
        // asset reads run on it rather than on the caller's thread.
        Future future = AppExecutors.getInstance().networkIO().submit(
                retrieveLocalFontRunnable
        );

        // The timeout goes through the Future rather than the cancelRequest flag, so its effect
        // depends on the task reacting to the interrupt.
        AppExecutors.getInstance().networkIO().schedule(() -> {
            // Cancel the load if it is still running after 10 seconds.
            future.cancel(true);
        }, 10000, TimeUnit.MILLISECONDS);

        return loadListState;
    }

    /**
     * readLine drops line breaks, so the lines are joined with nothing between them, which is
     * harmless for JSON. Closing the BufferedReader also closes the given stream.
     */
    public static String inputStreamToString(InputStream is) throws IOException {
        StringBuilder stringBuilder = new StringBuilder();
        String line = null;
        InputStreamReader inputStreamReader = new InputStreamReader(is, StandardCharsets.UTF_8);
        BufferedReader bufferedReader = new BufferedReader(inputStreamReader);

        while ((line = bufferedReader.readLine()) != null) {
            stringBuilder.append(line);
        }

        bufferedReader.close();

        return stringBuilder.toString();
    }

    /**
     * Builds the favourites page from the semicolon-separated names kept by FontPersistence. Each
     * name is resolved first as a file in the fonts directory, then as an asset under fonts/, and
     * the bundled default name maps to the system sans-serif font. A null store yields an empty
     * list.
     */
    public List<LocalFont> createFavoritesFontList() {

        String auxFavor = fontPersistence.getFavorites();
        List<LocalFont> localFontList = new ArrayList<>();
        if (auxFavor != null) {
            // Empty pieces, such as the one after a trailing ";", are dropped by the blank check
            // below.
            String[] favoritesList = auxFavor.split(";");

            for (String font : favoritesList) {
                if (!font.trim().isEmpty()) {
                    LocalFont localFont;
                    // A downloaded file of the same name wins over an asset. This is how fonts
                    // from the directory are found again, since their stored name is the file
                    // name.
                    File downloadTtf = new File(FontHistoryStore.getFontsDirectory(context), font);
                    if (downloadTtf.exists()) {
                        Typeface typeface = FontCacheHelper.getInstance().getTypeface(downloadTtf);
                        localFont = new LocalFont(typeface, font);
                    } else {
                        if (!font.equals("Roboto (Default)")) {
                            Typeface typeface = FontCacheHelper.getInstance().getTypeface("fonts/" + font);
                            localFont = new LocalFont(typeface, font);
                        } else {
                            localFont = new LocalFont(Typeface.create("sans-serif", Typeface.NORMAL),
                                    "Roboto (Default)");
                        }
                    }


                    // As with the disk lists, no default is selected when the text layer has no
                    // font source name.
                    if (textLayerState.getFontSourceName() != null) {
                        localFont.setSelected(localFont.getName().equals(textLayerState.getFontSourceName()));
                    }

                    if (fontPersistence.isFavorite(localFont)) {
                        localFont.setFavorite(true);
                    }


                    localFontList.add(localFont);
                }

            }
        }

        return localFontList;
    }

    /**
     * The favourites page ignores the language, so ALL is passed only to fill the parameter.
     */
    public LiveData<ProcessState> getFavoriteStateList() {
        return getLoadListState(FontPages.Favorites, Language.ALL);
    }

    public LiveData<ProcessState> getListState(FontPages fontPages, Language language) {
        return getLoadListState(fontPages, language);
    }

    /**
     * A non-static inner class, so it reads context and textLayerState and posts to the outer
     * loadListState.
     */
    class RetrieveLocalFontRunnable implements Runnable {

        /**
         * Written on the requesting thread and read on the executor thread, hence volatile. Once
         * set, the task still finishes its work but posts nothing more.
         */
        volatile boolean cancelRequest;

        private Language language;

        private FontPages currentPage;

        public RetrieveLocalFontRunnable(FontPages currentPage, Language language) {
            this.currentPage = currentPage;
            this.language = language;
        }


        @Override
        public void run() {
            // postValue hands the value to the main thread. If Loading and Success are both posted
            // before the main thread runs, observers may see only Success.
            if (!cancelRequest) {
                loadListState.postValue(new ProcessState.Loading());
            }

            List<LocalFont> localFonts;

            // The favourites page and the other pages have separate builders. Only the latter take
            // the language into account.
            if (currentPage == FontPages.Favorites) {
                localFonts = createFavoritesFontList();
            } else {
                localFonts = createFontList(context, language);
            }

            // The flag is checked again after the slow list building, because a newer request may
            // have arrived while it ran.
            if (!cancelRequest) {
                loadListState.postValue(new ProcessState.Success(localFonts));
            }
        }
    }


}
