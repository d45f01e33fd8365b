package app.photo.util;

import android.app.Activity;
import android.content.Context;

import com.telriro.premiumhelper.PremiumHelper;
import com.telriro.premiumhelper.configuration.RateDialogConfiguration;

/**
 * The app's entry to the premium and ads helper, which MyApplication initializes before any
 * activity runs.
 */
public final class AdsHelper {

    /** Source reported with the premium offer opened from the main screen's buy card. */
    public static final String SOURCE_BUY_ADS = "main_buy_ads";

    /** The rate dialog sends the user to this app's store page. */
    public static RateDialogConfiguration getRateDialogConfiguration(Context context) {
        return new RateDialogConfiguration.Builder()
                .storePackageName(context.getPackageName())
                .build();
    }

    /** Shows an interstitial when one is loaded and capping allows; otherwise nothing. */
    public static void showInterstitialAd() {
        PremiumHelper.getInstance().showInterstitialAd();
    }

    /** False while the helper shows something (exit ad, rate prompt) before leaving. */
    public static boolean shouldExitOnBack(Activity activity) {
        return PremiumHelper.getInstance().onMainActivityBackPressed(activity);
    }

    public static void openBuyAds(Activity activity, String source) {
        PremiumHelper.getInstance().showPremiumOffering(activity, source);
    }

    public static boolean isPremium() {
        return PremiumHelper.getInstance().hasActivePurchase();
    }
}
