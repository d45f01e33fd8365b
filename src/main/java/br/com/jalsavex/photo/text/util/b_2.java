package br.com.jalsavex.photo.text.util;

import android.app.Activity;

import com.telriro.premiumhelper.PremiumHelper;

/**
 * Creates interstitials for a screen.
 */
public final class b_2 {

    // Google's published sample interstitial unit, always served as a test ad.
    private static final String TEST_INTERSTITIAL_UNIT = "ca-app-pub-3940256099942544/1033173712";

    private static boolean testAds = false;

    /** Reads from the helper's configuration whether interstitials are requested as test ads. */
    public static void c(Activity activity) {
        testAds = PremiumHelper.getInstance().getConfiguration().isUseTestAds();
    }

    /** Starts loading an interstitial of adUnitId and returns it at once; a(...) tells when it is ready. */
    public static f_2 b(Activity activity, String adUnitId) {
        f_2 interstitial = new f_2();
        interstitial.load(activity, testAds ? TEST_INTERSTITIAL_UNIT : adUnitId);
        return interstitial;
    }
}
