package br.com.jalsavex.photo.text.emoji;

import br.com.jalsavex.photo.text.EditionActivity;
import br.com.jalsavex.photo.text.uiview.CustomSeekBar;
import br.com.jalsavex.photo.text.viewmodel.EmojiState;
import br.com.jalsavex.photo.text.viewmodel.GenericLayer;

import java.util.function.BiConsumer;
import java.util.function.Function;

/**
 * One slider setting of an emoji layer. Slider changes are written to the layer at once, so the
 * canvas shows them live. apply keeps the value and closes the slider menu; cancel writes back the
 * value the layer had when the command was made, then closes the menu.
 */
public abstract class CommandBase {

    protected final EditionActivity activity;
    protected final GenericLayer layer;
    private final Function<EmojiState, Float> getter;
    private final BiConsumer<EmojiState, Float> setter;
    private final float startValue;

    /**
     * getter and setter reach the setting in the layer's emoji state.
     */
    protected CommandBase(EditionActivity activity, GenericLayer layer,
                          Function<EmojiState, Float> getter, BiConsumer<EmojiState, Float> setter) {
        this.activity = activity;
        this.layer = layer;
        this.getter = getter;
        this.setter = setter;
        this.startValue = readValue();
    }

    public abstract float getMin();

    public abstract float getMax();

    /**
     * Reads the setting from the layer's state.
     */
    protected float readValue() {
        return getter.apply(layer.toEmojiState());
    }

    /**
     * Writes the setting to the layer's state.
     */
    protected void writeValue(float value) {
        setter.accept(layer.toEmojiState(), value);
    }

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
