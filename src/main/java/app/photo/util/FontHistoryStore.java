package app.photo.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import androidx.appcompat.app.AppCompatActivity;

import br.com.jalsavex.photo.text.uiview.ColorPallete;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Where the user's fonts live and what the user chose before: the font directory, the recently
 * used fonts and the custom colour palettes. Recents and palettes are kept in one preferences
 * file as JSON, so they survive restarts.
 */
public class FontHistoryStore {

    /**
     * The same folder name as InstallFontActivity.CUSTOM_FONTS_DIR and DownloadFonts' request.
     */
    private static final String FONTS_DIR = "CustomFonts";
    private static final String PREFERENCES = "font_history_store";
    private static final String RECENT_FONTS = "recent_fonts";
    private static final String COLOR_PALLETES = "color_palletes";
    /**
     * The oldest recent font is dropped once the list is longer than this.
     */
    private static final int MAX_RECENT_FONTS = 20;

    /**
     * CustomFonts in the app's external files dir, the folder DownloadFonts and
     * InstallFontActivity write to. Falls back to the internal files dir when shared storage is
     * not available.
     */
    public static File getFontsDirectory(Context context) {
        File directory = context.getExternalFilesDir(FONTS_DIR);
        if (directory == null) {
            directory = new File(context.getFilesDir(), FONTS_DIR);
            directory.mkdirs();
        }
        return directory;
    }

    /**
     * The folder used before Android Q, on the root of the shared storage. It is never created
     * here: a missing folder lists as null.
     */
    public static File getLegacyFontsDirectory() {
        return new File(Environment.getExternalStorageDirectory(), FONTS_DIR);
    }

    /**
     * Font files (.ttf/.otf) in the font directory, by name.
     */
    public static List<String> getFonts(Context context) {
        List<String> fonts = new ArrayList<>();
        String[] files = getFontsDirectory(context).list();
        if (files != null) {
            for (String file : files) {
                String lower = file.toLowerCase(Locale.ROOT);
                if (lower.endsWith(".ttf") || lower.endsWith(".otf")) {
                    fonts.add(file);
                }
            }
        }
        Collections.sort(fonts, String.CASE_INSENSITIVE_ORDER);
        return fonts;
    }

    /**
     * Puts the font first in the recent list; a font already there moves up instead of repeating.
     */
    public static void addFont(Context context, String font) {
        List<String> recents = getRecentFonts(context);
        recents.remove(font);
        recents.add(0, font);
        while (recents.size() > MAX_RECENT_FONTS) {
            recents.remove(recents.size() - 1);
        }
        getPreferences(context).edit().putString(RECENT_FONTS, new Gson().toJson(recents)).apply();
    }

    /**
     * Most recent first.
     */
    public static List<String> getRecentFonts(Context context) {
        String json = getPreferences(context).getString(RECENT_FONTS, null);
        List<String> recents = new ArrayList<>();
        if (json != null) {
            recents.addAll(Arrays.asList(new Gson().fromJson(json, String[].class)));
        }
        return recents;
    }

    /**
     * Stores the palette's colours after the ones already stored.
     */
    public static void addColorPallete(AppCompatActivity activity, ColorPallete pallete) {
        List<List<Integer>> stored = readPalletes(activity);
        stored.add(new ArrayList<>(pallete.colors));
        writePalletes(activity, stored);
    }

    /**
     * The stored palettes in the order they were added, each marked custom and commited, with its
     * position in the store as storedIndex.
     */
    public static List<ColorPallete> getColorPalletes(AppCompatActivity activity) {
        List<ColorPallete> palletes = new ArrayList<>();
        List<List<Integer>> stored = readPalletes(activity);
        for (int i = 0; i < stored.size(); i++) {
            ColorPallete pallete = new ColorPallete();
            pallete.colors.addAll(stored.get(i));
            pallete.custom = true;
            pallete.commited = true;
            pallete.storedIndex = i;
            palletes.add(pallete);
        }
        return palletes;
    }

    /**
     * Removes the stored palette at the palette's storedIndex when it holds the same colours, else
     * the first stored palette with the same colours.
     */
    public static void removeCustomPallete(AppCompatActivity activity, ColorPallete pallete) {
        List<ColorPallete> palletes = getColorPalletes(activity);
        int index = palletes.indexOf(pallete);
        Integer storedIndex = pallete.storedIndex;
        if (storedIndex != null && storedIndex >= 0 && storedIndex < palletes.size()
                && palletes.get(storedIndex).equals(pallete)) {
            index = storedIndex;
        }
        if (index != -1) {
            List<List<Integer>> stored = readPalletes(activity);
            stored.remove(index);
            writePalletes(activity, stored);
        }
    }

    private static List<List<Integer>> readPalletes(Context context) {
        String json = getPreferences(context).getString(COLOR_PALLETES, null);
        List<List<Integer>> stored = new ArrayList<>();
        if (json != null) {
            Type type = new TypeToken<ArrayList<ArrayList<Integer>>>() {
            }.getType();
            List<List<Integer>> read = new Gson().fromJson(json, type);
            stored.addAll(read);
        }
        return stored;
    }

    private static void writePalletes(Context context, List<List<Integer>> stored) {
        getPreferences(context).edit().putString(COLOR_PALLETES, new Gson().toJson(stored)).apply();
    }

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }
}
