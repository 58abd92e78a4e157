/*
 * Starts the app from its launcher entry while a local catalog HTTP server on port 18808 serves
 * the stubs/catalog folder, with CallAPI.baseUrl pointed at it. The test runs the splash delay,
 * follows the Intent to StartActivity, waits for the grid adapter built from the catalog, and then
 * waits for the first cell's icon. It compares that icon's centre pixel with the catalog image
 * file. The server is started before and stopped after each test.
 */
package com.velravik.piccam;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.velravik.piccam.Activity.StartActivity;
import com.velravik.piccam.utils.CallAPI;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.List;
import java.util.concurrent.TimeUnit;

import catalog.CatalogServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Starts the app as the launcher does, with the catalog stand-in serving stubs/catalog (the README's start command). */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    private CatalogServer server;

    @Before
    public void startCatalog() throws Exception {
        // The port given here must match the one in baseUrl, or the app's requests miss the
        // server.
        server = CatalogServer.start(18808, new File("stubs/catalog"));
        CallAPI.baseUrl = "http://127.0.0.1:18808/";
    }

    @After
    public void stopCatalog() {
        // Frees the port for the next test.
        server.stop();
    }

    @Test
    public void launcherShowsSplashThenStartWithTheCatalogApps() throws Exception {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Resolves the launcher activity from the manifest rather than naming it; exactly one must
        // match.
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launch, 0);
        assertEquals(1, found.size());
        Class<? extends Activity> launcher = Class.forName(found.get(0).activityInfo.name).asSubclass(Activity.class);
        // Leaving and coming back during the delay still opens StartActivity.
        Activity splash = Robolectric.buildActivity(launcher, launch).setup().pause().resume().get();
        assertNotNull(((TextView) splash.findViewById(R.id.text)).getTypeface());
        System.out.println("Showing " + splash.getClass().getName());

        // Five seconds of virtual time lets the splash's delayed start fire.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(StartActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        StartActivity start = Robolectric.buildActivity(StartActivity.class, next).setup().get();
        GridView grid = (GridView) start.findViewById(R.id.grid_More_Apps);
        // The adapter appears only once the catalog response is handled; this polls for up to
        // about 5 s of real time.
        for (int i = 0; i < 100 && grid.getAdapter() == null; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        System.out.println("Showing " + start.getClass().getName() + " with " + grid.getAdapter().getCount() + " apps from the catalog");
        // The grid's count must equal StartActivity's static appNames list, which holds one entry
        // per catalog app.
        assertEquals(StartActivity.appNames.size(), grid.getAdapter().getCount());
        assertTrue(grid.getAdapter().getCount() > 0);

        // The first cell's icon comes from the catalog stand-in's images folder.
        ImageView icon = null;
        // The icon loads asynchronously, so this polls until the first cell exists and its
        // ImageView has a drawable.
        for (int i = 0; i < 100 && (icon == null || icon.getDrawable() == null); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
            icon = grid.getChildCount() > 0 ? (ImageView) grid.getChildAt(0).findViewById(R.id.app_icon) : null;
        }
        Bitmap shown = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        // Draws the icon into an 8x8 bitmap so one centre pixel can be sampled whatever the
        // drawable's size.
        icon.getDrawable().setBounds(0, 0, 8, 8);
        icon.getDrawable().draw(new Canvas(shown));
        System.out.println("Icon of " + StartActivity.appNames.get(0) + ": #" + Integer.toHexString(shown.getPixel(4, 4))
                + " from " + StartActivity.appIconUrls.get(0));
        int want = BitmapFactory.decodeFile("stubs/catalog/images/icon_1.png").getPixel(0, 0);
        // Compares each 8-bit channel (shifts 0, 8, 16, 24 for blue, green, red and alpha) within
        // 8; RGB 565 keeps 5 bits of red, so up to 7 can be lost.
        for (int shift = 0; shift < 32; shift += 8) { // Glide decodes to RGB 565
            assertEquals((want >> shift) & 255, (shown.getPixel(4, 4) >> shift) & 255, 8);
        }
    }
}
