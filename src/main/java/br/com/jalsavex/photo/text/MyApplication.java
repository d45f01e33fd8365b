/*
 * Sets up process-wide services when the app starts: emoji support, the font cache, the emoji
 * manager, and then the premium and ad helper. onTerminate releases the font cache.
 */
package br.com.jalsavex.photo.text;

import android.app.Application;

import androidx.emoji2.text.EmojiCompat;

import br.com.jalsavex.photo.text.fonts.utils.FontCacheHelper;

import app.photo.util.AdsHelper;

import com.photoappworld.photo.emoji.EmojiManager;
import com.telriro.ads.config.AdManagerConfiguration;
import com.telriro.premiumhelper.Premium;
import com.telriro.premiumhelper.PremiumHelper;
import com.telriro.premiumhelper.configuration.Configuration;
import com.telriro.premiumhelper.configuration.appconfig.PremiumHelperConfiguration;

public class MyApplication extends Application {

    /**
     * Ad units are read from string resources, and the banner and native units are reused for the
     * exit placements. Capping values and flags are passed to the helper as given, and its
     * configuration is passed to PremiumHelper.initialize.
     */
    private void initPremiumHelper(){
        Premium.Utils.setDayMode();

        AdManagerConfiguration adConfig = new AdManagerConfiguration.Builder().bannerAd(getString(R.string.ad_unit_banner_ad))
                .interstitialAd(getString(R.string.ad_unit_interstitial_ad)).rewardedAd(getString(R.string.ad_unit_rewarded_ad))
                .nativeAd(getString(R.string.ad_unit_native_ad)).exitBannerAd(getString(R.string.ad_unit_banner_ad)).exitNativeAd(getString(R.string.ad_unit_native_ad)).build();

        PremiumHelperConfiguration config = new PremiumHelperConfiguration
                .Builder(false).mainActivityClass(MainActivity.class).configureMainOffer(getString(R.string.main_sku))
                .startLikeProActivityLayout(R.layout.activity_start_like_pro_x)
                .relaunchPremiumActivityLayout(R.layout.activity_relaunch_premium)
                .relaunchOneTimeActivityLayout(R.layout.activity_relaunch_premium_one_time)
                .rateDialogConfiguration(AdsHelper.getRateDialogConfiguration(this)).adManagerConfiguration(adConfig, null)
                .showExitConfirmationAds(false)
                .setInterstitialCapping(180L, Configuration.CappingType.GLOBAL)
                .setInterstitialOnActionCapping(240L)
                .preventAdFraud(true)
                .useTestAds(false)
                .setHappyMomentCapping(120L)
                .termsAndConditionsUrl(getString(R.string.terms_link))
                .privacyPolicyUrl(getString(R.string.privacy_policy_link))
                .build();

        PremiumHelper.initialize(this, config);

    }

    @Override
    public void onCreate() {
        System.out.println("MyApplication.onCreate()");
        super.onCreate();

        // EmojiCompat is set up once with the application here, and again below with the base
        // context.
        EmojiCompat.init(this);

        // Inicializar o cache de fontes
        FontCacheHelper.initialize(this);

        EmojiManager.initialize(this);
        
        try{
            // Wrapped so that a throw from this second init is logged instead of stopping startup.
            EmojiCompat.init(getBaseContext());
        }catch(Throwable ex){
            ex.printStackTrace();
        }

        // Runs last, after the emoji and font setup above.
        initPremiumHelper();
    }
    
    @Override
    public void onTerminate() {
        // Liberar recursos quando a aplicação terminar
        FontCacheHelper.destroy();
        // Android calls onTerminate only in emulated processes, so on real devices the cache ends
        // with the process.
        super.onTerminate();
    }
}
