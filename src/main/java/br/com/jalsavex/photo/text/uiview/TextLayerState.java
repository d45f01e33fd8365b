/*
 * Holds the styling and placement data for one text layer: colours, stroke, shadow, font,
 * alignment, balloon options, canvas percentages, rotation, size and curve, and carries it through
 * a Parcel. writeToParcel and the Parcel constructor walk the fields in one fixed order, with a
 * presence byte before each nullable Integer, so the two must always change together. equals and
 * hashCode look only at visual style fields, while compareTo orders layers by creationDate alone.
 * The Typeface is transient and not parcelled; only fontSourceName travels, so a restored layer
 * has a null typeface until setTypeface is called again.
 */
package br.com.jalsavex.photo.text.uiview;

import android.graphics.PointF;
import android.graphics.Typeface;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.Gravity;

import br.com.jalsavex.photo.text.TEXT_STYLE;

import java.util.Objects;

public class TextLayerState implements Parcelable, Comparable<TextLayerState> {

    /**
     * These map to android.view.Gravity values. The no-arg constructor sets textAlignment to
     * Gravity.LEFT.
     */
    public static int ALIGMENT_LEFT = Gravity.LEFT;
    public static int ALIGMENT_RIGHT = Gravity.RIGHT;
    public static int ALIGMENT_CENTER = Gravity.CENTER_HORIZONTAL;
    /**
     * setTextSize raises any smaller size to this value.
     */
    public static float MIN_TEXT_SIZE = 3f;

    private TEXT_STYLE textStyle;
    /**
     * The nullable Integers (background colour, shadow colour, shadow radius) use null for unset,
     * which the parcel encodes as a 0 marker byte.
     */
    private Integer backGroundColor;
    private int backgroundAlpha;
    private int textColor;
    private int strokeColor;
    private boolean bold;
    private boolean italic;
    private String text;
    /**
     * Typeface is not Parcelable, which is why only fontSourceName is written for the font.
     */
    private transient Typeface typeface;
    private String fontSourceName;
    private float strokeWidth;
    private Integer shadowColor;
    private boolean selected;
    private Integer shadowRadius;
    private int textAlignment;
    private boolean commited;
    private int arrowPosition;
    private int balllonMargin;
    private double canvasWidthPercentage;
    private double canvasHeightPercentage;
    private boolean ballonTypeThinking;
    private ColorPallete colorPallete;
    /**
     * compareTo orders layers by this value. It stays 0 until setCreationDate is called.
     */
    private long creationDate;
    private PointF position;
    private int fontRotate;
    private double verticalCurve;
    private double horizontalCurve;
    private boolean flipedCurve;
    private float textSize;

    /**
     * Fields not set here keep Java defaults. textSize starts at 0, below MIN_TEXT_SIZE, because
     * the clamp is applied only through setTextSize; text, position and typeface start null.
     */
    public TextLayerState() {
        this.textStyle = null;
        this.backGroundColor = null;
        this.textAlignment = Gravity.LEFT;
        this.commited = false;
        this.balllonMargin = 0;
        this.canvasWidthPercentage = 0.5;
        this.canvasHeightPercentage = 0.4;
        this.ballonTypeThinking = false;
        this.colorPallete = null;
        this.verticalCurve = 1f;
        this.horizontalCurve = 1f;
        this.flipedCurve = false;

    }


    public void setTextSize(float size) {
        if (size < MIN_TEXT_SIZE) {
            System.out.println("TextLayerState.setTextSize ----- seria " + size + "  , mas tamanho minimo esta limitado a 5");
        }
        // Clamps rather than rejects: 2.5f becomes 3f and 12f stays 12f. The message above prints
        // only when clamping happens.
        this.textSize = Math.max(size, MIN_TEXT_SIZE);
    }


    /**
     * Meant for logging; verticalCurve, horizontalCurve and flipedCurve are not listed.
     */
    @Override
    public String toString() {
        return "TextLayerState{" +
                "textStyle=" + textStyle +
                ", backGroundColor=" + backGroundColor +
                ", backgroundAlpha=" + backgroundAlpha +
                ", textColor=" + textColor +
                ", strokeColor=" + strokeColor +
                ", bold=" + bold +
                ", italic=" + italic +
                ", text='" + text + '\'' +
                ", typeface=" + typeface +
                ", fontSourceName='" + fontSourceName + '\'' +
                ", strokeWidth=" + strokeWidth +
                ", shadowColor=" + shadowColor +
                ", selected=" + selected +
                ", shadowRadius=" + shadowRadius +
                ", textAlignment=" + textAlignment +
                ", commited=" + commited +
                ", arrowPosition=" + arrowPosition +
                ", balllonMargin=" + balllonMargin +
                ", canvasWidthPercentage=" + canvasWidthPercentage +
                ", canvasHeightPercentage=" + canvasHeightPercentage +
                ", ballonTypeThinking=" + ballonTypeThinking +
                ", colorPallete=" + colorPallete +
                ", creationDate=" + creationDate +
                ", position=" + position +
                ", fontRotate=" + fontRotate +
                ", textSize=" + textSize +
                '}';
    }


    /**
     * Returns -1 when this layer is newer. For example, this=200 and other=100 gives -1, so a sorted
     * list puts the most recent layer first. Equal timestamps give 0 even when other fields
     * differ.
     */
    @Override
    public int compareTo(TextLayerState other) {
        //ordena do mais recente para o mais antigo

        long timestamp1 = this.creationDate;
        long timestamp2 = other.creationDate;


        // The timestamps are compared directly rather than subtracted, so large or negative values
        // cannot overflow the int result.
        if (timestamp2 < timestamp1) {
            return -1;
        } else if (timestamp2 == timestamp1) {
            return 0;
        } else {
            return 1;
        }
    }


    /**
     * Builds a layer from the parcel alone. The no-arg constructor's defaults are not applied,
     * since every field except typeface is read back.
     */
    protected TextLayerState(Parcel in) {


        // Reads must mirror writeToParcel exactly. A 0 byte means the Integer was null and no int
        // follows; otherwise the int comes next. Reading one field out of order shifts every later
        // value.
        if (in.readByte() == 0) {
            backGroundColor = null;
        } else {
            backGroundColor = in.readInt();
        }
        backgroundAlpha = in.readInt();
        textColor = in.readInt();
        strokeColor = in.readInt();
        // Each boolean travels as one byte, and any nonzero value reads as true.
        bold = in.readByte() != 0;
        italic = in.readByte() != 0;
        text = in.readString();
        strokeWidth = in.readFloat();

        if (in.readByte() == 0) {
            shadowColor = null;
        } else {
            shadowColor = in.readInt();
        }

        selected = in.readByte() != 0;

        if (in.readByte() == 0) {
            shadowRadius = null;
        } else {
            shadowRadius = in.readInt();
        }

        // Any int is accepted here; nothing limits it to the ALIGMENT constants.
        textAlignment = in.readInt();
        commited = in.readByte() != 0;
        arrowPosition = in.readInt();
        balllonMargin = in.readInt();
        canvasWidthPercentage = in.readDouble();
        canvasHeightPercentage = in.readDouble();
        ballonTypeThinking = in.readByte() != 0;
        // Palette and position are nested Parcelables, and a null written by writeParcelable reads
        // back as null.
        colorPallete = in.readParcelable(ColorPallete.class.getClassLoader());
        fontRotate = in.readInt();
        textSize = in.readFloat();
        fontSourceName = in.readString();

        String textStyleName = in.readString();

        // The enum travels by name. A null name leaves textStyle null, while a name not in
        // TEXT_STYLE makes valueOf throw IllegalArgumentException.
        if (textStyleName != null) {
            textStyle = TEXT_STYLE.valueOf(textStyleName);
        }

        position = in.readParcelable(PointF.class.getClassLoader());
        creationDate = in.readLong();


        // The curve fields come last, after creationDate, matching their place in writeToParcel.
        verticalCurve = in.readDouble();
        horizontalCurve = in.readDouble();
        flipedCurve = in.readByte() != 0;

    }

    /**
     * Android looks up this static CREATOR to rebuild instances from a Parcel. newArray lets
     * arrays of layers be unparcelled.
     */
    public static final Creator<TextLayerState> CREATOR = new Creator<TextLayerState>() {
        @Override
        public TextLayerState createFromParcel(Parcel in) {
            return new TextLayerState(in);
        }

        @Override
        public TextLayerState[] newArray(int size) {
            return new TextLayerState[size];
        }
    };


    /**
     * Identity check through Object.equals, true only for the same instance, whereas equals
     * compares style fields.
     */
    public boolean objectEquals(Object o) {
        return super.equals(o);
    }


    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || TextLayerState.class != o.getClass())
            return false;

        TextLayerState textLayerState = (TextLayerState) o;

        // Text, size, position, selection, alignment and creation time are not compared, so two
        // layers with different text but the same style are equal.
        if (getTextColor() != textLayerState.getTextColor() ||
                getStrokeColor() != textLayerState.getStrokeColor() ||
                isBold() != textLayerState.isBold() ||
                isItalic() != textLayerState.isItalic() ||
                Float.compare(textLayerState.getStrokeWidth(), getStrokeWidth()) != 0) {
            return false;
        }

        // Null-safe match: it passes when both names are null or are equal strings, and fails when
        // exactly one is null. For example, "serif" against null returns false.
        if ((getFontSourceName() != null || textLayerState.getFontSourceName() != null) &&
                (getFontSourceName() == null || textLayerState.getFontSourceName() == null || getFontSourceName().equals(textLayerState.getFontSourceName()) == false)) {
            return false;
        }

        // The same null-safe rule applies to the palette, with ColorPallete.equals used when both
        // are set.
        if ((getColorPallete() != null || textLayerState.getColorPallete() != null) &&
                (getColorPallete() == null || textLayerState.getColorPallete() == null || getColorPallete().equals(textLayerState.getColorPallete()) == false)) {
            return false;
        }

        return true;
    }

    /**
     * Built from the fields equals compares, so equal states hash alike. The palette is left out
     * because ColorPallete keeps Object's hashCode.
     */
    @Override
    public int hashCode() {
        return Objects.hash(getTextColor(), getStrokeColor(), isBold(), isItalic(), getStrokeWidth(), getFontSourceName());
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {


        // Written in the order the Parcel constructor reads. A null Integer writes only the 0
        // marker; a set one writes 1 and then the int.
        if (backGroundColor == null) {
            dest.writeByte((byte) (0));
        } else {
            dest.writeByte((byte) (1));
            dest.writeInt(backGroundColor);
        }
        dest.writeInt(backgroundAlpha);
        dest.writeInt(textColor);
        dest.writeInt(strokeColor);
        dest.writeByte((byte) (bold ? 1 : 0));
        dest.writeByte((byte) (italic ? 1 : 0));
        dest.writeString(text);
        dest.writeFloat(strokeWidth);


        if (shadowColor == null) {
            dest.writeByte((byte) (0));
        } else {
            dest.writeByte((byte) (1));
            dest.writeInt(shadowColor);
        }
        dest.writeByte((byte) (selected ? 1 : 0));

        if (shadowRadius == null) {
            dest.writeByte((byte) (0));
        } else {
            dest.writeByte((byte) (1));
            dest.writeInt(shadowRadius);
        }


        dest.writeInt(textAlignment);
        dest.writeByte((byte) (commited ? 1 : 0));
        dest.writeInt(arrowPosition);
        dest.writeInt(balllonMargin);
        dest.writeDouble(canvasWidthPercentage);
        dest.writeDouble(canvasHeightPercentage);
        dest.writeByte((byte) (ballonTypeThinking ? 1 : 0));
        // flags is passed on so nested Parcelables see the same write flags.
        dest.writeParcelable(colorPallete, flags);
        dest.writeInt(fontRotate);
        dest.writeFloat(textSize);
        dest.writeString(fontSourceName);
        // The enum is written by name, so reordering TEXT_STYLE constants does not affect
        // parcelled layers, but renaming one makes reading fail.
        dest.writeString(textStyle == null ? null : textStyle.name());
        dest.writeParcelable(position, flags);
        dest.writeLong(creationDate);
        dest.writeDouble(verticalCurve);
        dest.writeDouble(horizontalCurve);
        dest.writeByte((byte) (flipedCurve ? 1 : 0));
    }


    public boolean isBold() {
        return bold;
    }

    public void setBold(boolean bold) {
        this.bold = bold;
    }

    public boolean isItalic() {
        return italic;
    }

    public void setItalic(boolean italic) {
        this.italic = italic;
    }

    public String getFontSourceName() {
        return fontSourceName;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public TEXT_STYLE getTextStyle() {
        return textStyle;
    }

    public void setTextStyle(TEXT_STYLE textStyle) {
        this.textStyle = textStyle;
    }

    public Integer getBackGroundColor() {
        return backGroundColor;
    }

    public void setBackGroundColor(Integer backGroundColor) {
        this.backGroundColor = backGroundColor;
    }

    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(int textColor) {
        // The palette is cleared first, so after this call the layer carries only the explicit
        // colour and equals compares no palette.
        setColorPallete(null);
        this.textColor = textColor;
    }

    public float getStrokeWidth() {
        return strokeWidth;
    }

    public void setStrokeWidth(float strokeWidth) {
        this.strokeWidth = strokeWidth;
    }

    public int getStrokeColor() {
        return strokeColor;
    }

    public void setStrokeColor(int strokeColor) {
        this.strokeColor = strokeColor;
    }

    public void setSelected(boolean selected) {
        System.out.println("TextLayerState.setSelected " + getTextStyle() + " selected : " + selected);
        this.selected = selected;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setShadowColor(Integer shadowColor) {
        this.shadowColor = shadowColor;
    }

    public void setShadowRadius(Integer shadowRadius) {
        this.shadowRadius = shadowRadius;
    }

    public Integer getShadowColor() {
        return shadowColor;
    }


    public int getTextAlignment() {
        return textAlignment;
    }

    public void setTextAlignment(int textAlignment) {
        this.textAlignment = textAlignment;
    }

    public boolean isCommited() {
        return commited;
    }

    public void setCommited(boolean commited) {
        this.commited = commited;
    }

    public int getArrowPosition() {
        return arrowPosition;
    }

    public void setArrowPosition(int arrowPosition) {
        this.arrowPosition = arrowPosition;
    }

    public int getBalllonMargin() {

        return balllonMargin;
    }

    public void setBalllonMargin(int balllonMargin) {
        this.balllonMargin = balllonMargin;
    }

    public double getCanvasWidthPercentage() {
        return canvasWidthPercentage;
    }

    public void setCanvasWidthPercentage(double canvasWidthPercentage) {
        this.canvasWidthPercentage = canvasWidthPercentage;
    }


    public int getBackgroundAlpha() {
        return backgroundAlpha;
    }

    public void setBackgroundAlpha(int backgroundAlpha) {
        this.backgroundAlpha = backgroundAlpha;
    }

    public boolean isBallonTypeThinking() {
        return ballonTypeThinking;
    }

    public void setBallonTypeThinking(boolean ballonTypeThinking) {
        this.ballonTypeThinking = ballonTypeThinking;
    }

    public ColorPallete getColorPallete() {
        return colorPallete;
    }

    public void setColorPallete(ColorPallete colorPallete) {
        this.colorPallete = colorPallete;
    }

    public void setCreationDate(long creationDate) {
        this.creationDate = creationDate;
    }

    public PointF getPosition() {
        return position;
    }

    public void setPosition(PointF position) {
        this.position = position;
    }

    public int getFontRotate() {
        return fontRotate;
    }

    public void setFontRotate(int fontRotate) {
        this.fontRotate = fontRotate;
    }

    public float getTextSize() {
        return textSize;
    }

    /**
     * Typeface and source name are set together, which keeps the parcelled name in step with the
     * in-memory Typeface.
     */
    public void setTypeface(Typeface typeface, String fontSourceName) {

        this.typeface = typeface;
        this.fontSourceName = fontSourceName;

    }

    public Typeface getTypeface() {
        return typeface;
    }

    public double getVerticalCurve() {
        return verticalCurve;
    }

    public void setVerticalCurve(double verticalCurve) {
        this.verticalCurve = verticalCurve;
    }

    public double getHorizontalCurve() {
        return horizontalCurve;
    }

    public void setHorizontalCurve(double horizontalCurve) {
        this.horizontalCurve = horizontalCurve;
    }

    public boolean isFlipedCurve() {
        return flipedCurve;
    }

    public void setFlipedCurve(boolean flipedCurve) {
        this.flipedCurve = flipedCurve;
    }
}
