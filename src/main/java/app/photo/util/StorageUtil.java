package app.photo.util;

import android.content.Context;
import android.content.SharedPreferences;

import br.com.jalsavex.photo.text.viewmodel.TextLayerState;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Saved text styles and installed font files. The styles are kept as one JSON list in a
 * preferences file, newest first; the typeface is not stored and is loaded again from the font
 * name.
 */
public class StorageUtil {

    private static final String STYLES_PREFERENCES = "saved_text_styles";
    private static final String STYLES_KEY = "styles";

    /**
     * Every call reads the stored list again, so each caller gets its own objects.
     */
    public static List<TextLayerState> loadStyles(Context context) {
        String json = getPreferences(context).getString(STYLES_KEY, null);
        List<TextLayerState> styles = null;
        if (json != null) {
            styles = new Gson().fromJson(json, new TypeToken<ArrayList<TextLayerState>>() {
            }.getType());
        }
        if (styles == null) {
            styles = new ArrayList<>();
        }
        for (TextLayerState style : styles) {
            style.setTypeface(TextUtil.loadTypeface(context, style.getFontSourceName()), style.getFontSourceName());
        }
        return styles;
    }

    public static boolean containsStyle(Context context, TextLayerState style) {
        for (TextLayerState saved : loadStyles(context)) {
            if (isSameStyle(saved, style)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The new style goes first in the list.
     */
    public static void saveStyle(Context context, TextLayerState style) {
        List<TextLayerState> styles = loadStyles(context);
        styles.add(0, style);
        storeStyles(context, styles);
    }

    /**
     * Removes every stored style that is the same style as the given one.
     */
    public static void deleteStyle(Context context, TextLayerState style) {
        List<TextLayerState> styles = loadStyles(context);
        List<TextLayerState> kept = new ArrayList<>();
        for (TextLayerState saved : styles) {
            if (!isSameStyle(saved, style)) {
                kept.add(saved);
            }
        }
        storeStyles(context, kept);
    }

    /**
     * Deletes an installed font file from the font directory. Returns false when there was no
     * such file or it could not be deleted.
     */
    public static boolean deleteFont(Context context, String fontName) {
        File file = new File(FontHistoryStore.getFontsDirectory(context), fontName);
        return file.exists() && file.delete();
    }

    /**
     * Two styles are the same when text colour, stroke colour and width, bold, italic, font name,
     * palette and the background that {@link TextUtil#copyStateProperties} copies match; text,
     * position and size are ignored.
     */
    private static boolean isSameStyle(TextLayerState a, TextLayerState b) {
        if (a == null || b == null) {
            return a == b;
        }
        if (a.getTextColor() != b.getTextColor()
                || !Objects.equals(a.getStrokeColor(), b.getStrokeColor())
                || a.isBold() != b.isBold()
                || a.isItalic() != b.isItalic()
                || Float.compare(a.getStrokeWidth(), b.getStrokeWidth()) != 0
                || a.isDefaultBackgroundColor() != b.isDefaultBackgroundColor()) {
            return false;
        }
        if (!a.isDefaultBackgroundColor()
                && (!Objects.equals(a.getBackGroundColor(), b.getBackGroundColor())
                || a.getBackgroundAlpha() != b.getBackgroundAlpha()
                || Float.compare(a.getBackgroundWidth(), b.getBackgroundWidth()) != 0
                || Float.compare(a.getBackgroundHeight(), b.getBackgroundHeight()) != 0)) {
            return false;
        }
        return Objects.equals(a.getFontSourceName(), b.getFontSourceName())
                && Objects.equals(a.getColorPallete(), b.getColorPallete());
    }

    private static void storeStyles(Context context, List<TextLayerState> styles) {
        getPreferences(context).edit().putString(STYLES_KEY, new Gson().toJson(styles)).commit();
    }

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(STYLES_PREFERENCES, Context.MODE_PRIVATE);
    }
}
