package ly.img.android.sdk.utils;

import android.content.res.AssetManager;
import android.graphics.Typeface;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

import ly.img.android.ImgLySdk;

/**
 * Loads typefaces from the app's assets (or the system families), cached by name.
 */
public class TypefaceLoader {
    private static final HashMap<String, Typeface> cache = new HashMap<String, Typeface>();

    public static synchronized Typeface getTypeface(String name) {
        Typeface typeface = cache.get(name);
        if (typeface == null) {
            AssetManager assets = ImgLySdk.getAppContext().getAssets();
            try {
                assets.open(name).close();
                typeface = Typeface.createFromAsset(assets, name);
            } catch (IOException e) {
                // no such asset: a system family of that name
                typeface = Typeface.create(name, Typeface.NORMAL);
            }
            cache.put(name, typeface);
        }
        return typeface;
    }

    public static Typeface getTypeface(File file) {
        return file == null ? null : Typeface.createFromFile(file);
    }
}
