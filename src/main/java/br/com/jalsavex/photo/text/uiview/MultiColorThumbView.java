package br.com.jalsavex.photo.text.uiview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * Like ColorThumbView, but the bar along the bottom edge of the top compound drawable is split
 * into one equal part per palette colour, in order. No palette, or an empty one, draws no bar.
 */
public class MultiColorThumbView extends AppCompatTextView {

    private Paint paint;
    private ColorPallete pallete = null;

    public MultiColorThumbView(final Context context, final AttributeSet attributeSet) {
        super(context, attributeSet);
        initPaint();
    }

    private void initPaint() {
        paint = new Paint();
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        if (getCompoundDrawables() != null) {
            Drawable drawable = getCompoundDrawables()[1];
            if (pallete != null && pallete.colors != null && !pallete.colors.isEmpty() && drawable != null) {
                final int offset = (getMeasuredWidth() - drawable.getIntrinsicWidth()) / 2;
                final int left = getPaddingLeft() + offset;
                final int right = offset + drawable.getIntrinsicWidth() - 1 + getPaddingRight();
                final int top = getPaddingTop();
                final int bottom = top + drawable.getIntrinsicHeight();

                // Same bar as ColorThumbView, one tenth of bottom high. With three colours over 48
                // px each part is 16 px wide.
                float partWidth = (right - left) / (float) pallete.colors.size();
                for (int i = 0; i < pallete.colors.size(); i++) {
                    paint.setColor(pallete.colors.get(i));
                    canvas.drawRect(left + i * partWidth, bottom - bottom / 10, left + (i + 1) * partWidth, bottom, paint);
                }
            }
        }
    }

    /**
     * Null removes the bar. No redraw is requested here.
     */
    public void setColor(ColorPallete pallete) {
        this.pallete = pallete;
    }
}
