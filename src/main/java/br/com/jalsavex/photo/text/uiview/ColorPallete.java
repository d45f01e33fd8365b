/*
 * Holds an ordered list of colour ints together with a cursor and flags for a selectable colour
 * palette. It can be sent through a Parcel. getAll returns palettes saved through FontHistoryStore
 * followed by a freshly built set of built-in ones. addCustomPallete saves a palette only when it
 * has at least two colours and then marks it custom and committed. equals compares only the colour
 * sequences, and getColorForIndex wraps any index onto the list.
 */
package br.com.jalsavex.photo.text.uiview;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.appcompat.app.AppCompatActivity;

import app.photo.util.FontHistoryStore;

import java.util.ArrayList;
import java.util.List;

public class ColorPallete implements Parcelable {

    public ArrayList<Integer> colors = new ArrayList<>();
    public int cursor = 0;
    public boolean custom = false;
    /**
     * Null means no index is stored. writeToParcel encodes this with a presence byte.
     */
    public Integer storedIndex = null;
    /**
     * Set to true by addCustomPallete once the palette has been handed to FontHistoryStore.
     */
    public boolean commited = false;

    public ColorPallete() {
    }

    public void addColor(Integer color) {
        colors.add(color);
    }

    public static void addCustomPallete(AppCompatActivity activity, ColorPallete colorPallete) {

        // A null list or fewer than two colours is rejected with a console message. Nothing is
        // stored, and custom and commited keep their values.
        if (colorPallete.colors != null && colorPallete.colors.size() >= 2) {
            FontHistoryStore.addColorPallete(activity, colorPallete);
            colorPallete.custom = true;
            colorPallete.commited = true;
        } else {
            System.out.println("ColorPallete.addCustomPallete NAO ADICIONOU ITEM INVALIDO");
        }
    }

    public static List<ColorPallete> getAll(AppCompatActivity activity) {

        List<ColorPallete> list = new ArrayList<>();

        // ordem custom depois default

        list.addAll(FontHistoryStore.getColorPalletes(activity));

        // Built-ins go after the saved palettes, so a built-in's position in the list moves up
        // with each saved palette.
        list.addAll(getDefault());

        return list;
    }

    /**
     * Builds 21 new palettes of two to five colours on every call. Callers can change cursor or
     * flags on them without touching the copies other callers got.
     */
    private static List<ColorPallete> getDefault() {

        List<ColorPallete> list = new ArrayList<>();

        ColorPallete p = new ColorPallete();
        p.addColor(-2168107);
        p.addColor(-9921139);
        p.addColor(-732548);
        p.addColor(-1141648);
        p.addColor(-2728373);
        list.add(p);

        p = new ColorPallete();
        p.addColor(-887163);
        p.addColor(-8040323);
        p.addColor(-9675125);
        p.addColor(-9270865);
        p.addColor(-6241591);
        list.add(p);

        p = new ColorPallete();
        p.addColor(-2041910);
        p.addColor(-7562349);
        p.addColor(-13476777);
        p.addColor(-16119799);
        p.addColor(-10206162);
        list.add(p);

        p = new ColorPallete();
        p.addColor(-933192);
        p.addColor(-3049372);
        p.addColor(-1986200);
        p.addColor(-10203051);
        p.addColor(-14328479);
        list.add(p);

        p = new ColorPallete();
        p.addColor(-6476756);
        p.addColor(-14872558);
        p.addColor(-13157074);
        p.addColor(-9012140);
        p.addColor(-4742798);
        list.add(p);

        p = new ColorPallete();
        p.addColor(-2493493);
        p.addColor(-7683408);
        list.add(p);

        p = new ColorPallete();
        p.addColor(-2582459);
        p.addColor(-663637);
        list.add(p);

        p = new ColorPallete();
        p.addColor(-13682340);
        p.addColor(-11835759);
        p.addColor(-8017971);
        list.add(p);

        p = new ColorPallete();
        p.addColor(-1521228);
        p.addColor(-4815230);
        p.addColor(-7903875);
        list.add(p);

        p = new ColorPallete();
        p.addColor(-968104);
        p.addColor(-678396);
        p.addColor(-11019827);
        list.add(p);

        p = new ColorPallete();
        p.addColor(-2152880);
        p.addColor(-1083252);
        p.addColor(-609852);
        list.add(p);

        p = new ColorPallete();
        p.addColor(-13361061);
        p.addColor(-11192700);
        p.addColor(-8694108);
        list.add(p);

        p = new ColorPallete();
        p.addColor(-16640742);
        p.addColor(-16500153);
        p.addColor(-16222063);
        list.add(p);

        p = new ColorPallete();
        p.addColor(-14991783);
        p.addColor(-855824);
        p.addColor(-21504);
        list.add(p);

        p = new ColorPallete();
        p.addColor(-2602436);
        p.addColor(-5818323);
        p.addColor(-2602436);
        p.addColor(-49356);
        list.add(p);

        p = new ColorPallete();
        p.addColor(-1821);
        p.addColor(-3355489);
        p.addColor(-13421779);
        p.addColor(-6310708);
        p.addColor(-2408187);
        list.add(p);

        p = new ColorPallete();
        p.addColor(-40648);
        p.addColor(-99);
        p.addColor(-4265057);
        p.addColor(-8798833);
        p.addColor(-16735352);
        list.add(p);

        p = new ColorPallete();
        p.addColor(-10923455);
        p.addColor(-4673892);
        p.addColor(-1);
        p.addColor(-5451828);
        p.addColor(-7730921);
        list.add(p);

        p = new ColorPallete();
        p.addColor(-4935791);
        p.addColor(-8882362);
        p.addColor(-12566242);
        p.addColor(-13487331);
        p.addColor(-4182016);
        list.add(p);

        p = new ColorPallete();
        p.addColor(-14079703);
        p.addColor(-10782602);
        p.addColor(-7364981);
        p.addColor(-858442);
        p.addColor(-12506590);
        list.add(p);

        p = new ColorPallete();
        p.addColor(-16465985);
        p.addColor(-3474216);
        p.addColor(-530073);
        p.addColor(-5648556);
        p.addColor(-10973401);
        list.add(p);

        return list;
    }

    @Override
    public int describeContents() {
        // 0 tells Android the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Field order here must match the Parcel constructor exactly, since the fields are read
        // back positionally: cursor, custom, storedIndex presence byte and value, commited,
        // colors.
        out.writeInt(cursor);
        out.writeByte((byte) (custom ? 1 : 0));

        if (storedIndex == null) {
            out.writeByte((byte) 0);
        } else {
            out.writeByte((byte) 1);
            out.writeInt(storedIndex);
        }

        out.writeByte((byte) (commited ? 1 : 0));
        // The list is written as a Serializable, and the constructor casts it back to
        // ArrayList<Integer>.
        out.writeSerializable(colors);
    }

    public static final Parcelable.Creator<ColorPallete> CREATOR
            = new Parcelable.Creator<ColorPallete>() {
        public ColorPallete createFromParcel(Parcel in) {
            return new ColorPallete(in);
        }

        public ColorPallete[] newArray(int size) {
            return new ColorPallete[size];
        }
    };

    protected ColorPallete(Parcel in) {
        cursor = in.readInt();
        custom = in.readByte() != 0;
        // Reads the int only when the presence byte was 1, mirroring writeToParcel, so a null
        // storedIndex survives the round trip.
        storedIndex = in.readByte() != 0 ? in.readInt() : null;
        commited = in.readByte() != 0;
        colors = (ArrayList<Integer>) in.readSerializable();
    }

    @Override
    public boolean equals(Object t) {

        if (t != null) {
            if (t instanceof ColorPallete) {
                ColorPallete other = (ColorPallete) t;
                if (other.colors != null && this.colors != null) {
                    if (other.colors.size() == this.colors.size()) {
                        boolean sameColors = true;
                        for (int i = 0; i < other.colors.size(); i++) {
                            // Compares unboxed values, so equal colours held in different Integer
                            // objects still match.
                            if (other.colors.get(i).intValue() != this.colors.get(i).intValue()) {
                                sameColors = false;
                            }
                        }
                        return sameColors;
                    }
                }
            }
        }

        return false;
    }

    public int getColorForIndex(int index) {
        // Wraps the index onto the list. With three colours, index 4 gives 4 % 3 = 1, the second
        // colour. An empty list makes the modulo throw ArithmeticException, and a negative index
        // yields a negative position that get rejects.
        return colors.get(index % colors.size());
    }
}
