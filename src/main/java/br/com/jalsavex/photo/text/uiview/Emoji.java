/*
 * Holds an emoji's int code and label and passes them through a Parcel. writeToParcel writes the
 * int, then the string, and the protected constructor, called by CREATOR, reads them back in that
 * order.
 */
package br.com.jalsavex.photo.text.uiview;

import android.os.Parcel;
import android.os.Parcelable;

public class Emoji implements Parcelable {
    public static final Parcelable.Creator<Emoji> CREATOR = new Parcelable.Creator<Emoji>() {
        @Override
        public Emoji createFromParcel(Parcel in) {
            // Importante: A leitura dos parametros deve seguir exatamente
            // a sequencia que foi feita a escrita
            return new Emoji(in);
        }


        @Override
        public Emoji[] newArray(int size) {
            return new Emoji[size];
        }
    };
    public int code;

    public String label;

    public Emoji() {
    }

    protected Emoji(Parcel in) {
        this.code = in.readInt();
        this.label = in.readString();
    }

    @Override
    public int describeContents() {
        // 0 means the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.code);
        dest.writeString(this.label);
    }


}
