/*
 * Stores font state in a private SharedPreferences file. Each downloaded font is a key, either a
 * formatted family name or a file name, whose value is its absolute path, and a font counts as
 * downloaded whenever its key has any value. Favorites are one string of names, each followed by
 * ';'. The last chosen Language is stored by its enum name. getSavedFont loads the stored path
 * through FontCacheHelper, which must be initialized first. All writes go through one shared
 * editor and apply() asynchronously.
 */
package br.com.jalsavex.photo.text.fonts.utils;

import android.content.Context;
import android.content.SharedPreferences;

import br.com.jalsavex.photo.text.fonts.data.FontObject;
import br.com.jalsavex.photo.text.fonts.data.Fontsource;
import br.com.jalsavex.photo.text.fonts.data.Language;
import br.com.jalsavex.photo.text.fonts.data.LocalFont;

import java.io.File;

public class FontPersistence {
    private static final String FONT_PERSISTENCE_KEY = "fonts_persistence";
    private static final String FONTS_FAVORITES = "favorites_fonts";
    private final SharedPreferences.Editor preferenceEditor;
    private final SharedPreferences sharedPreferences;

    public FontPersistence(Context context) {
        sharedPreferences = context.getSharedPreferences(FONT_PERSISTENCE_KEY, Context.MODE_PRIVATE);
        preferenceEditor = sharedPreferences.edit();
    }

    public void favoriteFont(LocalFont localFont) {
        String favorites = sharedPreferences.getString(FONTS_FAVORITES, "");

        if (favorites == null) {
            favorites = "";
        }

        // Appends the name plus ';', so "" becomes "A.ttf;" and then "A.ttf;B.ttf;". A name added
        // twice is stored twice; removeFavorite drops every copy.
        preferenceEditor.putString(FONTS_FAVORITES, favorites + localFont.getName() + ";").apply();
    }

    public String getFavorites() {
        return sharedPreferences.getString(FONTS_FAVORITES, "");
    }

    public Language getLastSelectedLanguage() {
        String name = this.sharedPreferences.getString("last_language", null);
        Language language = null;
        if (name != null) {
            // valueOf throws IllegalArgumentException if the stored name no longer matches a
            // Language constant.
            language = Language.valueOf(name);
        }

        return language;
    }

    public LocalFont getSavedFont(Fontsource fontsource) {
        if (isDownloaded(fontsource)) {
            // Same key that saveDownload(Fontsource, File) writes, so only fonts saved that way
            // are found here.
            String path = sharedPreferences.getString(FontUtils.getFormattedName(fontsource), null);

            if (path != null) {
                File file = new File(path);
                return new LocalFont(FontCacheHelper.getInstance().getTypeface(file), file.getName());
            }
        }

        return null;
    }

    public boolean isDownloaded(Fontsource fontsource) {
        return this.sharedPreferences.getString(FontUtils.getFormattedName(fontsource), null) != null;
    }

    public boolean isDownloaded(LocalFont font) {
        return this.sharedPreferences.getString(font.getName(), null) != null;
    }

    public boolean isDownloaded(String fontSourcePrefId) {
        return this.sharedPreferences.getString(fontSourcePrefId, null) != null;
    }

    public boolean isFavorite(LocalFont localFont) {
        String fontsFavorites = sharedPreferences.getString(FONTS_FAVORITES, "");
        // The leading ';' lets the first entry match like the others, and wrapping the name in ';'
        // prevents partial matches, so "B.ttf" does not match inside ";AB.ttf;". An empty name is
        // never a favorite.
        return fontsFavorites != null && (";" + fontsFavorites).contains(";" + localFont.getName() + ";") && !localFont.getName().isEmpty();
    }

    /**
     * Rebuilds the list, dropping every entry equal to the name. Matching is exact here, as in
     * isFavorite.
     */
    public void removeFavorite(LocalFont localFont) {
        String fontsFavorites = sharedPreferences.getString(FONTS_FAVORITES, "");
        StringBuilder builder = new StringBuilder();

        if (fontsFavorites != null) {
            // split drops trailing empty pieces, so "A;B;" gives A and B; removing A stores "B;".
            for (String fontName : fontsFavorites.split(";")) {
                if (!localFont.getName().equals(fontName)) {
                    builder.append(fontName).append(";");
                }
            }
        }
        preferenceEditor.putString(FONTS_FAVORITES, builder.toString()).apply();
    }

    public void removeFont(LocalFont font) {
        if (isDownloaded(font)) {
            // Clears only the preference entry; the file on disk stays unless deleted separately,
            // as FontUtils.deleteFont does.
            this.preferenceEditor.remove(font.getName()).apply();
        }
    }

    public void removeFont(String fontId) {
        if (isDownloaded(fontId)) {
            this.preferenceEditor.remove(fontId).apply();
        }
    }

    public void saveDownload(FontObject object) {
        preferenceEditor.putString(object.getName(), object.getPath()).apply();
    }

    public void saveDownload(Fontsource fontsource, File file) {
        // The key comes from getFormattedName, matching isDownloaded(Fontsource) and getSavedFont.
        preferenceEditor.putString(FontUtils.getFormattedName(fontsource), file.getAbsolutePath()).apply();
    }

    public void saveDownload(File file) {
        if (file != null) {
            // Keyed by file name, which is what isDownloaded(LocalFont) and removeFont(LocalFont)
            // look up when the LocalFont name is that file name.
            preferenceEditor.putString(file.getName(), file.getAbsolutePath()).apply();
        }
    }

    public void setLastSelectedLanguage(Language language) {
        this.preferenceEditor.putString("last_language", language.name()).apply();
    }

}
