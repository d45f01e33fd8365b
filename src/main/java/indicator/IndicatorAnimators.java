package indicator;

import com.yandex.div.internal.widget.indicator.animations.IndicatorAnimator;

/**
 * Both methods have empty bodies, so calls leave the animator unchanged and accept any argument,
 * including a null animator.
 */
public final class IndicatorAnimators {

    /**
     * No-op function. Does nothing during execution.
     *
     * @param animator The indicator animator (not used).
     * @param offset   The offset value (not used).
     */
    public static void applyOffset(IndicatorAnimator animator, float offset) {
    }

    /**
     * No-op function. Does nothing during execution.
     *
     * @param animator The indicator animator (not used).
     * @param scale    The scale factor (not used).
     */
    public static void applyScale(IndicatorAnimator animator, float scale) {
    }
}
