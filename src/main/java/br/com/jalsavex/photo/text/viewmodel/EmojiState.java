package br.com.jalsavex.photo.text.viewmodel;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Editable state of one emoji layer. position is the top-left corner in image coordinates and
 * textSize the emoji's size in pixels. rotation is in degrees
 * about the emoji's centre, and flip mirrors it horizontally. The colour adjustments leave the
 * emoji unchanged at their defaults: brightness is an offset added to red, green and blue (0, in
 * colour units of -255 to 255), hue a rotation in degrees (0, -180 to 180) and saturation a
 * factor (1; 0 is grey).
 */
public class EmojiState implements Parcelable {

    public static final Parcelable.Creator<EmojiState> CREATOR = new Parcelable.Creator<EmojiState>() {
        @Override
        public EmojiState createFromParcel(Parcel in) {
            return new EmojiState(in);
        }

        @Override
        public EmojiState[] newArray(int size) {
            return new EmojiState[size];
        }
    };

    private String emojiString;
    private float textSize;
    private ParceablePointF position = new ParceablePointF(0, 0);
    private boolean selected;
    private boolean flip;
    private float rotation = 0;
    private float brightness = 0;
    private float hue = 0;
    private float saturation = 1;

    public EmojiState() {

    }

    /**
     * Reads the fields in the order writeToParcel writes them; both must change together.
     */
    protected EmojiState(Parcel in) {
        emojiString = in.readString();
        textSize = in.readFloat();
        position = in.readParcelable(ParceablePointF.class.getClassLoader());
        selected = in.readByte() != 0;
        flip = in.readByte() != 0;
        rotation = in.readFloat();
        brightness = in.readFloat();
        hue = in.readFloat();
        saturation = in.readFloat();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Copies the state through a Parcel, so the copy shares nothing with the source.
     */
    public EmojiState generateClone() {
        Parcel parcel = null;
        try {
            parcel = Parcel.obtain();
            parcel.writeParcelable(this, 0);
            parcel.setDataPosition(0);
            return parcel.readParcelable(EmojiState.class.getClassLoader());
        } finally {
            if (parcel != null) {
                parcel.recycle();
            }
        }
    }

    public float getBrightness() {
        return brightness;
    }

    public String getEmojiString() {
        return emojiString;
    }

    public float getHue() {
        return hue;
    }

    public ParceablePointF getPosition() {
        return position;
    }

    public float getRotation() {
        return rotation;
    }

    public float getSaturation() {
        return saturation;
    }

    public float getTextSize() {
        return textSize;
    }

    public boolean isFlip() {
        return flip;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setBrightness(float brightness) {
        this.brightness = brightness;
    }

    public void setEmojiString(String emojiString) {
        this.emojiString = emojiString;
    }

    public void setFlip(boolean flip) {
        this.flip = flip;
    }

    public void setHue(float hue) {
        this.hue = hue;
    }

    public void setPosition(ParceablePointF position) {
        this.position = position;
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
    }

    public void setSaturation(float saturation) {
        this.saturation = saturation;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setTextSize(float textSize) {
        this.textSize = textSize;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(emojiString);
        dest.writeFloat(textSize);
        dest.writeParcelable(position, flags);
        dest.writeByte((byte) (selected ? 1 : 0));
        dest.writeByte((byte) (flip ? 1 : 0));
        dest.writeFloat(rotation);
        dest.writeFloat(brightness);
        dest.writeFloat(hue);
        dest.writeFloat(saturation);
    }
}
