package br.com.jalsavex.photo.text.emoji;

import app.photo.util.DisplayUtil;
import app.textedit.BitmapState;

import br.com.jalsavex.photo.text.EditionActivity;
import br.com.jalsavex.photo.text.uiview.ImageViewEdition;
import br.com.jalsavex.photo.text.viewmodel.EmojiLayer;
import br.com.jalsavex.photo.text.viewmodel.EmojiState;
import br.com.jalsavex.photo.text.viewmodel.GenericLayer;

import java.util.function.BiConsumer;
import java.util.function.Function;

/**
 * Makes the slider command for one EMOJI_OPTION of an emoji layer. Ranges follow EmojiState's
 * units: brightness -255 to 255, hue -180 to 180 degrees, saturation 0 (grey) to 2, rotation 0 to
 * 360 degrees.
 */
public class EmojiOptionsFactory {

    public static CommandBase create(EditionActivity activity, GenericLayer layer, EMOJI_OPTION option) {
        switch (option) {
            case BRIGHTNESS:
                return new RangeCommand(activity, layer, -255f, 255f, EmojiState::getBrightness, EmojiState::setBrightness);
            case COLOR:
                return new RangeCommand(activity, layer, -180f, 180f, EmojiState::getHue, EmojiState::setHue);
            case SATURATION:
                return new RangeCommand(activity, layer, 0f, 2f, EmojiState::getSaturation, EmojiState::setSaturation);
            case ROTATE:
                return new RangeCommand(activity, layer, 0f, 360f, EmojiState::getRotation, EmojiState::setRotation);
            case SIZE:
                return new SizeCommand(activity, layer);
        }
        throw new IllegalArgumentException("EMOJI_OPTION " + option);
    }

    /**
     * A setting with a fixed range.
     */
    static class RangeCommand extends CommandBase {
        private final float min;
        private final float max;

        RangeCommand(EditionActivity activity, GenericLayer layer, float min, float max,
                     Function<EmojiState, Float> getter, BiConsumer<EmojiState, Float> setter) {
            super(activity, layer, getter, setter);
            this.min = min;
            this.max = max;
        }

        @Override
        public float getMin() {
            return min;
        }

        @Override
        public float getMax() {
            return max;
        }
    }

    /**
     * The size runs from 10sp up to the image's width (or 400sp when larger), so an emoji can cover
     * the photo. The layer is measured again after each change, so its frame follows the size.
     */
    static class SizeCommand extends CommandBase {
        SizeCommand(EditionActivity activity, GenericLayer layer) {
            super(activity, layer, EmojiState::getTextSize, EmojiState::setTextSize);
        }

        @Override
        public float getMin() {
            return DisplayUtil.spToPx(activity.getResources(), 10);
        }

        @Override
        public float getMax() {
            float max = DisplayUtil.spToPx(activity.getResources(), 400);
            ImageViewEdition view = activity.getEditionView();
            BitmapState rostoState = view == null ? null : view.getRostoState();
            if (rostoState != null) {
                max = Math.max(max, rostoState.originalImageWidth);
            }
            return max;
        }

        @Override
        protected void writeValue(float value) {
            super.writeValue(value);
            if (layer instanceof EmojiLayer) {
                ((EmojiLayer) layer).forceMeasure();
            }
        }
    }
}
