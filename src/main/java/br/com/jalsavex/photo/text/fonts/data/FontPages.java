/*
 * Enumerates the pages of the font picker, each with one Android resource id in attrs. A Parcel
 * stores only the constant's name, which CREATOR reads back through valueOf, so renaming a
 * constant breaks parcels written earlier.
 */
package br.com.jalsavex.photo.text.fonts.data;

import android.os.Parcel;
import android.os.Parcelable;

import br.com.jalsavex.photo.text.R;

public enum FontPages implements Parcelable {
    Recents(R.string.recents_font_title),
    Fonts(R.string.fonts_font_title),
    Favorites(R.string.favorites_font_title),
    /**
     * Unlike the other constants, this one holds a drawable resource id rather than a string id.
     */
    More(R.drawable.ic_round_add_circle_24);

    public final int attrs;


    FontPages(int attrs) {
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

    public static final Creator<FontPages> CREATOR = new Creator<FontPages>() {
        @Override
        public FontPages createFromParcel(Parcel in) {
            return FontPages.valueOf(in.readString());
        }

        @Override
        public FontPages[] newArray(int size) {
            return new FontPages[size];
        }
    };
}
