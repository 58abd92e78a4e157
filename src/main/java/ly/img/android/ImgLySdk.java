package ly.img.android;

import android.content.Context;
import android.content.res.Resources;

/**
 * Holds the application context for the editor library; the editor calls init before anything else.
 */
public class ImgLySdk {
    private static Context appContext;

    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }

    public static Context getAppContext() {
        return appContext;
    }

    public static Resources getAppResource() {
        return appContext.getResources();
    }

    public static Object getSystemService(String name) {
        return appContext.getSystemService(name);
    }
}
