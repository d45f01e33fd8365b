/*
 * Draws a round colour swatch in four layers. First comes an outline disc in the shared
 * outlineColor. Then an inner disc, filled with circleColor or, when that is transparent, with a
 * tiled checker bitmap. Then an optional stroke ring, and finally an optional remove button with
 * an X at the top right. Size and position come from the padded content box, and
 * isInsideRemoveButton repeats the onDraw arithmetic so touches match what is drawn. A press and
 * release inside the remove button hands indexColor to the registered Observer.
 */
package br.com.jalsavex.photo.text.uiview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import androidx.lifecycle.Observer;

import app.photo.util.DisplayUtil;

import br.com.jalsavex.photo.text.R;

public class CircleView extends View {

    /**
     * Static, so one value is shared by every CircleView, and a change shows on each swatch the
     * next time it draws.
     */
    public static int outlineColor = Color.BLACK;
    private Paint fillPaint;
    private Paint crossPaint;
    private Paint strokePaint;
    private int circleColor = Color.TRANSPARENT;
    private int circleStrokeColor = Color.TRANSPARENT;

    private Paint removePaint;
    private boolean removeButtonVisible = false;
    private boolean removePressed = false;
    private Observer<Integer> removeColorObserver;
    /**
     * Passed unchanged to the remove observer, so it reports -1 if setIndexColor was never called.
     */
    private int indexColor = -1;

    /**
     * Shared by all instances and created lazily the first time any swatch draws a transparent
     * colour, so the resource is decoded only once.
     */
    private static Bitmap checkerBitmap = null;
    private static BitmapShader checkerShader = null;

    public CircleView(Context context) {
        super(context);
        initPaints(context, null);
    }

    public CircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints(context, attrs);
    }

    private void initPaints(Context context, AttributeSet attrs) {

        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);

        // 4dp converted to pixels. This stroke is centred on the inner disc's edge.
        float sw = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4,
                getResources().getDisplayMetrics());

        strokePaint = new Paint();
        strokePaint.setColor(0xffeacc00);
        strokePaint.setStrokeWidth(sw);
        strokePaint.setStyle(Paint.Style.STROKE);

        crossPaint = new Paint();

        // remove button
        removePaint = new Paint();
        removePaint.setAntiAlias(true);
    }

    /**
     * Must follow the same geometry as the remove button in onDraw. For a 100x100 view without
     * padding: r = 50, rshift = 12, cx = 88 and r2 = 25, giving a box of x 38..88 and y 0..50.
     * That is exactly the square around the drawn button.
     */
    private boolean isInsideRemoveButton(int x, int y) {
        int w = getWidth();
        int h = getHeight();
        int paddingL = getPaddingLeft();
        int paddingR = getPaddingRight();
        int paddingT = getPaddingTop();
        int paddingB = getPaddingBottom();

        int dW = w - (paddingL + paddingR);
        int dH = h - (paddingT + paddingB);

        // Uses the smaller content side so the circle fits both dimensions. Odd sizes round down.
        int r = Math.min(dW, dH) / 2;

        int rshift = r / 4;

        int cx = w - paddingR - rshift;
        int r2 = r / 2;

        int top = paddingT;
        int bottom = top + r2 * 2;
        int left = cx - r2 * 2;
        int right = cx;

        return x >= left && x <= right && y >= top && y <= bottom;
    }

    public int getCircleColor() {
        return this.circleColor;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int w = getWidth();
        int h = getHeight();
        int paddingL = getPaddingLeft();
        int paddingR = getPaddingRight();
        int paddingT = getPaddingTop();
        int paddingB = getPaddingBottom();

        int dW = w - (paddingL + paddingR);
        int dH = h - (paddingT + paddingB);

        int r = Math.min(dW, dH) / 2;

        int cx = paddingL + (dW / 2);
        int cy = paddingT + (dH / 2);

        float sr = r;

        // The inner disc is inset by this 2dp, so the outline disc shows as a ring sw pixels wide
        // around it.
        float sw = DisplayUtil.dpToPxInt(getResources(), 2);

        // checkerboard background for the transparent color
        if (circleColor == Color.TRANSPARENT) {
            if (checkerBitmap == null) {
                checkerBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.transparent);
            }
            if (checkerShader == null) {
                checkerShader = new BitmapShader(checkerBitmap,
                        Shader.TileMode.REPEAT,
                        Shader.TileMode.REPEAT);
            }
            fillPaint.setShader(checkerShader);
        } else {
            fillPaint.setShader(null);
        }

        // The outline disc is drawn without the checker shader, which is for the inner circle.
        Shader innerShader = fillPaint.getShader();
        fillPaint.setShader(null);
        fillPaint.setColor(outlineColor);
        canvas.drawCircle(cx, cy, sr, fillPaint);

        fillPaint.setShader(innerShader);
        // A shader is drawn with the paint's alpha, so the checker takes an opaque colour.
        fillPaint.setColor(innerShader != null ? Color.BLACK : circleColor);
        canvas.drawCircle(cx, cy, sr - sw, fillPaint);

        // The ring is drawn only after a non-transparent stroke colour has been set.
        if (circleStrokeColor != Color.TRANSPARENT) {
            canvas.drawCircle(cx, cy, sr - sw, strokePaint);
        }

        if (removeButtonVisible) {
            // draw remove button on top right corner
            int circleRadius = r / 2;

            // circleRadius / 2 uses integer division. For r = 50 this gives rx = w - paddingR -
            // 12, matching cx in isInsideRemoveButton.
            int rx = w - paddingR - circleRadius / 2;
            int ry = paddingT + circleRadius;

            int r2 = r / 2;

            int top = paddingT;
            int bottom = top + r2 * 2;
            int left = rx - r2 * 2;
            int right = rx;

            removePaint.setStyle(Paint.Style.FILL);
            removePaint.setColor(removePressed ? Color.RED : Color.WHITE);
            // Centred at rx - r2 with radius r2, so the filled circle exactly fills the
            // left..right, top..bottom square used for the cross and the hit test.
            canvas.drawCircle(rx - r2, ry, circleRadius, removePaint);

            int xsize = r2;

            crossPaint.setColor(Color.BLACK);
            crossPaint.setStrokeWidth(5);
            crossPaint.setStrokeCap(Paint.Cap.ROUND);
            // Each cross line is inset by half the button radius from the square's corners, so the
            // X sits inside the circle.
            canvas.drawLine(left + xsize / 2.0f, top + xsize / 2.0f, right - xsize / 2.0f, bottom - xsize / 2.0f, crossPaint);
            canvas.drawLine(right - xsize / 2.0f, top + xsize / 2.0f, left + xsize / 2.0f, bottom - xsize / 2.0f, crossPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        if (removeButtonVisible) {
            int x = (int) event.getX();
            int y = (int) event.getY();
            int action = event.getAction();
            switch (action) {
                case MotionEvent.ACTION_DOWN: {
                    // Consuming the DOWN inside the button makes the matching UP or CANCEL arrive
                    // here. A DOWN elsewhere falls through to the default handling.
                    if (isInsideRemoveButton(x, y)) {
                        removePressed = true;
                        invalidate();
                        return true;
                    }
                    break;
                }

                case MotionEvent.ACTION_UP: {
                    if (isInsideRemoveButton(x, y)) {
                        // Fires only when the gesture both started and ended inside the button. A
                        // drag in from outside leaves removePressed false.
                        if (removePressed) {
                            if (removeColorObserver != null) {
                                removeColorObserver.onChanged(indexColor);
                            }
                        }
                    }
                }
                // falls through: release resets the pressed state

                case MotionEvent.ACTION_CANCEL: {
                    removePressed = false;
                    invalidate();
                    break;
                }
            }
        }

        // Reached after every UP and CANCEL and after any DOWN outside the button, so the default
        // View handling still runs for those.
        return super.onTouchEvent(event);
    }

    /**
     * Only stores the colour; it is drawn on the next redraw.
     */
    public void setCircleColor(int circleColor) {
        this.circleColor = circleColor;
    }

    public void setCircleStrokeColor(int circleStrokeColor) {
        this.circleStrokeColor = circleStrokeColor;
        // The stroke paint takes the colour immediately, while the ring is drawn only when the
        // colour is not transparent.
        strokePaint.setColor(circleStrokeColor);
    }

    public void setIndexColor(int indexColor) {
        this.indexColor = indexColor;
    }

    public void setOnRemoveColorObserver(Observer<Integer> observer) {
        this.removeColorObserver = observer;
    }

    public void setShowRemoveButton(boolean b) {
        this.removeButtonVisible = b;
        // Redraws immediately, so the button appears or disappears without waiting for another
        // change.
        invalidate();
    }
}
