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
        assertNull(interstitial.get(splash));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertFalse(splash.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(splash.isFinishing());
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }
}
