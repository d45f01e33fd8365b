// Stand-in for the premium and ads helper library (com.telriro.premiumhelper.PremiumHelper), which
// is not served. There is no billing and no ad network here: it answers unpaid, no interstitial
// ever loads, and the premium offer shows its screen without any purchase. Only the members app
// code calls.
package com.telriro.premiumhelper;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;

import com.telriro.premiumhelper.configuration.appconfig.PremiumHelperConfiguration;

public final class PremiumHelper {

    private static PremiumHelper instance;

    private final PremiumHelperConfiguration configuration;

    // No billing in this stand-in: nothing in the app sets it, so the app stays unpaid.
    private boolean activePurchase;

    private PremiumHelper(PremiumHelperConfiguration configuration) {
        this.configuration = configuration;
    }

    /** Called once from Application.onCreate, before any activity uses the helper. */
    public static void initialize(Application application, PremiumHelperConfiguration configuration) {
        instance = new PremiumHelper(configuration);
    }

    public static PremiumHelper getInstance() {
        if (instance == null) {
            throw new IllegalStateException("PremiumHelper.initialize() was not called");
        }
        return instance;
    }

    public PremiumHelperConfiguration getConfiguration() {
        return configuration;
    }

    public boolean hasActivePurchase() {
        return activePurchase;
    }

    /** Shows a loaded interstitial; none ever loads here, so it shows nothing and returns false. */
    public boolean showInterstitialAd() {
        return false;
    }

    /**
     * Tells whether Back on the main screen may leave the app. Without exit ads or a rate prompt to
     * show first, it always may.
     */
    public boolean onMainActivityBackPressed(Activity activity) {
        return true;
    }

    /** Shows the premium offer screen configured as startLikeProActivityLayout; it sells nothing. */
    public void showPremiumOffering(Activity activity, String source) {
        new AlertDialog.Builder(activity)
                .setView(configuration.getStartLikeProActivityLayout())
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
