// Stand-in for the utilities of the premium helper library (com.telriro.premiumhelper.Premium),
// which is not served. Only the members app code calls.
package com.telriro.premiumhelper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.appcompat.app.AppCompatDelegate;

public final class Premium {

    public static final class Utils {

        /** Starts the system share sheet for intent under the given title. */
        public static void createChooser(Context context, Intent intent, String title) {
            Intent chooser = Intent.createChooser(intent, title);
            if (!(context instanceof Activity)) {
                chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(chooser);
        }

        /** Keeps the app in its light (day) theme whatever the system night mode. */
        public static void setDayMode() {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        }
    }
}
