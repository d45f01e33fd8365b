// Stand-in for the premium helper library's app configuration
// (com.telriro.premiumhelper.configuration.appconfig), which is not served. The builder takes the
// calls MyApplication chains; only the values the stand-ins read have getters.
package com.telriro.premiumhelper.configuration.appconfig;

import android.app.Activity;

import com.telriro.ads.config.AdManagerConfiguration;
import com.telriro.premiumhelper.configuration.Configuration;
import com.telriro.premiumhelper.configuration.RateDialogConfiguration;

public final class PremiumHelperConfiguration {

    private final Builder values;

    private PremiumHelperConfiguration(Builder values) {
        this.values = values;
    }

    public int getStartLikeProActivityLayout() {
        return values.startLikeProActivityLayout;
    }

    public boolean isPreventAdFraud() {
        return values.preventAdFraud;
    }

    public boolean isUseTestAds() {
        return values.useTestAds;
    }

    public static final class Builder {
        private final boolean debugMode;
        private Class<? extends Activity> mainActivityClass;
        private String mainOfferSku;
        private int startLikeProActivityLayout;
        private int relaunchPremiumActivityLayout;
        private int relaunchOneTimeActivityLayout;
        private RateDialogConfiguration rateDialogConfiguration;
        private AdManagerConfiguration adManagerConfiguration;
        private AdManagerConfiguration secondAdManagerConfiguration;
        private boolean showExitConfirmationAds;
        private long interstitialCappingSeconds;
        private Configuration.CappingType interstitialCappingType;
        private long interstitialOnActionCappingSeconds;
        private boolean preventAdFraud;
        private boolean useTestAds;
        private long happyMomentCappingSeconds;
        private String termsAndConditionsUrl;
        private String privacyPolicyUrl;

        public Builder(boolean debugMode) {
            this.debugMode = debugMode;
        }

        public Builder mainActivityClass(Class<? extends Activity> activityClass) {
            mainActivityClass = activityClass;
            return this;
        }

        public Builder configureMainOffer(String sku) {
            mainOfferSku = sku;
            return this;
        }

        public Builder startLikeProActivityLayout(int layout) {
            startLikeProActivityLayout = layout;
            return this;
        }

        public Builder relaunchPremiumActivityLayout(int layout) {
            relaunchPremiumActivityLayout = layout;
            return this;
        }

        public Builder relaunchOneTimeActivityLayout(int layout) {
            relaunchOneTimeActivityLayout = layout;
            return this;
        }

        public Builder rateDialogConfiguration(RateDialogConfiguration configuration) {
            rateDialogConfiguration = configuration;
            return this;
        }

        /** The ad units of the main ad network and, or null, of a second one. */
        public Builder adManagerConfiguration(AdManagerConfiguration configuration, AdManagerConfiguration second) {
            adManagerConfiguration = configuration;
            secondAdManagerConfiguration = second;
            return this;
        }

        public Builder showExitConfirmationAds(boolean show) {
            showExitConfirmationAds = show;
            return this;
        }

        public Builder setInterstitialCapping(long seconds, Configuration.CappingType type) {
            interstitialCappingSeconds = seconds;
            interstitialCappingType = type;
            return this;
        }

        public Builder setInterstitialOnActionCapping(long seconds) {
            interstitialOnActionCappingSeconds = seconds;
            return this;
        }

        public Builder preventAdFraud(boolean prevent) {
            preventAdFraud = prevent;
            return this;
        }

        public Builder useTestAds(boolean use) {
            useTestAds = use;
            return this;
        }

        public Builder setHappyMomentCapping(long seconds) {
            happyMomentCappingSeconds = seconds;
            return this;
        }

        public Builder termsAndConditionsUrl(String url) {
            termsAndConditionsUrl = url;
            return this;
        }

        public Builder privacyPolicyUrl(String url) {
            privacyPolicyUrl = url;
            return this;
        }

        public PremiumHelperConfiguration build() {
            return new PremiumHelperConfiguration(this);
        }
    }
}
