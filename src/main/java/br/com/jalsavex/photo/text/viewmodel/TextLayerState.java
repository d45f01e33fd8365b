/*
 * Holds the editable state of one text layer: its text and font, colors, stroke and shadow,
 * alignment, position, balloon geometry and curve settings, with a getter and setter for each. The
 * state is Parcelable: writeToParcel and the Parcel constructor must handle the same fields in the
 * same order, and each nullable Integer color is written as a presence byte followed by the value.
 * generateClone copies a layer by writing it to a Parcel and reading it back. The Typeface and the
 * emoji bitmap cache are not parcelled, so a restored or cloned layer starts with a null typeface
 * and an empty cache.
 */
package br.com.jalsavex.photo.text.viewmodel;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Parcel;
import android.os.Parcelable;

import br.com.jalsavex.photo.text.TEXT_STYLE;
import br.com.jalsavex.photo.text.uiview.ColorPallete;

import java.util.HashMap;
import java.util.Map;

public class TextLayerState implements Parcelable {

    /**
     * Default value given to strokeColor.
     */
    public static final int TRANSPARENTE = -256;
    public static int ALIGMENT_LEFT = 3;
    public static int ALIGMENT_CENTER = 1;
    public static int ALIGMENT_RIGHT = 5;
    public static float MIN_TEXT_SIZE = 6;
    /**
     * Parcel readers, generateClone among them, use this creator to rebuild a layer.
     * createFromParcel hands off to the Parcel constructor, which must read fields in the order
     * writeToParcel writes them.
     */
    public static final Parcelable.Creator<TextLayerState> CREATOR = new Parcelable.Creator<TextLayerState>() {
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
     * Bitmaps kept between uses. setText and setTextSize clear it, so every entry is dropped
     * whenever the text or its size changes. It is not parcelled, so each restored or cloned layer
     * gets a fresh empty map from this initializer.
     */
    transient public Map<String, Bitmap> cachedEmojis = new HashMap<>();
    private ParceablePointF position = new ParceablePointF(0, 0);
    private TEXT_STYLE textStyle = null;
    /**
     * Null is a valid state here and survives parceling through the presence byte. The same holds
     * for strokeColor, balloonStrokeColor and shadowColor.
     */
    private Integer backGroundColor = null;
    private float backgroundWidth = 1;
    private float backgroundHeight = 1;
    private Integer strokeColor = TRANSPARENTE;
    private int textAlignment = ALIGMENT_CENTER;
    private float balloonWidthScale = 20;
    private float balloonHeightScale = 20;
    private double canvasWidthPercentage = 0.5;
    private double canvasHeightPercentage = 0.4;
    private boolean ballonTypeThinking = false;
    private ColorPallete colorPallete = null;
    private float verticalCurve = 1;
    private float horizontalCurve = 1;
    private boolean flipedCurve = false;
    private boolean isFlippedHorizontally = false;

    private float spaceBetweenLines = 0.15f;
    private float curveLevel = 180;

    private Integer balloonStrokeColor = Color.BLACK;
    private boolean isDefaultBackgroundColor = true;

    /**
     * Set to the current time in milliseconds at construction. The Parcel constructor overwrites
     * it with the written value, so a clone keeps the original's time. Every assignment takes a
     * primitive long, so it is never null.
     */
    private Long creationDate = System.currentTimeMillis();
    private float measuredWidth;
    private float measuredHeight;
    private boolean commited;
    private float balloonStrokeSize;
    private int backgroundAlpha;
    private int textColor;
    private boolean bold;
    private boolean italic;
    private String text;
    private String fontSourceName;
    private float strokeWidth;
    private int fontRotate;
    private float textSize;
    private Integer shadowColor;
    private boolean selected;
    /**
     * Rectangle that translateTo moves together with position for CURVED_TEXT layers; null until
     * setCurvedPosition is called.
     */
    private ParceableRectF curvedPosition;
    private int arrowPosition;
    private float spaceBetweenLetters;
    /**
     * Not written to the parcel; only fontSourceName is kept.
     */
    private transient Typeface typeface;

    //**************************** CLASS CONSTRUCTOR ****************************

    public TextLayerState() {

    }

    /**
     * Field initializers run before this body, so each value read here replaces its default,
     * cachedEmojis gets a new map and typeface stays null. The read order must match writeToParcel
     * exactly, because reordering either side shifts every later value.
     */
    protected TextLayerState(Parcel in) {
        // valueOf throws IllegalArgumentException if the stored name is not a TEXT_STYLE constant.
        textStyle = TEXT_STYLE.valueOf(in.readString());
        measuredWidth = in.readFloat();
        measuredHeight = in.readFloat();
        // Booleans travel as one byte each, with nonzero meaning true.
        commited = in.readByte() != 0;
        isDefaultBackgroundColor = in.readByte() != 0;
        creationDate = in.readLong();
        // readParcelable returns null when null was written, so position can come back null if it
        // was null when written.
        position = in.readParcelable(ParceablePointF.class.getClassLoader());
        // A 0 presence byte means the color was null; otherwise the int follows.
        if (in.readByte() == 0) {
            backGroundColor = null;
        } else {
            backGroundColor = in.readInt();
        }
        if (in.readByte() == 0) {
            balloonStrokeColor = null;
        } else {
            balloonStrokeColor = in.readInt();
        }
        balloonStrokeSize = in.readFloat();
        backgroundWidth = in.readFloat();
        backgroundHeight = in.readFloat();
        backgroundAlpha = in.readInt();
        textColor = in.readInt();
        if (in.readByte() == 0) {
            strokeColor = null;
        } else {
            strokeColor = in.readInt();
        }
        bold = in.readByte() != 0;
        italic = in.readByte() != 0;
        text = in.readString();
        fontSourceName = in.readString();
        strokeWidth = in.readFloat();
        fontRotate = in.readInt();
        textSize = in.readFloat();
        // Same presence-byte scheme as the colors above, written as a conditional expression.
        shadowColor = (in.readByte() == 0) ? null : in.readInt();
        selected = in.readByte() != 0;
        textAlignment = in.readInt();
        curvedPosition = in.readParcelable(ParceableRectF.class.getClassLoader());
        arrowPosition = in.readInt();
        balloonWidthScale = in.readFloat();
        balloonHeightScale = in.readFloat();
        canvasWidthPercentage = in.readDouble();
        canvasHeightPercentage = in.readDouble();
        ballonTypeThinking = in.readByte() != 0;
        // colorPallete is written whether or not it is set, so this read can return null.
        colorPallete = in.readParcelable(ColorPallete.class.getClassLoader());
        verticalCurve = in.readFloat();
        horizontalCurve = in.readFloat();
        flipedCurve = in.readByte() != 0;
        isFlippedHorizontally = in.readByte() != 0;
        spaceBetweenLetters = in.readFloat();
        spaceBetweenLines = in.readFloat();
        curveLevel = in.readFloat();
    }

    @Override
    public int describeContents() {
        // 0 because no file descriptors are written.
        return 0;
    }

    /**
     * Copies the layer through a Parcel round trip, so the copy holds exactly what writeToParcel
     * stores. typeface and cachedEmojis are not carried over, and a caller that needs the font on
     * the copy must set the typeface again.
     */
    public TextLayerState generateClone() {
        Parcel parcel = null;
        try {
            parcel = Parcel.obtain();
            // writeParcelable writes the class name before the fields, and readParcelable uses
            // that name to find CREATOR.
            parcel.writeParcelable(this, 0);
            // Rewinds the parcel. Without this, the read would start after the written data.
            parcel.setDataPosition(0);
            return parcel.readParcelable(TextLayerState.class.getClassLoader());
        } finally {
            if (parcel != null) {
                // Returns the pooled parcel in every case, including when reading throws.
                parcel.recycle();
            }
        }
    }

    //**************************** GETTERS AND SETTERS ****************************

    public int getArrowPosition() {
        return arrowPosition;
    }

    public Integer getBackGroundColor() {
        return backGroundColor;
    }

    public int getBackgroundAlpha() {
        return backgroundAlpha;
    }

    public float getBackgroundHeight() {
        return backgroundHeight;
    }

    public float getBackgroundWidth() {
        return backgroundWidth;
    }

    public float getBalloonHeightScale() {
        return balloonHeightScale;
    }

    /**
     * Unboxes the Integer field, so this throws NullPointerException if null was set or read from
     * the parcel.
     */
    public int getBalloonStrokeColor() {
        return balloonStrokeColor;
    }

    public float getBalloonStrokeSize() {
        return balloonStrokeSize;
    }

    public float getBalloonWidthScale() {
        return balloonWidthScale;
    }

    public double getCanvasHeightPercentage() {
        return canvasHeightPercentage;
    }

    public double getCanvasWidthPercentage() {
        return canvasWidthPercentage;
    }

    public ColorPallete getColorPallete() {
        return colorPallete;
    }

    public long getCreationDate() {
        return creationDate;
    }

    public float getCurveLevel() {
        return curveLevel;
    }

    public ParceableRectF getCurvedPosition() {
        return curvedPosition;
    }

    public int getFontRotate() {
        return fontRotate;
    }

    public String getFontSourceName() {
        return fontSourceName;
    }

    public float getHorizontalCurve() {
        return horizontalCurve;
    }

    public float getMeasuredHeight() {
        return measuredHeight;
    }

    public float getMeasuredWidth() {
        return measuredWidth;
    }

    public ParceablePointF getPosition() {
        return position;
    }

    public Integer getShadowColor() {
        return shadowColor;
    }

    public float getSpaceBetweenLetters() {
        return spaceBetweenLetters;
    }

    public float getSpaceBetweenLines() {
        return spaceBetweenLines;
    }

    public Integer getStrokeColor() {
        return strokeColor;
    }

    public float getStrokeWidth() {
        return strokeWidth;
    }

    public String getText() {
        return text;
    }

    public int getTextAlignment() {
        return textAlignment;
    }

    public int getTextColor() {
        return textColor;
    }

    public float getTextSize() {
        return textSize;
    }

    public TEXT_STYLE getTextStyle() {
        return textStyle;
    }

    public Typeface getTypeface() {
        return typeface;
    }

    public float getVerticalCurve() {
        return verticalCurve;
    }

    public boolean isBallonTypeThinking() {
        return ballonTypeThinking;
    }

    public boolean isBold() {
        return bold;
    }

    public boolean isCommited() {
        return commited;
    }

    public boolean isDefaultBackgroundColor() {
        return isDefaultBackgroundColor;
    }

    public boolean isFlipedCurve() {
        return flipedCurve;
    }

    public boolean isFlippedHorizontally() {
        return isFlippedHorizontally;
    }

    public boolean isItalic() {
        return italic;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setArrowPosition(int arrowPosition) {
        this.arrowPosition = arrowPosition;
    }

    public void setBackGroundColor(Integer backGroundColor) {
        this.backGroundColor = backGroundColor;
    }

    public void setBackgroundAlpha(int backgroundAlpha) {
        this.backgroundAlpha = backgroundAlpha;
    }

    public void setBackgroundHeight(float backgroundHeight) {
        this.backgroundHeight = backgroundHeight;
    }

    public void setBackgroundWidth(float backgroundWidth) {
        this.backgroundWidth = backgroundWidth;
    }

    public void setBallonTypeThinking(boolean ballonTypeThinking) {
        this.ballonTypeThinking = ballonTypeThinking;
    }

    public void setBalloonHeightScale(float balloonHeightScale) {
        this.balloonHeightScale = balloonHeightScale;
    }

    public void setBalloonStrokeColor(Integer balloonStrokeColor) {
        this.balloonStrokeColor = balloonStrokeColor;
    }

    public void setBalloonStrokeSize(float balloonStrokeSize) {
        this.balloonStrokeSize = balloonStrokeSize;
    }

    public void setBalloonWidthScale(float balloonWidthScale) {
        this.balloonWidthScale = balloonWidthScale;
    }

    public void setBold(boolean bold) {
        this.bold = bold;
    }

    public void setCanvasHeightPercentage(double canvasHeightPercentage) {
        this.canvasHeightPercentage = canvasHeightPercentage;
    }

    public void setCanvasWidthPercentage(double canvasWidthPercentage) {
        this.canvasWidthPercentage = canvasWidthPercentage;
    }

    public void setColorPallete(ColorPallete colorPallete) {
        this.colorPallete = colorPallete;
    }

    public void setCommited(boolean commited) {
        this.commited = commited;
    }

    public void setCreationDate(long creationDate) {
        this.creationDate = creationDate;
    }

    public void setCurveLevel(float curveLevel) {
        this.curveLevel = curveLevel;
    }

    public void setCurvedPosition(ParceableRectF curvedPosition) {
        this.curvedPosition = curvedPosition;
    }

    public void setDefaultBackgroundColor(boolean defaultBackgroundColor) {
        isDefaultBackgroundColor = defaultBackgroundColor;
    }

    public void setFlipedCurve(boolean flipedCurve) {
        this.flipedCurve = flipedCurve;
    }

    public void setFlippedHorizontally(boolean flippedHorizontally) {
        isFlippedHorizontally = flippedHorizontally;
    }

    public void setFontRotate(int fontRotate) {
        this.fontRotate = fontRotate;
    }

    public void setHorizontalCurve(float horizontalCurve) {
        this.horizontalCurve = horizontalCurve;
    }

    public void setItalic(boolean italic) {
        this.italic = italic;
    }

    public void setMeasuredHeight(float measuredHeight) {
        this.measuredHeight = measuredHeight;
    }

    public void setMeasuredWidth(float measuredWidth) {
        this.measuredWidth = measuredWidth;
    }

    public void setPosition(ParceablePointF position) {
        this.position = position;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setShadowColor(Integer shadowColor) {
        this.shadowColor = shadowColor;
    }

    public void setSpaceBetweenLetters(float spaceBetweenLetters) {
        this.spaceBetweenLetters = spaceBetweenLetters;
    }

    public void setSpaceBetweenLines(float spaceBetweenLines) {
        this.spaceBetweenLines = spaceBetweenLines;
    }

    public void setStrokeColor(Integer strokeColor) {
        this.strokeColor = strokeColor;
    }

    public void setStrokeWidth(float strokeWidth) {
        this.strokeWidth = strokeWidth;
    }

    public void setText(String text) {
        this.text = text;
        // The emoji cache is tied to the text, so it is emptied whenever the text changes.
        this.cachedEmojis.clear();
    }

    public void setTextAlignment(int textAlignment) {
        this.textAlignment = textAlignment;
    }

    public void setTextColor(int textColor) {
        // A direct color replaces any palette, so the palette is cleared. setColorPallete does not
        // touch textColor, so this rule holds in one direction only.
        this.setColorPallete(null);
        this.textColor = textColor;
    }

    public void setTextSize(float textSize) {
        this.textSize = textSize;
        // As in setText, a size change empties the emoji cache.
        this.cachedEmojis.clear();
    }

    public void setTextStyle(TEXT_STYLE textStyle) {
        this.textStyle = textStyle;
    }

    public void setTypeface(Typeface typeface, String fontSourceName) {
        // Stores the name together with the typeface because only the name is parcelled. A
        // restored layer has a null typeface and only this name to rebuild it from.
        this.typeface = typeface;
        this.fontSourceName = fontSourceName;
    }

    public void setVerticalCurve(float verticalCurve) {
        this.verticalCurve = verticalCurve;
    }

    @Override
    public String toString() {
        // Lists a subset of the fields. The curve settings, flips, line spacing, backgroundHeight
        // and measured sizes are left out.
        return "TextLayerState{" +
                "textStyle=" + textStyle +
                ", backGroundColor=" + backGroundColor +
                ", backgroundAlpha=" + backgroundAlpha +
                ", backgroundWidth=" + backgroundWidth +
                ", spaceBetweenLetter=" + spaceBetweenLetters +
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
                ", textAlignment=" + textAlignment +
                ", commited=" + commited +
                ", arrowPosition=" + arrowPosition +
                ", balloonWidth=" + balloonWidthScale +
                ", balloonHeight=" + balloonHeightScale +
                ", canvasWidthPercentage=" + canvasWidthPercentage +
                ", canvasHeightPercentage=" + canvasHeightPercentage +
                ", ballonTypeThinking=" + ballonTypeThinking +
                ", colorPallete=" + colorPallete +
                ", creationDate=" + creationDate +
                ", position=" + position +
                ", fontRotate=" + fontRotate +
                ", textSize=" + textSize +
                ", balloonStrokeColor=" + balloonStrokeColor +
                ", balloonStrokeSize=" + balloonStrokeSize +
                '}';
    }

    //**************************** PUBLIC METHODS ****************************

    /**
     * Translate the layer position.
     * <p>
     * Handles the CURVED_TEXT case offseting accordingly the curvedPosition property.
     */
    public void translateTo(float x, float y) {

        /* CURVED TEXT SPECIAL TREATMENT.
         * Curved text is positioned by the 'curvedPosition' rectangle, so both 'position'
         * and 'curvedPosition' are offset by the same translation.
         */
        if (this.textStyle == TEXT_STYLE.CURVED_TEXT && this.curvedPosition != null) {
            // The delta is taken from the old position, so it must be computed before setPosition
            // replaces it. Example: with position (10, 20), translateTo(30, 25) gives a delta of
            // (20, 5), which moves a rect of 0,0,100,50 to 20,5,120,55.
            float translationX = x - this.position.x;
            float translationY = y - this.position.y;

            this.curvedPosition.left = (this.curvedPosition.left + translationX);
            this.curvedPosition.right = (this.curvedPosition.right + translationX);
            this.curvedPosition.top = (this.curvedPosition.top + translationY);
            this.curvedPosition.bottom = (this.curvedPosition.bottom + translationY);
        }

        // For other styles, or when curvedPosition is null, only this step runs. A new point is
        // assigned rather than the old one mutated, so a caller holding the previous point object
        // keeps its old coordinates.
        this.setPosition(new ParceablePointF(x, y));
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // textStyle must be non-null before writing, because name() is called on it. The reader
        // restores it with valueOf.
        dest.writeString(textStyle.name());
        dest.writeFloat(measuredWidth);
        dest.writeFloat(measuredHeight);
        dest.writeByte((byte) (commited ? 1 : 0));
        dest.writeByte((byte) (isDefaultBackgroundColor ? 1 : 0));
        dest.writeLong(creationDate);
        // writeParcelable accepts null, and the matching read then returns null.
        dest.writeParcelable(position, flags);
        // Each nullable Integer is written as 1 followed by the int, or as 0 alone. The reader
        // branches on that byte.
        if (backGroundColor == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(backGroundColor);
        }
        if (balloonStrokeColor == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(balloonStrokeColor);
        }
        dest.writeFloat(balloonStrokeSize);
        dest.writeFloat(backgroundWidth);
        dest.writeFloat(backgroundHeight);
        dest.writeInt(backgroundAlpha);
        dest.writeInt(textColor);
        if (strokeColor == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(strokeColor);
        }
        dest.writeByte((byte) (bold ? 1 : 0));
        dest.writeByte((byte) (italic ? 1 : 0));
        dest.writeString(text);
        dest.writeString(fontSourceName);
        dest.writeFloat(strokeWidth);
        dest.writeInt(fontRotate);
        dest.writeFloat(textSize);
        if (shadowColor == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(shadowColor);
        }
        dest.writeByte((byte) (selected ? 1 : 0));
        dest.writeInt(textAlignment);
        // curvedPosition is null until setCurvedPosition is called, and null is written as such.
        dest.writeParcelable(curvedPosition, flags);
        dest.writeInt(arrowPosition);
        dest.writeFloat(balloonWidthScale);
        dest.writeFloat(balloonHeightScale);
        dest.writeDouble(canvasWidthPercentage);
        dest.writeDouble(canvasHeightPercentage);
        dest.writeByte((byte) (ballonTypeThinking ? 1 : 0));
        dest.writeParcelable(colorPallete, flags);
        dest.writeFloat(verticalCurve);
        dest.writeFloat(horizontalCurve);
        dest.writeByte((byte) (flipedCurve ? 1 : 0));
        dest.writeByte((byte) (isFlippedHorizontally ? 1 : 0));
        dest.writeFloat(spaceBetweenLetters);
        dest.writeFloat(spaceBetweenLines);
        // Last field written. A new field must be added at the same relative position here and in
        // the Parcel constructor.
        dest.writeFloat(curveLevel);
    }
}
