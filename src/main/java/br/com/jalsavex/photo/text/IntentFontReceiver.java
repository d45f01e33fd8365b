/*
 * Empty IntentFilter subclass that adds no behavior of its own.
 */
package br.com.jalsavex.photo.text;

import android.content.IntentFilter;

public class IntentFontReceiver extends IntentFilter {
}
