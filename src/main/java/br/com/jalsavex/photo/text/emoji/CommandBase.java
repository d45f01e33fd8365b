package br.com.jalsavex.photo.text.emoji;

import br.com.jalsavex.photo.text.EditionActivity;
import br.com.jalsavex.photo.text.uiview.CustomSeekBar;
import br.com.jalsavex.photo.text.viewmodel.GenericLayer;

/**
 * One slider setting of an emoji layer. Slider changes are written to the layer at once, so the
 * canvas shows them live. apply keeps the value and closes the slider menu; cancel writes back the
 * value the layer had when the command was made, then closes the menu.
 */
public abstract class CommandBase {

    protected final EditionActivity activity;
    protected final GenericLayer layer;
    private final float startValue;

    protected CommandBase(EditionActivity activity, GenericLayer layer) {
        this.activity = activity;
        this.layer = layer;
        this.startValue = readValue();
    }

    public abstract float getMin();

    public abstract float getMax();

    /**
     * Reads the setting from the layer's state.
     */
    protected abstract float readValue();

    /**
     * Writes the setting to the layer's state.
     */
    protected abstract void writeValue(float value);

    public float getCurrent() {
        return readValue();
    }

    public void onChange(CustomSeekBar seekBar, float value) {
        writeValue(value);
        activity.textInvalidate();
    }

    public void apply() {
        activity.onBackPressed();
    }

    public void cancel() {
        writeValue(startValue);
        activity.textInvalidate();
        activity.onBackPressed();
    }
}
