/*
 * Marks a text view with a colour bar once setColor has been called. The bar runs along the bottom
 * tenth of the area taken by the top compound drawable, centred horizontally. Until then only the
 * normal text view content is drawn, and the paint stays at its initial yellow.
 */
package br.com.jalsavex.photo.text.uiview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class ColorThumbView extends AppCompatTextView {

    private Paint paint;
    private boolean hasColor = false;

    public ColorThumbView(final Context context, final AttributeSet attributeSet) {
        super(context, attributeSet);
        initPaint();
    }

    private void initPaint() {
        paint = new Paint();
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setColor(Color.YELLOW);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        if (getCompoundDrawables() != null) {
            if (hasColor) {
                Drawable drawable = getCompoundDrawables()[1];
                // Centres the drawable's intrinsic width in the measured width. For example, a
                // width of 120 with a 48px drawable gives an offset of 36.
                final int offset = (getMeasuredWidth() - drawable.getIntrinsicWidth()) / 2;
                final int left = getPaddingLeft() + offset;
                final int right = offset + drawable.getIntrinsicWidth() - 1 + getPaddingRight();
                final int top = getPaddingTop();
                // Bottom includes the top padding. With top = 8 and height 48, bottom is 56.
                final int bottom = top + drawable.getIntrinsicHeight();

                // The bar's height is bottom / 10 in integer division. For bottom = 56 the bar
                // covers y 51..56.
                canvas.drawRect(left, bottom - bottom / 10, right, bottom, paint);
            }
        }
    }

    public void setColor(int color) {
        if (paint != null) {
            paint.setColor(color);
        }
        // Set even if paint is null, so later draws show the bar using the paint's current colour.
        hasColor = true;
    }
}
