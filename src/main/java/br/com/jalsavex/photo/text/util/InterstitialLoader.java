package br.com.jalsavex.photo.text.util;

import android.app.Activity;

import com.telriro.premiumhelper.PremiumHelper;

/**
 * Creates interstitials for a screen.
 */
public final class InterstitialLoader {

    // Google's published sample interstitial unit, always served as a test ad.
    private static final String TEST_INTERSTITIAL_UNIT = "ca-app-pub-3940256099942544/1033173712";

    private static boolean testAds = false;

    /** Reads from the helper's configuration whether interstitials are requested as test ads. */
    public static void init(Activity activity) {
        testAds = PremiumHelper.getInstance().getConfiguration().isUseTestAds();
    }

    /** Starts loading an interstitial of adUnitId and returns it at once; isReady(...) tells when it is ready. */
    public static Interstitial load(Activity activity, String adUnitId) {
        Interstitial interstitial = new Interstitial();
        interstitial.load(activity, testAds ? TEST_INTERSTITIAL_UNIT : adUnitId);
        return interstitial;
    }
}
