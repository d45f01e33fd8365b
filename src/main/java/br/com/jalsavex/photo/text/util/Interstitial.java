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
 * One interstitial, loaded by InterstitialLoader.load and shown at most once.
 */
public final class Interstitial {

    /** Runs when the interstitial is gone. */
    public interface OnCloseAction {
        void executeAction();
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
                System.out.println("Interstitial.onAdFailedToLoad " + error.getCode() + " : " + error.getMessage());
            }
        });
    }

    /** Ready when loaded and not yet shown, while activity is not finishing. */
    public boolean isReady(Activity activity) {
        return ad != null && !activity.isFinishing();
    }

    /**
     * Shows the interstitial and runs onClose when it is dismissed or fails to show; when it is not
     * ready, onClose runs at once.
     */
    public void showWithActionOnClose(Activity activity, final OnCloseAction onClose) {
        if (!isReady(activity)) {
            onClose.executeAction();
            return;
        }
        InterstitialAd shown = ad;
        ad = null;
        shown.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                onClose.executeAction();
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError error) {
                onClose.executeAction();
            }
        });
        shown.show(activity);
    }
}
