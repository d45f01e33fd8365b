package br.com.jalsavex.photo.text.util;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

/**
 * One interstitial, loaded by b_2.b and shown at most once.
 */
public final class f_2 {

    /** Runs when the interstitial is gone. */
    public interface b_2 {
        void a();
    }

    private InterstitialAd ad = null;

    void load(Context context, String adUnitId) {
        InterstitialAd.load(context, adUnitId, new AdRequest.Builder().build(), new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd loaded) {
                ad = loaded;
            }

            @Override
            public void onAdFailedToLoad(LoadAdError error) {
                System.out.println("f_2.onAdFailedToLoad " + error.getCode() + " : " + error.getMessage());
            }
        });
    }

    /** Ready when loaded and not yet shown, while activity is not finishing. */
    public boolean a(Activity activity) {
        return ad != null && !activity.isFinishing();
    }

    /**
     * Shows the interstitial and runs onClose when it is dismissed or fails to show; when it is not
     * ready, onClose runs at once.
     */
    public void b(Activity activity, final b_2 onClose) {
        if (!a(activity)) {
            onClose.a();
            return;
        }
        InterstitialAd shown = ad;
        ad = null;
        shown.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                onClose.a();
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError error) {
                onClose.a();
            }
        });
        shown.show(activity);
    }
}
