/*
 * Lists the script filters for fonts, each pairing the subset names used by font entries with a
 * string resource for its label. makeByCode turns a locale code into a filter, and names gives the
 * labels in declaration order. A Parcel stores only the constant name, which is read back through
 * valueOf.
 */
package br.com.jalsavex.photo.text.fonts.data;

import android.os.Parcel;
import android.os.Parcelable;

import br.com.jalsavex.photo.text.R;

public enum Language implements Parcelable {

    ALL("all", R.string.filter_language_all),
    ARABIC("arabic", R.string.filter_language_arabic),
    BENGALI("bengali", R.string.filter_language_bengali),
    CHINESE_HK("chinese-hongkong", R.string.filter_language_chinese_hk),
    CHINESE_SIMPLIFIED("chinese-simplified", R.string.filter_language_chinese_simplified),
    CHINESE_TRADITIONAL("chinese-traditional", R.string.filter_language_chinese_traditional),
    /**
     * Scripts that have an extended subset list both names, separated by a comma;
     * Fontsource.getPreview uses only the part before the comma.
     */
    CYRILLIC("cyrillic,cyrillic-ext", R.string.filter_language_cyrillic),
    GREEK("greek,greek-ext", R.string.filter_language_greek),
    GUJARATI("gujarati", R.string.filter_language_gujarati),
    HEBREW("hebrew", R.string.filter_language_hebrew),
    JAPANESE("japanese", R.string.filter_language_japanese),
    KANNADA("kannada", R.string.filter_language_kannada),
    KHMER("khmer", R.string.filter_language_khmer),
    KOREAN("korean", R.string.filter_language_korean),
    LATIN("latin,latin-ext", R.string.filter_language_latin),
    MALAYALAM("malayalam", R.string.filter_language_malayalam),
    MYANMAR("myanmar", R.string.filter_language_myanmar),
    ORIYA("oriya", R.string.filter_language_oriya),
    SINHALA("sinhala", R.string.filter_language_sinhala),
    TAMIL("tamil", R.string.filter_language_tamil),
    TELUGU("telugu", R.string.filter_language_telugu),
    THAI("thai", R.string.filter_language_thai),
    VIETNAMESE("vietnamese", R.string.filter_language_vietnamese);

    public final String language;
    public final int attrs;

    Language(String language,int attrs) {
        this.language = language;
        this.attrs = attrs;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(name());
    }

    /**
     * Maps a locale code to the filter for its script. Codes must match exactly, so "zh" alone or
     * "ko-KR" fall through to ALL. A null code throws NullPointerException, because a switch on a
     * String dereferences it.
     */
    public static Language makeByCode(String code) {
        switch (code) {
            case "zh-HK":
                return CHINESE_HK;
            case "zh-CN":
                return CHINESE_SIMPLIFIED;
            case "zh-TW":
                return CHINESE_TRADITIONAL;
            // "sr" is the only code mapped to CYRILLIC; codes of other languages written in
            // Cyrillic reach ALL.
            case "sr":
                return CYRILLIC;
            case "el":
                return GREEK;
            // Only "iw" is matched for Hebrew; "he" reaches ALL.
            case "iw":
                return HEBREW;
            case "ar":
                return ARABIC;
            case "bn":
                return BENGALI;
            case "gu":
                return GUJARATI;
            case "ja":
                return JAPANESE;
            case "kn":
                return KANNADA;
            case "km":
                return KHMER;
            case "ko":
                return KOREAN;
            case "ml":
                return MALAYALAM;
            case "my-MM":
                return MYANMAR;
            case "or":
                return ORIYA;
            case "si":
                return SINHALA;
            case "ta":
                return TAMIL;
            case "te":
                return TELUGU;
            case "th":
                return THAI;
            case "vi":
                return VIETNAMESE;
            default:
                return ALL;
        }

    }


    /**
     * Returns the label resource ids in the same order as values(), so entry i of a list built
     * from it corresponds to values()[i]; for example, index 0 is the label of ALL.
     */
    public static int[] names() {
        Language[] vs = Language.values();
        int[] res = new int[vs.length];
        for (int i = 0; i < res.length; i++)
            res[i] = vs[i].attrs;
        return res;
    }
    public static final Creator<Language> CREATOR = new Creator<Language>() {
        @Override
        public Language createFromParcel(Parcel in) {
            // Works only because writeToParcel stores name(); renaming a constant makes older
            // parcels fail in valueOf.
            return Language.valueOf(in.readString());
        }

        @Override
        public Language[] newArray(int size) {
            return new Language[size];
        }
    };
}
