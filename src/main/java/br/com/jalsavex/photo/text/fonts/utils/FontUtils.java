/*
 * Static helpers for font files and for the language chip filter. Imported fonts are copied from a
 * content Uri into the FontHistoryStore fonts directory after a check on name and extension.
 * Downloaded fonts get a file name built from their family name. toLocalFontList resolves each
 * name first against that directory, then against bundled assets under fonts/, then against the
 * system sans-serif default, loading through FontCacheHelper. getChipIdByLanguage maps Language to
 * chips by a fixed position, and getLanguageByChip uses Language.values() order, so both depend on
 * the chips being laid out in those orders.
 */
package br.com.jalsavex.photo.text.fonts.utils;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.util.Pair;
import android.widget.HorizontalScrollView;

import androidx.annotation.Nullable;

import br.com.jalsavex.photo.text.fonts.data.Fontsource;
import br.com.jalsavex.photo.text.fonts.data.Language;
import br.com.jalsavex.photo.text.fonts.data.LocalFont;
import br.com.jalsavex.photo.text.viewmodel.TextLayerState;

import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;

import app.photo.util.FontHistoryStore;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class FontUtils {

    /**
     * Entry 0 is null, so code reading this array has to handle a missing name at the first
     * position.
     */
    public static String[] ASSET_FONTS = {null, "Almarai.ttf", "AmaticSC.ttf", "Amiri.ttf", "Arapey.ttf", "Bahiana.ttf", "Barrio.ttf", "Butcherman.ttf", "CabinSketch.ttf", "Cairo.ttf", "ChakraPetch.ttf", "Chonburi.ttf", "FrederickatheGreat.ttf", "Frijole.ttf", "HanaleiFill.ttf", "Hannari.ttf", "IndieFlower.ttf", "Itim.ttf", "Kanit.ttf", "KaushanScript.ttf", "Kokoro.ttf", "Lalezar.ttf", "Lateef.ttf", "Lemonada.ttf", "MPLUS1p.ttf", "Mirza.ttf", "MrBedfort.ttf", "NanumGothic.ttf", "Nikukyu.ttf", "Nosifer.ttf", "NotoSansJP.otf", "NotoSerifTC.otf", "OpenSans.ttf", "PTSerif.ttf", "Pacifico.ttf", "PermanentMarker.ttf", "RugeBoogie.ttf", "SigmarOne.ttf", "Sriracha.ttf", "Tajawal.ttf", "Trirong.ttf", "Unlock.ttf", "Yellowtail.ttf"};
    public static final String[] LANGUAGES = {"ar", "bn", "el", "gu", "iw", "or", "si", "ja", "my-MM", "km", "kn", "ko", "ml", "sr", "ta", "te", "th", "vi", "zh-CN", "zh-HK", "zh-TW"};

    /**
     * Copies in 1 KB chunks and overwrites dest, because append is false. Try-with-resources
     * closes both streams even when the copy fails.
     */
    public static void copyFile(Context context, Uri origin, File dest) throws Throwable {
        try (BufferedInputStream bis = new BufferedInputStream(context.getContentResolver().openInputStream(origin));
             OutputStream out = new BufferedOutputStream(new FileOutputStream(dest, false))) {
            byte[] buffer = new byte[1024];
            int read = bis.read(buffer);
            while (read != -1) {
                out.write(buffer, 0, read);
                read = bis.read(buffer);
            }
        }
    }

    public static File createFontFile(Context context, Fontsource font) {
        File fontDirectory = FontHistoryStore.getFontsDirectory(context);

        if (fontDirectory != null && fontDirectory.exists()) {
            fontDirectory.mkdir();
        }

        // The file name is the same string FontPersistence uses as the download key, so the file
        // and its record agree.
        return new File(fontDirectory, getFormattedName(font));
    }

    /**
     * Looks for the font by its LocalFont name in the fonts directory. Returns false for a null
     * font, a missing file or a failed delete.
     */
    public static boolean deleteFont(Context context, LocalFont localFont) {
        if (localFont != null) {
            File fontFile = new File(FontHistoryStore.getFontsDirectory(context), localFont.getName());
            if (fontFile.exists()) {
                return fontFile.delete();
            }
        }
        return false;
    }

    public static File extractFromUri(Context context, Uri uri) throws Throwable {
        Pair<String, String> infos = getFileNameById(context, uri);
        String fileName = infos.first;
        String extension = infos.second;
        if (fileName == null) {
            // When the provider gives no display name, the name is built from nanoTime plus the
            // extension taken from the MIME type, for example "123456.ttf".
            fileName = System.nanoTime() + extension;
        }
        // Keeps only the last path segment, so a provider name containing slashes still lands
        // directly in the fonts directory.
        fileName = new File(fileName).getName();

        // Only names ending in .ttf or .otf, in any case, are copied. Any other name returns null
        // with nothing written.
        if (FontUtils.isFontAccepted(fileName)) {
            File out = new File(FontHistoryStore.getFontsDirectory(context), fileName);
            copyFile(context, uri, out);
            return out;
        }

        return null;
    }

    /**
     * Maps ALL or null to chip position 0 and ARABIC through VIETNAMESE to positions 1 to 22.
     * Unlisted languages fall back to position 0. Asking for position k needs at least k+1 chips,
     * or get throws IndexOutOfBoundsException.
     */
    public static int getChipIdByLanguage(@Nullable Language language, ChipGroup chipGroup) {
        List<Integer> chipIdList = getChipIdList(chipGroup);

        if (language == null || language.equals(Language.ALL)) {
            return chipIdList.get(0);
        }

        if (language.equals(Language.ARABIC)) {
            return chipIdList.get(1);
        }

        if (language.equals(Language.BENGALI)) {
            return chipIdList.get(2);
        }

        if (language.equals(Language.CHINESE_HK)) {
            return chipIdList.get(3);
        }

        if (language.equals(Language.CHINESE_SIMPLIFIED)) {
            return chipIdList.get(4);
        }

        if (language.equals(Language.CHINESE_TRADITIONAL)) {
            return chipIdList.get(5);
        }

        if (language.equals(Language.CYRILLIC)) {
            return chipIdList.get(6);
        }

        if (language.equals(Language.GREEK)) {
            return chipIdList.get(7);
        }

        if (language.equals(Language.GUJARATI)) {
            return chipIdList.get(8);
        }

        if (language.equals(Language.HEBREW)) {
            return chipIdList.get(9);
        }
        if (language.equals(Language.JAPANESE)) {
            return chipIdList.get(10);
        }

        if (language.equals(Language.KANNADA)) {
            return chipIdList.get(11);
        }

        if (language.equals(Language.KHMER)) {
            return chipIdList.get(12);
        }

        if (language.equals(Language.KOREAN)) {
            return chipIdList.get(13);
        }

        if (language.equals(Language.LATIN)) {
            return chipIdList.get(14);
        }

        if (language.equals(Language.MALAYALAM)) {
            return chipIdList.get(15);
        }

        if (language.equals(Language.MYANMAR)) {
            return chipIdList.get(16);
        }

        if (language.equals(Language.ORIYA)) {
            return chipIdList.get(17);
        }

        if (language.equals(Language.SINHALA)) {
            return chipIdList.get(18);
        }

        if (language.equals(Language.TAMIL)) {
            return chipIdList.get(19);
        }

        if (language.equals(Language.TELUGU)) {
            return chipIdList.get(20);
        }

        if (language.equals(Language.THAI)) {
            return chipIdList.get(21);
        }

        if (language.equals(Language.VIETNAMESE)) {
            return chipIdList.get(22);
        }

        return chipIdList.get(0);
    }

    public static List<Integer> getChipIdList(ChipGroup chipGroup) {
        List<Integer> chipIdList = new ArrayList<>();
        // Ids are collected in child order, so list positions match the chip layout.
        for (int i = 0, length = chipGroup.getChildCount(); i < length; i++) {
            chipIdList.add(chipGroup.getChildAt(i).getId());
        }

        return chipIdList;
    }

    public static Pair<String, String> getFileNameById(Context context, Uri uri) {

        // query may return null; that case still yields the MIME-based extension, with a null
        // name.
        Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
        String mime = context.getContentResolver().getType(uri);
        if (mime == null) {
            mime = "font/ttf";
        }

        // Only the "font/" prefix is rewritten: "font/otf" gives ".otf", and a missing type,
        // treated as font/ttf, gives ".ttf". Other MIME types pass through unchanged.
        mime = mime.replace("font/", ".");

        if (cursor != null) {

            int nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
            // Reads the first row only. No row or no name column gives no name.
            String name = nameIndex >= 0 && cursor.moveToFirst() ? cursor.getString(nameIndex) : null;
            cursor.close();
            return new Pair<>(name, mime);
        }

        return new Pair<>(null, mime);
    }

    public static String getFormattedName(Fontsource fontsource) {
        // Removes spaces and appends .ttf, so family "Open Sans" gives "OpenSans.ttf".
        return fontsource.getFamily().replace(" ", "").concat(".ttf");
    }

    public static Language getLanguageByChip(ChipGroup chipGroup) {
        // With no chip checked, the id is View.NO_ID, findViewById returns null and indexOfChild
        // gives -1, so the method returns null.
        Chip childView = chipGroup.findViewById(chipGroup.getCheckedChipId());
        int index = chipGroup.indexOfChild(childView);
        Language language = null;
        if (index != -1) {
            // Chip position is used directly as the Language ordinal, so chip order must follow
            // enum declaration order.
            language = Language.values()[index];
        }

        return language;
    }

    public static boolean isFontAccepted(String fileName) {
        // Locale.ROOT keeps lowercasing independent of the device locale, so ".TTF" always
        // matches.
        return fileName.toLowerCase(Locale.ROOT).endsWith(".ttf") || fileName.toLowerCase(Locale.ROOT).endsWith(".otf");
    }

    public static void scrollToSelected(HorizontalScrollView scrollView, ChipGroup chipGroup) {
        // Posting runs the work after pending layout, so the chip's left edge and width are
        // measured.
        scrollView.post(() -> {

            Chip chip = chipGroup.findViewById(chipGroup.getCheckedChipId());
            // A group left with no chip checked has nothing to bring into view.
            if (chip == null) {
                return;
            }
            int scrollPx = chip.getLeft();

            // Centers against the full screen width from system metrics, not against the scroll
            // view's own width.
            int center = Resources.getSystem().getDisplayMetrics().widthPixels / 2;

            // Chips left of screen center scroll to 0. Otherwise the chip's center is placed at
            // screen center: left 900, width 200 and screen 1080 give 900 - 540 + 100 = 460.
            if (scrollPx < center) {
                scrollPx = 0;
            } else {
                scrollPx = scrollPx - center + (chip.getWidth() / 2);
            }

            System.out.println("FragmentRemoteFontList.scrollToSelected scrollPx " + scrollPx);
            System.out.println("FragmentRemoteFontList.scrollToSelected chip " + chip.getTop());
            scrollView.smoothScrollTo(scrollPx, chip.getTop());
        });
    }


    public static List<LocalFont> toLocalFontList(Context context, TextLayerState state, List<String> fonts) {
        List<LocalFont> localFonts = new ArrayList<>();
        File directory = FontHistoryStore.getFontsDirectory(context);
        // Output keeps the input order.
        for (String s : fonts) {

            LocalFont localFont;
            File file = new File(directory, s);

            // A file in the fonts directory takes precedence over a bundled asset with the same
            // name.
            if (file.exists()) {
                localFont = new LocalFont(FontCacheHelper.getInstance().getTypeface(file), s);
            } else if (!s.equals("Roboto (Default)")) {
                Typeface typeface = FontCacheHelper.getInstance().getTypeface("fonts/" + s);
                localFont = new LocalFont(typeface, s);
            } else {
                localFont = new LocalFont(Typeface.create("sans-serif", Typeface.NORMAL), "Roboto (Default)");
            }

            // An entry is selected when its name equals the state's font source name. When the
            // state has no name, the default entry is selected instead.
            localFont.setSelected(state.getFontSourceName() != null ? localFont.getName().equals(state.getFontSourceName()) : localFont.getName().equals("Roboto (Default)"));


            // Entries whose typeface failed to load are left out, so the result can be shorter
            // than the input.
            if (localFont.getTypeface() != null) {
                localFonts.add(localFont);
            }
        }

        return localFonts;
    }


}
