package br.com.jalsavex.photo.text.util;

import android.content.Context;
import android.provider.Settings;

import app.photo.util.AdsHelper;

import com.telriro.premiumhelper.PremiumHelper;

/**
 * Ad-free checks: SplashActivity sets up ads only when both answer false.
 */
public final class j {

    /** True once premium is bought: no ads at all. */
    public static boolean o(Context context) {
        return AdsHelper.isPremium();
    }

    /**
     * True on a test lab device (its system setting "firebase.test.lab") while the configuration
     * prevents ad fraud: automated runs must not request ads.
     */
    public static boolean n(Context context) {
        return PremiumHelper.getInstance().getConfiguration().isPreventAdFraud()
                && "true".equals(Settings.System.getString(context.getContentResolver(), "firebase.test.lab"));
    }
}
