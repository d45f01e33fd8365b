/*
 * Adapts a lifecycle Observer of Integer to one colour-removal target: the references captured at
 * construction stay fixed, so every emitted index acts on the same palette and views.
 */
package app.textedit;

import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Observer;

import br.com.jalsavex.photo.text.uiview.CircleView;
import br.com.jalsavex.photo.text.uiview.ColorDialogs;
import br.com.jalsavex.photo.text.uiview.ColorPallete;
import br.com.jalsavex.photo.text.uiview.ColorView;

/**
 * Passes each palette index to remove, along with the views given at construction, to
 * ColorDialogs.removeColor.
 */
public final class RemoveColorObserver implements Observer<Integer> {
    /**
     * All seven fields are final and set only in the constructor, so removing from another palette
     * needs a new observer.
     */
    public final ColorPallete colorPallete;
    public final CircleView circleView;
    public final TextView textView;
    public final AppCompatActivity activity;
    public final ViewGroup container;
    public final float size;
    public final ColorView colorView;

    /**
     * Stores each argument as given, in the same order removeColor takes them.
     */
    public RemoveColorObserver(ColorPallete colorPallete, CircleView circleView, TextView textView, AppCompatActivity activity, ViewGroup container, float size, ColorView colorView) {
        this.colorPallete = colorPallete;
        this.circleView = circleView;
        this.textView = textView;
        this.activity = activity;
        this.container = container;
        this.size = size;
        this.colorView = colorView;
    }

    @Override
    public final void onChanged(Integer position) {
        ColorDialogs.removeColor(colorPallete, circleView, textView, activity, container, size, colorView, position);
    }
}
