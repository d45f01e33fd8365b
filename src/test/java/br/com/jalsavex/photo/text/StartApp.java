/*
 * Boots the app as the launcher would and saves a picture of the main screen. It resolves the
 * launch intent from the package manager, builds the activity that intent names, checks it is the
 * splash with an unready interstitial, then advances the clock three seconds. MainActivity is
 * built from the intent the splash started. After polling for the banner, the decor view is
 * rendered with EditorTestSupport.render and written as a PNG under target.
 */
package br.com.jalsavex.photo.text;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import br.com.jalsavex.photo.text.util.Interstitial;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;

/**
 * Starts the app as the launcher does: the Application, the launcher activity (the splash), then,
 * three seconds later, the main screen, whose picture is written to target/main-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void launcherOpensSplashThenMainScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof MyApplication);

        // Comes from the manifest's launcher entry; null would mean the package declares none.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertNotNull(launch);
        // The launcher class is read from the intent, not assumed, so the test follows whatever
        // the manifest names.
        Class<? extends Activity> launcher =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity splash = Robolectric.buildActivity(launcher, launch).setup().get();
        assertTrue(splash instanceof SplashActivity);

        // unpaid: the splash asks for an interstitial, which never loads
        shadowOf(Looper.getMainLooper()).idle();
        Field field = SplashActivity.class.getDeclaredField("interstitial");
        field.setAccessible(true);
        Interstitial interstitial = (Interstitial) field.get(splash);
        assertNotNull(interstitial);
        // Not ready at this point, so the splash must still be waiting rather than showing an ad.
        assertFalse(interstitial.isReady(splash));
        assertFalse(splash.isFinishing());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(splash.isFinishing());
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // Still unpaid, so the purchase card is visible.
        assertEquals(View.VISIBLE, main.findViewById(R.id.cardBuyAds).getVisibility());

        // the banner is decoded off the main thread: give it a moment, drawn or not
        ImageView banner = main.findViewById(R.id.img_banner);
        // Up to 40 rounds of 50 ms, about two seconds, ending early once a drawable is set; the
        // sleep is real because decoding runs on another thread, and idling then delivers its
        // result.
        for (int i = 0; i < 40 && banner.getDrawable() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }

        View root = main.getWindow().getDecorView();
        Bitmap picture = EditorTestSupport.render(root);
        // Relative to the working directory the tests run in.
        File out = new File("target", "main-screen.png");
        out.getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(out)) {
            // PNG is lossless, so the quality argument has no effect.
            picture.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("StartApp: main screen written to " + out.getAbsolutePath());
        // Only checks that something was written, not what the picture shows.
        assertTrue(out.length() > 0);
    }
}
