/*
 * A seek bar that maps a float range from valueFrom to valueTo onto integer progress 0–100.
 * setValue turns a value into progress, and user drags turn progress back into a value passed to
 * the listener. setValueFrom and setValueTo must be called before setValue, because both
 * conversions read them.
 */
package br.com.jalsavex.photo.text.uiview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatSeekBar;

public class CustomSeekBar extends AppCompatSeekBar {
    private ValueChangeListener changeListener;
    private float currentValue;
    private float valueFrom;
    private float valueTo;

    public interface ValueChangeListener {
        void onValueChanged(CustomSeekBar seekbar, float value, boolean fromUser);
    }

    public CustomSeekBar(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // Progress always runs from 0 to 100, whatever the value range.
        this.setMax(100);
    }

    /**
     * For valueFrom ≥ 0 this gives (value − min) / range × 100; from 10 to 30, a value of 20 gives
     * 50. A negative start shifts everything by |valueFrom|: from −50 to 50, a value of 0 gives
     * 50.
     */
    private float toProgress(float value) {

        float min = this.valueFrom;
        float max = this.valueTo;

        if (valueFrom < 0) {

            min += Math.abs(valueFrom);
            max = valueTo + Math.abs(valueFrom);

            // abs the value
            value = value + Math.abs(valueFrom);
        }

        float range = max - min;

        return (value / range) * 100f - (min / range) * 100;
    }

    /**
     * For valueFrom ≥ 0 this gives valueFrom + range × progress / 100; from 10 to 30, progress 50
     * gives 20.
     */
    private float toValue(float progress) {

        float min = this.valueFrom;
        float max = this.valueTo;

        if (valueFrom < 0) {
            min += Math.abs(valueFrom);
            max = valueTo + Math.abs(valueFrom);
        }

        float range = max - min;


        float value = (range / 100f) * progress;

        if (valueFrom < 0) {
            // After the shift min is 0, so this is max × progress / 100 + valueFrom; from −50 to
            // 50, progress 75 gives 25.
            return max * ((progress / 100f) - min) + valueFrom;
        }

        return valueFrom + value;
    }

    @Deprecated
    public void setMaxValue(float maxValue) {
        // This does nothing but print a message.
        System.out.println("CustomSeekBar.setMaxValue -------- NAO EH PARA CHAMAR ESSE METODO. usar: [1]setValueFrom , [2]setValueTo e [3] setValue");
    }

    public void setOnChangeListener(ValueChangeListener listener) {
        this.changeListener = listener;
        super.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Changes made in code through setValue arrive with fromUser false, so they
                // neither update currentValue nor call the listener.
                if (fromUser) {
                    currentValue = toValue(progress);

                    if (listener != null) {
                        listener.onValueChanged(CustomSeekBar.this, currentValue, fromUser);
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });


    }


    public void setValue(float value) {
        this.currentValue = value;
        final float adaptedValue = toProgress(this.currentValue);
        System.out.println("CustomSeekBar.setValue currentValue : " + currentValue + " ; adaptedValue : " + adaptedValue);
        // Progress is truncated, so a value that falls between steps ends up at the lower step.
        super.setProgress((int) adaptedValue);
    }

    public void setValueFrom(float valueFrom) {
        this.valueFrom = valueFrom;
    }

    public void setValueTo(float valueTo) {
        this.valueTo = valueTo;
    }
}
