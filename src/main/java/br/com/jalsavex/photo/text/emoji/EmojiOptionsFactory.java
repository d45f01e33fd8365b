package br.com.jalsavex.photo.text.emoji;

import app.photo.util.DisplayUtil;
import app.textedit.BitmapState;

import br.com.jalsavex.photo.text.EditionActivity;
import br.com.jalsavex.photo.text.uiview.ImageViewEdition;
import br.com.jalsavex.photo.text.viewmodel.EmojiLayer;
import br.com.jalsavex.photo.text.viewmodel.EmojiState;
import br.com.jalsavex.photo.text.viewmodel.GenericLayer;

/**
 * Makes the slider command for one EMOJI_OPTION of an emoji layer. Ranges follow EmojiState's
 * units: brightness -255 to 255, hue -180 to 180 degrees, saturation 0 (grey) to 2, rotation 0 to
 * 360 degrees.
 */
public class EmojiOptionsFactory {

    public static CommandBase create(EditionActivity activity, GenericLayer layer, EMOJI_OPTION option) {
        switch (option) {
            case BRIGHTNESS:
                return new BrightnessCommand(activity, layer);
            case COLOR:
                return new HueCommand(activity, layer);
            case SATURATION:
                return new SaturationCommand(activity, layer);
            case ROTATE:
                return new RotateCommand(activity, layer);
            case SIZE:
                return new SizeCommand(activity, layer);
        }
        throw new IllegalArgumentException("EMOJI_OPTION " + option);
    }

    static class BrightnessCommand extends CommandBase {
        BrightnessCommand(EditionActivity activity, GenericLayer layer) {
            super(activity, layer);
        }

        @Override
        public float getMin() {
            return -255f;
        }

        @Override
        public float getMax() {
            return 255f;
        }

        @Override
        protected float readValue() {
            return layer.toEmojiState().getBrightness();
        }

        @Override
        protected void writeValue(float value) {
            layer.toEmojiState().setBrightness(value);
        }
    }

    static class HueCommand extends CommandBase {
        HueCommand(EditionActivity activity, GenericLayer layer) {
            super(activity, layer);
        }

        @Override
        public float getMin() {
            return -180f;
        }

        @Override
        public float getMax() {
            return 180f;
        }

        @Override
        protected float readValue() {
            return layer.toEmojiState().getHue();
        }

        @Override
        protected void writeValue(float value) {
            layer.toEmojiState().setHue(value);
        }
    }

    static class SaturationCommand extends CommandBase {
        SaturationCommand(EditionActivity activity, GenericLayer layer) {
            super(activity, layer);
        }

        @Override
        public float getMin() {
            return 0f;
        }

        @Override
        public float getMax() {
            return 2f;
        }

        @Override
        protected float readValue() {
            return layer.toEmojiState().getSaturation();
        }

        @Override
        protected void writeValue(float value) {
            layer.toEmojiState().setSaturation(value);
        }
    }

    static class RotateCommand extends CommandBase {
        RotateCommand(EditionActivity activity, GenericLayer layer) {
            super(activity, layer);
        }

        @Override
        public float getMin() {
            return 0f;
        }

        @Override
        public float getMax() {
            return 360f;
        }

        @Override
        protected float readValue() {
            return layer.toEmojiState().getRotation();
        }

        @Override
        protected void writeValue(float value) {
            layer.toEmojiState().setRotation(value);
        }
    }

    /**
     * The size runs from 10sp up to the image's width (or 400sp when larger), so an emoji can cover
     * the photo. The layer is measured again after each change, so its frame follows the size.
     */
    static class SizeCommand extends CommandBase {
        SizeCommand(EditionActivity activity, GenericLayer layer) {
            super(activity, layer);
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
        protected float readValue() {
            return layer.toEmojiState().getTextSize();
        }

        @Override
        protected void writeValue(float value) {
            EmojiState state = layer.toEmojiState();
            state.setTextSize(value);
            if (layer instanceof EmojiLayer) {
                ((EmojiLayer) layer).forceMeasure();
            }
        }
    }
}
