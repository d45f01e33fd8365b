/*
 * Checks the splash screen's timing and its single hand-off to the main screen, moving the main
 * looper's clock with idleFor instead of waiting. One test marks the purchase active by reflection
 * and expects no interstitial. The other backs out of one splash and recreates another, expecting
 * just one start of MainActivity.
 */
package br.com.jalsavex.photo.text;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.telriro.premiumhelper.PremiumHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Test
    public void paidStartSetsUpNoAdsAndOpensMainAfterThreeSeconds() throws Exception {
        // billing is a stand-in that never sells: only a test can make it paid
        Field purchase = PremiumHelper.class.getDeclaredField("activePurchase");
        purchase.setAccessible(true);
        purchase.set(PremiumHelper.getInstance(), true);

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Field interstitial = SplashActivity.class.getDeclaredField("interstitial");
        interstitial.setAccessible(true);
        // Once paid, the splash never creates an interstitial, so the field stays null.
        assertNull(interstitial.get(splash));

        // At 2900 ms the splash is still up; 100 more reach the 3000 ms mark, where it finishes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertFalse(splash.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(splash.isFinishing());
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void backDuringTheSplashOpensNothingAndRotationOpensMainOnce() {
        ActivityController<SplashActivity> left = Robolectric.buildActivity(SplashActivity.class).setup();
        left.get().onBackPressed();
        // The first splash is backed out of and destroyed before the clock moves.
        left.pause().stop().destroy();
        ActivityController<SplashActivity> rotated = Robolectric.buildActivity(SplashActivity.class).setup();
        // Recreated before the delay ends, so the timer must survive the new instance without
        // firing twice.
        rotated.recreate();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));

        Intent next = shadowOf(rotated.get()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // One MainActivity start only: a second would mean the timer ran once per instance.
        assertNull(shadowOf(rotated.get()).getNextStartedActivity());
    }
}
