/*
 * Loads Typeface objects from files or app assets and keeps them in a synchronized in-memory
 * table, so each name is created once per process. A lazily made singleton holds the Application,
 * so asset lookups do not depend on any Activity. Both get methods share one table.
 */
package br.com.jalsavex.photo.text.fonts.utils;

import android.app.Application;
import android.content.Context;
import android.graphics.Typeface;

import java.io.File;
import java.util.Hashtable;

public class FontCache {
    private static FontCache instance;
    private final Application application;
    private final Hashtable<String, Typeface> cache = new Hashtable<>();

    public FontCache(Application application) {
        this.application = application;
    }

    public static synchronized FontCache getInstance(Context context) {
        if (instance == null) {
            instance = new FontCache((Application) context.getApplicationContext());
        }
        return instance;
    }

    public synchronized Typeface get(File file) {
        // The key is the file name alone, so two files with the same name in different folders
        // share one entry.
        Typeface typeface = cache.get(file.getName());

        if (typeface == null) {
            try {
                typeface = Typeface.createFromFile(file);
            } catch (Exception e) {
                // A failed load is not stored, so the next call tries again; callers get null in
                // the meantime.
                return null;
            }

            cache.put(file.getName(), typeface);
        }
        return typeface;
    }


    public synchronized Typeface get(String name) {
        Typeface typeface = cache.get(name);
        if (typeface == null) {
            try {
                typeface = Typeface.createFromAsset(application.getAssets(), name);
            } catch (Exception e) {
                return null;
            }
            cache.put(name, typeface);
        }

        return typeface;
    }
}
