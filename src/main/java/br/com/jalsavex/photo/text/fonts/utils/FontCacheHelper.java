/*
 * Gives app-wide access to FontCache through a static instance that initialize() must set before
 * getInstance() is called. getInstance() throws until then, and again after destroy(). The
 * typeface methods only forward to the cache, so their results, including null on a failed load,
 * come from FontCache.
 */
package br.com.jalsavex.photo.text.fonts.utils;

import android.app.Application;
import android.graphics.Typeface;

import java.io.File;

public class FontCacheHelper {

    private static FontCacheHelper instance;
    private final FontCache cache;

    public FontCacheHelper(Application application) {
        cache = FontCache.getInstance(application);
    }

    // Método para inicializar a instância estática com a Application
    public static synchronized void initialize(Application application) {
        // A second call only logs, then replaces the helper anyway; FontCache.getInstance returns
        // the existing cache, so typefaces already loaded are kept.
        if (instance != null) {
            System.out.println("FontCacheHelper.initialize already initialized");
        }

        instance = new FontCacheHelper(application);
    }

    public static synchronized void destroy() {
        if (instance == null) {
            System.out.println("FontCacheHelper.destroy not initialized yet");
            return;
        }

        // Only the helper is dropped; the FontCache singleton and its cached typefaces remain.
        instance = null;
    }

    public static synchronized FontCacheHelper getInstance() {
        if (instance == null) {
            throw new IllegalArgumentException("A instância ainda não foi inicializada. Chame initialize() primeiro.");
        }

        return instance;
    }

    public Typeface getTypeface(String assetName) {
        return cache.get(assetName);
    }

    public Typeface getTypeface(File file) {
        return cache.get(file);
    }
}
