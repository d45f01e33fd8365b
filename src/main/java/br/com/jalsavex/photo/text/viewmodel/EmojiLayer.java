package br.com.jalsavex.photo.text.viewmodel;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.core.content.ContextCompat;

import br.com.jalsavex.photo.text.R;

import app.photo.util.ColorMatrixUtil;
import app.photo.util.DisplayUtil;
import app.photo.util.EmojiCatalog;

/**
 * An emoji drawn as a bitmap at its state's position, size, rotation and flip, with the state's
 * brightness, hue and saturation applied. Only the state and the committed flag are parcelled;
 * a layer read from a parcel has no context and serves only to hand its state back.
 */
public class EmojiLayer implements GenericLayer, Parcelable {

    public static final Creator<EmojiLayer> CREATOR = new Creator<EmojiLayer>() {
        @Override
        public EmojiLayer createFromParcel(Parcel in) {
            return new EmojiLayer(in);
        }

        @Override
        public EmojiLayer[] newArray(int size) {
            return new EmojiLayer[size];
        }
    };

    /**
     * Distance in image pixels the finger must travel before a touch starts moving the layer.
     */
    private static final float MOVE_THRESHOLD = 15;

    private Context context;

    private EmojiState state = new EmojiState();

    private boolean commited = false;

    private RectF screenPosition = new RectF();

    private int resizingType = -1;

    private PointF touchPoint = null;

    private PointF downPoint = null;

    private boolean moving = false;

    /**
     * The bitmap is reloaded only when the emoji or its size changed since it was drawn.
     */
    private transient Bitmap bitmap;
    private transient String bitmapEmoji;
    private transient float bitmapSize;

    private transient Bitmap resizeBitmapIcon;

    public EmojiLayer(Context context) {
        this.context = context;
        this.resizeBitmapIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_resize_48);
    }

    public EmojiLayer(Context context, EmojiState state) {
        this(context);
        this.state = state;
    }

    protected EmojiLayer(Parcel in) {
        this.state = in.readParcelable(EmojiState.class.getClassLoader());
        this.commited = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.state, flags);
        dest.writeByte((byte) (this.commited ? 1 : 0));
    }

    private Bitmap getBitmap() {
        String emoji = this.state.getEmojiString();
        if (this.bitmap == null || !emoji.equals(this.bitmapEmoji) || this.bitmapSize != this.state.getTextSize()) {
            this.bitmap = EmojiCatalog.loadPixelBitmap(emoji, this.state.getTextSize());
            this.bitmapEmoji = emoji;
            this.bitmapSize = this.state.getTextSize();
        }
        return this.bitmap;
    }

    /**
     * Saturation is applied first, then the hue rotation, then the brightness offset.
     */
    private ColorMatrix getColorMatrix() {
        ColorMatrix colorMatrix = new ColorMatrix();
        colorMatrix.setSaturation(this.state.getSaturation());
        ColorMatrixUtil.applyHueRotation(colorMatrix, this.state.getHue());
        float brightness = this.state.getBrightness();
        colorMatrix.postConcat(new ColorMatrix(new float[]{
                1, 0, 0, 0, brightness,
                0, 1, 0, 0, brightness,
                0, 0, 1, 0, brightness,
                0, 0, 0, 1, 0}));
        return colorMatrix;
    }

    private RectF getHandleRect(RectF position) {
        float size = DisplayUtil.dpToPx(this.context.getResources(), 20);
        return new RectF(position.right, position.bottom, position.right + size, position.bottom + size);
    }

    @Override
    public void actionDown(float x, float y) {
        ParceablePointF position = this.state.getPosition();
        this.touchPoint = new PointF(x - position.x, y - position.y);
        this.downPoint = new PointF(x, y);
        this.moving = false;
    }

    /**
     * Nothing moves until the finger is more than MOVE_THRESHOLD from where it went down, so a
     * tap never shifts the emoji; from then on the grabbed point follows the finger exactly.
     */
    @Override
    public void actionMove(float x, float y) {
        if (this.touchPoint == null || this.resizingType == 0) {
            return;
        }
        if (!this.moving && Math.hypot(x - this.downPoint.x, y - this.downPoint.y) > MOVE_THRESHOLD) {
            this.moving = true;
        }
        if (this.moving) {
            this.state.setPosition(new ParceablePointF(x - this.touchPoint.x, y - this.touchPoint.y));
        }
    }

    @Override
    public void actionUp() {
        this.touchPoint = null;
        this.downPoint = null;
        this.moving = false;
        this.resizingType = -1;
    }

    /**
     * Flips and rotates about the bitmap's centre, then places its top-left corner at the state
     * position, which also becomes the screen position's corner.
     */
    @Override
    public void customDraw(Canvas canvas, boolean renderToFile) {
        if (this.state.getEmojiString() == null) {
            return;
        }

        Bitmap emojiBitmap = getBitmap();
        float width = emojiBitmap.getWidth();
        float height = emojiBitmap.getHeight();
        ParceablePointF position = this.state.getPosition();

        Matrix matrix = new Matrix();
        if (this.state.isFlip()) {
            matrix.postScale(-1, 1, width / 2f, height / 2f);
        }
        matrix.postRotate(this.state.getRotation(), width / 2f, height / 2f);
        matrix.postTranslate(position.x, position.y);

        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
        paint.setColorFilter(new ColorMatrixColorFilter(getColorMatrix()));
        canvas.drawBitmap(emojiBitmap, matrix, paint);

        this.screenPosition = new RectF(position.x, position.y, position.x + width, position.y + height);
    }

    /**
     * A dashed frame rotated with the emoji, with the resize handle at its bottom-right corner.
     */
    @Override
    public void drawSelectedRect(Canvas canvas, RectF position) {
        canvas.save();
        canvas.rotate(this.state.getRotation(), position.centerX(), position.centerY());

        float borderWidth = Math.max(1.0F, DisplayUtil.dpToPx(this.context.getResources(), 3.0F));
        Paint borderPaint = new Paint();
        borderPaint.setPathEffect(new DashPathEffect(new float[]{2.0F * borderWidth, 3.0F * borderWidth}, 0.0F));
        borderPaint.setStrokeWidth(borderWidth);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(ContextCompat.getColor(this.context, R.color.selectedColor));
        canvas.drawRect(position, borderPaint);

        RectF handle = getHandleRect(position);
        if (this.resizeBitmapIcon != null) {
            canvas.drawBitmap(this.resizeBitmapIcon, null, handle, null);
        } else {
            Paint handlePaint = new Paint();
            handlePaint.setColor(Color.BLACK);
            canvas.drawRect(handle, handlePaint);
        }
        canvas.restore();
    }

    public void forceMeasure() {
        this.customDraw(new Canvas(), false);
    }

    public float getEmojiHeight() {
        return this.screenPosition.height();
    }

    public float getEmojiWidth() {
        return this.screenPosition.width();
    }

    /**
     * 0 when (x, y) lies within one handle width of the handle's centre, otherwise -1.
     */
    @Override
    public int getIntersectedRect(int x, int y, RectF contentRect) {
        RectF handle = getHandleRect(contentRect);
        double distance = Math.hypot(x - handle.centerX(), y - handle.centerY());
        return distance < handle.width() ? 0 : -1;
    }

    @Override
    public int getResizingType() {
        return this.resizingType;
    }

    @Override
    public RectF getScreenPosition() {
        return this.screenPosition;
    }

    @Override
    public int getType() {
        return 2;
    }

    @Override
    public boolean isCommited() {
        return this.commited;
    }

    @Override
    public boolean isSelected() {
        return this.state.isSelected();
    }

    @Override
    public void setCommited(boolean isCommited) {
        this.commited = isCommited;
    }

    @Override
    public void setResizingType(int type) {
        this.resizingType = type;
    }

    @Override
    public void setSelected(boolean isSelected) {
        this.state.setSelected(isSelected);
    }

    public void setState(EmojiState state) {
        this.state = state;
    }

    @Override
    public EmojiState toEmojiState() {
        return this.state;
    }

    @Override
    public TextLayerState toTextState() {
        return null;
    }
}
