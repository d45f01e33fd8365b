package br.com.jalsavex.photo.text.uiview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import app.photo.util.TextUtil;

import br.com.jalsavex.photo.text.viewmodel.TextLayerState;

/**
 * Preview of a text style: draws the state's text with TextUtil, as a text layer is drawn, moved
 * to the view's top left corner and centred vertically. refresh measures the text again after the
 * state changed.
 */
public class UIMagicTextView extends View {

    private TextLayerState state;
    /**
     * The text bounds in the state's own coordinates, from the last refresh.
     */
    private RectF textBounds = new RectF();

    public UIMagicTextView(Context context) {
        super(context);
    }

    public UIMagicTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Takes effect after refresh.
     */
    public void setState(TextLayerState state) {
        this.state = state;
    }

    /**
     * Measures the state's text on a throwaway canvas and asks for a new layout, since the height
     * follows the text.
     */
    public void refresh() {
        if (state == null || state.getText() == null) {
            textBounds = new RectF();
        } else {
            textBounds = TextUtil.drawTextLayer(getContext(), new Canvas(), getTextRect(), state, false);
        }
        requestLayout();
    }

    private RectF getTextRect() {
        float x = state.getPosition().x;
        float y = state.getPosition().y;
        return new RectF(x, y, x + state.getMeasuredWidth(), y + state.getMeasuredHeight());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = (int) Math.ceil(textBounds.width()) + getPaddingLeft() + getPaddingRight();
        int height = (int) Math.ceil(textBounds.height()) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(Math.max(width, getSuggestedMinimumWidth()), widthMeasureSpec),
                resolveSize(Math.max(height, getSuggestedMinimumHeight()), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (state == null || state.getText() == null || textBounds.isEmpty()) {
            return;
        }
        float free = getHeight() - getPaddingTop() - getPaddingBottom() - textBounds.height();
        canvas.save();
        canvas.translate(getPaddingLeft() - textBounds.left, getPaddingTop() + Math.max(0, free / 2) - textBounds.top);
        // A background colour shows behind the text, as on the canvas for plain text.
        if (state.getBackGroundColor() != null) {
            Paint paint = new Paint();
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(state.getBackGroundColor());
            paint.setAlpha(state.getBackgroundAlpha());
            canvas.drawRect(textBounds, paint);
        }
        TextUtil.drawTextLayer(getContext(), canvas, getTextRect(), state, false);
        canvas.restore();
    }
}
