// Stand-in for the ad manager configuration of the premium helper library
// (com.telriro.ads.config), which is not served: it holds the ad unit ids. Only the members app
// code calls.
package com.telriro.ads.config;

public final class AdManagerConfiguration {

    private final Builder units;

    private AdManagerConfiguration(Builder units) {
        this.units = units;
    }

    public static final class Builder {
        private String bannerAd;
        private String interstitialAd;
        private String rewardedAd;
        private String nativeAd;
        private String exitBannerAd;
        private String exitNativeAd;

        public Builder bannerAd(String unitId) {
            bannerAd = unitId;
            return this;
        }

        public Builder interstitialAd(String unitId) {
            interstitialAd = unitId;
            return this;
        }

        public Builder rewardedAd(String unitId) {
            rewardedAd = unitId;
            return this;
        }

        public Builder nativeAd(String unitId) {
            nativeAd = unitId;
            return this;
        }

        public Builder exitBannerAd(String unitId) {
            exitBannerAd = unitId;
            return this;
        }

        public Builder exitNativeAd(String unitId) {
            exitNativeAd = unitId;
            return this;
        }

        public AdManagerConfiguration build() {
            return new AdManagerConfiguration(this);
        }
    }
}
