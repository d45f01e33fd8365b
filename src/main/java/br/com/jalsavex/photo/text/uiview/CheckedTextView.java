/*
 * Draws a checkbox image over the text view, centred horizontally at its top edge and sized like
 * the view's top compound drawable. The checked flag picks which of the two preloaded images is
 * drawn on each pass. setChecked only stores the flag, so a change appears the next time the view
 * is drawn.
 */
package br.com.jalsavex.photo.text.uiview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.AppCompatTextView;

import br.com.jalsavex.photo.text.R;

public class CheckedTextView extends AppCompatTextView {

    private Drawable uncheckedDrawable;
    private Drawable checkedDrawable;
    private boolean checked;

    public CheckedTextView(final Context context, final AttributeSet attributeSet) {
        super(context, attributeSet);
        loadDrawables();
    }

    private void loadDrawables() {
        checkedDrawable = AppCompatResources.getDrawable(getContext(), R.drawable.ic_checkbox_on);
        uncheckedDrawable = AppCompatResources.getDrawable(getContext(), R.drawable.ic_checkbox_off);
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        super.onDraw(canvas);
        Drawable[] drawables = getCompoundDrawables();
        // Compound drawables come back in left, top, right, bottom order, so index 1 is the top
        // drawable. The view expects one to be set.
        Drawable drawable = drawables[1];
        // Centres the checkbox on the measured width. For example, a width of 100 and a drawable
        // bounds width of 40 give left = 30.
        final int left = (getMeasuredWidth() - drawable.getBounds().width()) / 2;
        super.onDraw(canvas);

        if (checked) {
            // Anchored at y = 0 and given the top drawable's intrinsic size, so it covers the same
            // footprint as that drawable.
            checkedDrawable.setBounds(left, 0, drawable.getIntrinsicWidth() + left, drawable.getIntrinsicHeight());
            checkedDrawable.draw(canvas);
        } else {
            uncheckedDrawable.setBounds(left, 0, drawable.getIntrinsicWidth() + left, drawable.getIntrinsicHeight());
            uncheckedDrawable.draw(canvas);
        }
    }

    public void setChecked(final boolean checked) {
        this.checked = checked;
    }
}
