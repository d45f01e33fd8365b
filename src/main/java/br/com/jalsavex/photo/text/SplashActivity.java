/*
 * Shows a full-screen splash with a frame animation, then opens MainActivity once a 3000 ms timer
 * fires. onCreate starts separate jobs: a background lookup of the advertising ID that is only
 * printed, the animation, and, when both j.o and j.n return false, ad initialization plus an
 * interstitial load into the interstitial field. The timer callback reads that field. The
 * interstitial is then either shown first, with MainActivity opened when it closes, or skipped.
 */
package br.com.jalsavex.photo.text;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.WindowManager;
import android.widget.ImageView;

import br.com.jalsavex.photo.text.util.Interstitial;
import br.com.jalsavex.photo.text.util.InterstitialLoader;
import br.com.jalsavex.photo.text.util.j;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.ads.initialization.AdapterStatus;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.util.Iterator;
import java.util.Map;

/**
 * splash do app: exibe a animação e, ao fim do timer, abre a MainActivity
 */
public class SplashActivity extends androidx.appcompat.app.AppCompatActivity {

    // anúncio exibido antes de abrir a MainActivity
    private Interstitial interstitial = null;

    // Holds the timer, so a splash left with Back or recreated on rotation drops it at destroy.
    private Handler timerHandler;

    /**
     * Runs once, when the 3000 ms timer fires. If interstitial is null, or isReady(this) returns
     * false, the main screen opens at once. Otherwise it opens only from the callback passed to
     * showWithActionOnClose.
     */
    private void mostrarMainActivity() {
        System.out.println("SplashActivity.mostrarMainActivity ------- FIM DO TIMER ---------");
        if (interstitial != null && interstitial.isReady(this)) {
            System.out.println("SplashActivity.mostrarMainActivity showWithActionOnClose");
            interstitial.showWithActionOnClose(this, new Interstitial.OnCloseAction() {
                @Override
                public void executeAction() {
                    System.out.println("SplashActivity.executeAction");
                    abrirMainActivity();
                }
            });
        } else {
            abrirMainActivity();
        }


    }

    /**
     * Both the direct path and the interstitial close callback end here. finish removes the splash
     * from the back stack, so Back from the main screen does not return to it.
     */
    private void abrirMainActivity() {
        Intent intent = new Intent(SplashActivity.this, MainActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The fullscreen flag is set on the window before super.onCreate and setContentView, and
        // only from API 19 (KITKAT) upward.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT)
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_brand);


        // getAdvertisingIdInfo blocks and must not run on the main thread, so it runs on
        // AsyncTask's shared executor. Any Throwable is printed and ignored, so a failed lookup
        // never stops the splash.
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    AdvertisingIdClient.Info idInfo = AdvertisingIdClient.getAdvertisingIdInfo(getApplicationContext());
                    String advertId = idInfo != null ? idInfo.getId() : null;

                    System.out.println("SplashActivity.run  test device GAID (Android) : |" + advertId+"|");

                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        });


        try {

            ImageView icon = (ImageView) findViewById(R.id.icon);
            icon.setBackgroundResource(R.drawable.splash_animado);
            // The cast assumes splash_animado is an animation-list drawable. If it is not, or the
            // icon view is absent, the catch below lets the splash go on without animation.
            final AnimationDrawable frameAnimation = (AnimationDrawable) icon.getBackground();

            // The start call is posted to the view's queue rather than made directly, so it runs
            // after onCreate returns and the view is attached, when an AnimationDrawable can
            // animate.
            icon.post(new Runnable() {
                public void run() {
                    frameAnimation.start();
                }
            });
        } catch (Throwable e) {
            e.printStackTrace();
        }

        // If either check returns true, interstitial stays null and the timer opens MainActivity
        // directly.
        if (!j.o(SplashActivity.this) && !j.n(SplashActivity.this)) {
            // The callback only logs each adapter's status. Nothing waits for it, so the
            // interstitial load and the timer go ahead whether or not initialization has finished.
            MobileAds.initialize(this, new OnInitializationCompleteListener() {
                @Override
                public void onInitializationComplete(InitializationStatus initializationStatus) {
                    if (initializationStatus != null) {
                        Map<String, AdapterStatus> adapterStatusMap = initializationStatus.getAdapterStatusMap();

                        if (adapterStatusMap != null) {
                            Iterator<String> it = adapterStatusMap.keySet().iterator();
                            while (it.hasNext()) {
                                String adapterClass = it.next();
                                AdapterStatus status = adapterStatusMap.get(adapterClass);

                                if (status != null) {
                                    System.out.println("SplashActivity.onInitializationComplete adapterClass : " + adapterClass + " ; description : " + status.getDescription() + " latency : " + status.getLatency());
                                } else {
                                    System.out.println("SplashActivity.onInitializationComplete adapterClass : " + adapterClass + " STATUS == NULL");
                                }

                            }
                        }
                    }
                }
            });

            try {
                InterstitialLoader.init(this);
            } catch (Throwable e) {
                e.printStackTrace();
            }

            interstitial = InterstitialLoader.load(this, "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        }


        // Handler() binds to the main looper, so mostrarMainActivity runs on the UI thread 3000 ms
        // later, whatever state the ad is in by then.
        timerHandler = new Handler();
        timerHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mostrarMainActivity();
            }
        }, 3000);
    }

    @Override
    protected void onDestroy() {
        // A null token removes every pending callback and message on this handler, including the
        // timer runnable.
        timerHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

}
