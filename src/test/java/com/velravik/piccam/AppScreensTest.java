/*
 * Drives the start, exit and share screens under Robolectric against a local CatalogServer that
 * serves catalog JSON from a temporary folder. Setup clears the screens' static app lists, writes
 * the main_6 and exit_6 catalogs, starts the server and points CallAPI.baseUrl at it; teardown
 * waits for background fetches to end before stopping it. Tests seed cached JSON and timestamps
 * through PreferencesUtils, start activities, and poll the main looper with until or settle,
 * because fetches finish on other threads and post results back. Connectivity is cut by clearing
 * the shadow's active network and restored from the value captured at construction.
 */
package com.velravik.piccam;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import com.velravik.piccam.Activity.*;
import com.velravik.piccam.gcm_notification.PreferencesUtils;
import com.velravik.piccam.utils.*;
import catalog.CatalogServer;
import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.function.BooleanSupplier;
import org.junit.*;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppScreensTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    Context app = RuntimeEnvironment.getApplication();
    CatalogServer server;
    PreferencesUtils prefs = PreferencesUtils.getInstance(app);
    ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
    /**
     * Captured before any test clears the active network, so tests can restore the online state.
     */
    NetworkInfo online = cm.getActiveNetworkInfo();

    @Before public void up() throws Exception {
        // These lists are static, so entries from an earlier test in the same JVM would otherwise
        // remain.
        for (List<?> l : List.of(StartActivity.appNames, StartActivity.appLinks, StartActivity.appIconUrls,
                StartActivity.appBannerUrls, BackActivity.appNames, BackActivity.appLinks, BackActivity.iconUrls)) l.clear();
        // Catalogs are written before the server starts. main_6 holds ten apps and exit_6 four,
        // which the count and wrap checks below rely on.
        serve("main_6", apps("m", 10));
        serve("exit_6", apps("x", 4));
        server = CatalogServer.start(18809, tmp.getRoot());
        CallAPI.baseUrl = "http://127.0.0.1:18809/";
    }

    // A fetch still running would post its list into the next test's looper.
    @After public void down() throws Exception {
        // Polls every thread's stack until no frame belongs to CallAPI or a nested class of it,
        // since the name prefix also matches CallAPI$ names. It then drains the looper so any
        // result already posted is handled in this test.
        until(() -> Thread.getAllStackTraces().values().stream().flatMap(Arrays::stream)
                .noneMatch(e -> e.getClassName().startsWith(CallAPI.class.getName())));
        ShadowLooper.idleMainLooper();
        server.stop();
    }

    static String apps(String p, int n) {
        StringBuilder b = new StringBuilder("{\"banner_link\":\"" + p + "-banner\",\"data\":[");
        for (int i = 0; i < n; i++) b.append(i > 0 ? "," : "").append(String.format("{\"application_name\":\"%s%d\","
                + "\"application_link\":\"market://details?id=%s%d\",\"icon\":\"i.png\",\"banner\":\"b.png\"}", p, i, p, i));
        return b + "]}";
    }

    /**
     * Writes the body to <dir>/piccam.json under the temporary root, creating dir if needed and
     * overwriting any earlier body.
     */
    void serve(String dir, String json) throws Exception {
        File f = new File(tmp.getRoot(), dir + "/piccam.json");
        f.getParentFile().mkdirs();
        Files.writeString(f.toPath(), json);
    }

    /**
     * Retries up to 200 times, with a 50 ms sleep and a looper drain between checks (about 10 s in
     * all), then fails the test if the condition still does not hold.
     */
    static void until(BooleanSupplier c) throws Exception {
        for (int i = 0; i < 200 && !c.getAsBoolean(); i++) { Thread.sleep(50); ShadowLooper.idleMainLooper(); }
        assertTrue(c.getAsBoolean());
    }

    /**
     * A fixed 400 ms wait plus one drain, for checks that something did not happen, where until
     * has nothing to wait for.
     */
    static void settle() throws Exception { Thread.sleep(400); ShadowLooper.idleMainLooper(); }

    <T extends Activity> T start(Class<T> c) { return Robolectric.buildActivity(c, new Intent(app, c)).setup().get(); }

    static AdapterView<?> grid(Activity a) {
        // The start screen's catalog grid has its own id; every other screen here uses gvAppList.
        return (AdapterView<?>) a.findViewById(a instanceof StartActivity ? R.id.grid_More_Apps : R.id.gvAppList);
    }

    /**
     * Robolectric removes the intent it returns, so repeated calls walk through the started
     * activities and give null when none remain.
     */
    static Intent next(Activity a) { return shadowOf(a).getNextStartedActivity(); }

    /**
     * Formats a time the given number of minutes in the past, in the pattern the app stores. A
     * negative value gives a future time; for example, -120 is two hours ahead.
     */
    static String ago(long minutes) {
        return new SimpleDateFormat("dd-MM-yyyy HH:mm:ss").format(new Date(System.currentTimeMillis() - minutes * 60000));
    }

    /**
     * Reads back a stored timestamp and returns its age in whole minutes, so 0 means it was
     * written within the last minute.
     */
    long age(String key) throws Exception {
        return (System.currentTimeMillis() - new SimpleDateFormat("dd-MM-yyyy HH:mm:ss").parse(prefs.getString(key)).getTime()) / 60000;
    }

    /**
     * Positions past the list end are passed through as is; the tests expect the app to wrap them.
     */
    static void tap(Activity a, int pos) { grid(a).performItemClick(null, pos, pos); }

    // Fetch main_6, keep JSON and time, fill Glob and grid; tap opens link, position wraps, toast when unresolvable.
    @Test public void startFetchesCatalogAppsTapOpensLinkWithWrapAndToast() throws Exception {
        StartActivity s = start(StartActivity.class);
        // The adapter appears only after the fetch thread posts its result, so it is awaited
        // before counting.
        until(() -> grid(s).getAdapter() != null);
        assertEquals(10, grid(s).getAdapter().getCount());
        assertEquals("m3", StartActivity.appNames.get(3));
        assertEquals("m-banner", Glob.bannerLink);
        assertEquals(apps("m", 10), prefs.getString("splash1_json"));
        assertEquals(0, age("time_of_get_app_splash"));
        tap(s, 1);
        Intent i = next(s);
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        assertEquals("market://details?id=m1", i.getDataString());
        // With ten apps, position 12 wraps to 12 mod 10 = 2, so m2 is opened.
        tap(s, 12);
        assertEquals("market://details?id=m2", next(s).getDataString());
        // From here Robolectric throws when no activity resolves an intent, which drives the app's
        // missing-store toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        tap(s, 0);
        assertEquals("You don't have Google Play installed", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Seeds one screen's cache with json stored minutesAgo minutes back, starts that screen, then
     * waits until the first app name equals first and the grid count matches the list size (no
     * adapter counts as 0). An expected first of c0 means the cache was used; m0 or x0 means a
     * server fetch replaced it; an empty string means the list stayed empty.
     */
    void cached(Class<? extends Activity> c, String json, long minutesAgo, String first) throws Exception {
        boolean start = c == StartActivity.class;
        prefs.putString(start ? "splash1_json" : "exit_json", json);
        prefs.putString(start ? "time_of_get_app_splash" : "time_of_get_app_EXIT", ago(minutesAgo));
        Activity a = start(c);
        List<String> names = start ? StartActivity.appNames : BackActivity.appNames;
        settle();
        until(() -> first.equals(names.isEmpty() ? "" : names.get(0))
                && (grid(a).getAdapter() == null ? 0 : grid(a).getAdapter().getCount()) == names.size());
    }

    // Catalog and exit list rules: 6 h cache, clock set back, offline, empty cached list refetched, missing "data" list.
    @Test public void sixHourCacheWindowClockSetBackAndEmptyOrMissingList() throws Exception {
        for (Class<? extends Activity> c : List.of(StartActivity.class, BackActivity.class)) {
            String fetched = c == StartActivity.class ? "m0" : "x0";
            cached(c, apps("c", 3), 359, "c0");
            // 359 minutes still counts as inside the six-hour window and 360 does not, so the
            // boundary falls exactly at 360 minutes.
            cached(c, apps("c", 3), 360, fetched);
            // A stored time two hours in the future counts as stale and forces a fetch.
            cached(c, apps("c", 3), -120, fetched);
            cached(c, apps("c", 0), 10, fetched);
            // Offline, even a 420-minute-old cache is shown rather than nothing.
            shadowOf(cm).setActiveNetworkInfo(null);
            cached(c, apps("c", 3), 420, "c0");
            shadowOf(cm).setActiveNetworkInfo(online);
        }
        // Cleared so the missing-data cases start from empty lists and the expected first name is
        // the empty string.
        for (List<?> l : List.of(StartActivity.appNames, BackActivity.appNames)) l.clear();
        Glob.bannerLink = "";
        // A body without a data array still updates the banner link but adds no apps.
        cached(StartActivity.class, "{\"banner_link\":\"nb\"}", 1, "");
        assertEquals("nb", Glob.bannerLink);
        cached(BackActivity.class, "{}", 1, "");
    }

    // Catalog and exit list rule: an empty server list or body is fetched once, not in a loop.
    @Test public void emptyServerListIsFetchedOnce() throws Exception {
        // Runs each of two bodies, an empty data array and an empty response, against both
        // screens.
        for (String body : List.of(apps("e", 0), ""))
        for (Class<? extends Activity> c : List.of(StartActivity.class, BackActivity.class)) {
            String dir = c == StartActivity.class ? "main_6" : "exit_6";
            serve(dir, body);
            String key = c == StartActivity.class ? "splash1_json" : "exit_json";
            String time = c == StartActivity.class ? "time_of_get_app_splash" : "time_of_get_app_EXIT";
            // An empty stored time makes the screen fetch on start; the time being written then
            // marks that the fetch finished.
            prefs.putString(time, "");
            Activity a = start(c);
            until(() -> !prefs.getString(time).isEmpty());
            // A non-empty list is served afterwards. If the screen fetched again after the empty
            // result, its grid would gain an adapter, so a null adapter after settling shows there
            // was a single fetch.
            serve(dir, apps("late", 2));
            settle();
            assertNull(grid(a).getAdapter());
            // The empty body is stored exactly as received.
            assertEquals(body, prefs.getString(key));
        }
    }

    // Token flag 0 while offline, sent once online, never again.
    @Test public void installTokenSentOncePerInstall() throws Exception {
        // The gm flag, read from the preferences named after the package, is 0 after an offline
        // start and 1 once a start happens online.
        shadowOf(cm).setActiveNetworkInfo(null);
        start(StartActivity.class);
        assertEquals("0", gm());
        shadowOf(cm).setActiveNetworkInfo(online);
        start(StartActivity.class);
        assertEquals("1", gm());
        // The token is posted in the background, so the server's record is polled rather than read
        // at once.
        until(() -> server.tokens().size() == 1);
        assertEquals("app_name=PicCam&token=" + prefs.getString("app_token"), server.tokens().get(0));
        start(StartActivity.class);
        settle();
        assertEquals(1, server.tokens().size());
    }

    /**
     * Returns null when the flag has never been written.
     */
    String gm() { return app.getSharedPreferences(app.getPackageName(), 0).getString("gm", null); }

    @Test public void startButtonOpensHome() {
        StartActivity s = start(StartActivity.class);
        s.findViewById(R.id.t_start).performClick();
        assertEquals(MainActivity.class.getName(), next(s).getComponent().getClassName());
        assertTrue(s.isFinishing());
    }

    // Exit screen online or with exit JSON; offline two-press exit whose first press expires after 2 s.
    @Test public void startBackTwoPressExitOfflineElseExitScreen() {
        StartActivity s = start(StartActivity.class);
        // Online, Back opens the exit screen and finishes the start screen.
        s.onBackPressed();
        assertEquals(BackActivity.class.getName(), next(s).getComponent().getClassName());
        assertTrue(s.isFinishing());
        shadowOf(cm).setActiveNetworkInfo(null);
        s = start(StartActivity.class);
        s.onBackPressed();
        assertEquals("Please click BACK again to exit", ShadowToast.getTextOfLatestToast());
        assertFalse(s.isFinishing());
        // Advancing the looper 2 s lets the first press expire, so the next press shows a second
        // toast instead of exiting.
        ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
        s.onBackPressed();
        assertEquals(2, ShadowToast.shownToastCount());
        assertFalse(s.isFinishing());
        // A press right after a fresh toast exits without starting any screen.
        s.onBackPressed();
        assertTrue(s.isFinishing());
        assertNull(next(s));
        // The network is still off here, so the cached exit list alone is enough for Back to open
        // the exit screen.
        prefs.putString("exit_json", apps("x", 1));
        s = start(StartActivity.class);
        s.onBackPressed();
        assertEquals(BackActivity.class.getName(), next(s).getComponent().getClassName());
    }

    @Test public void startRequestsFacebookInterstitialOnEveryResume() throws Exception {
        ActivityController<StartActivity> c = Robolectric.buildActivity(StartActivity.class, new Intent(app, StartActivity.class)).setup();
        // The ad lives in a private field, read by reflection to compare the instance before and
        // after resume.
        java.lang.reflect.Field f = StartActivity.class.getDeclaredField("interstitialAd");
        f.setAccessible(true);
        com.facebook.ads.InterstitialAd first = (com.facebook.ads.InterstitialAd) f.get(c.get());
        assertTrue(first.isAdLoaded());
        // A pause and resume must create a new ad object; draining the looper then lets that new
        // one finish loading.
        c.pause().resume();
        com.facebook.ads.InterstitialAd second = (com.facebook.ads.InterstitialAd) f.get(c.get());
        assertNotSame(first, second);
        ShadowLooper.idleMainLooper();
        assertTrue(second.isAdLoaded());
    }

    // Fetch exit_6, cache it, tap opens link (wrapped), toast when unresolvable.
    @Test public void exitScreenFetchesAppsAndTapOpensLink() throws Exception {
        BackActivity b = start(BackActivity.class);
        until(() -> grid(b).getAdapter() != null);
        assertEquals(List.of("x0", "x1", "x2", "x3"), BackActivity.appNames);
        assertEquals(apps("x", 4), prefs.getString("exit_json"));
        assertEquals(0, age("time_of_get_app_EXIT"));
        // With four exit apps, position 9 wraps to 9 mod 4 = 1, giving x1.
        tap(b, 9);
        assertEquals("market://details?id=x1", next(b).getDataString());
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        tap(b, 2);
        assertEquals("You don't have Google Play installed", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Presses Back to bring up the rating dialog, clicks each given view id in turn on that latest
     * dialog, and returns the dialog for further checks.
     */
    static Dialog rate(Activity b, int... ids) {
        b.onBackPressed();
        Dialog d = ShadowDialog.getLatestDialog();
        for (int id : ids) d.findViewById(id).performClick();
        return d;
    }

    // Faces 3 (toast), 4 and 5 (store page or toast), no (back to start), yes (finishAffinity).
    @Test public void exitBackRatingDialog() {
        BackActivity b = start(BackActivity.class);
        // Faces one to three only thank the user; no store page opens.
        rate(b, R.id.smile_1, R.id.smile_2, R.id.smile_3);
        assertEquals("Thank You For given Review..", ShadowToast.getTextOfLatestToast());
        assertNull(next(b));
        rate(b, R.id.smile_4);
        assertEquals("market://details?id=com.velravik.piccam", next(b).getDataString());
        rate(b, R.id.smile_5);
        assertEquals("market://details?id=com.velravik.piccam", next(b).getDataString());
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // With resolution checks on, face five falls back to a toast and the screen stays open.
        rate(b, R.id.smile_5);
        assertEquals("You don't have Google Play installed", ShadowToast.getTextOfLatestToast());
        assertFalse(b.isFinishing());
        // No closes the dialog, returns to the start screen and finishes.
        Dialog d = rate(b, R.id.btn_no);
        assertFalse(d.isShowing());
        assertEquals(StartActivity.class.getName(), next(b).getComponent().getClassName());
        assertTrue(b.isFinishing());
        BackActivity b2 = start(BackActivity.class);
        // Yes finishes this screen without starting another one.
        rate(b2, R.id.btn_yes);
        assertTrue(b2.isFinishing());
        assertNull(next(b2));
    }

    // Promoted catalog app (one of 4, opened 12 times) and its link, native ad, overlay hidden; empty lists and offline branches.
    @Test public void sharePromotesRandomCatalogAppElseBanner() throws Exception {
        // The share screen reads the result image path from this static field, so a real file is
        // supplied.
        File img = tmp.newFile("r.png");
        MainActivity2.resultImagePath = img.getPath();
        // Four catalog apps are served and loaded through the start screen, giving the share
        // screen a list to promote from.
        serve("main_6", apps("m", 4));
        start(StartActivity.class);
        until(() -> StartActivity.appNames.size() == 4);
        com.velravik.piccam.Activity.ShareActivity s = null;
        // Only the last of twelve starts is inspected.
        for (int n = 0; n < 12; n++) s = start(com.velravik.piccam.Activity.ShareActivity.class);
        assertEquals(View.GONE, s.findViewById(R.id.ll_Ad_Progress).getVisibility());
        assertEquals(View.VISIBLE, s.findViewById(R.id.llAd).getVisibility());
        // The shown name is looked up in the catalog list; its index ties the install button to
        // the matching link.
        int i = StartActivity.appNames.indexOf(((TextView) s.findViewById(R.id.ad_appname)).getText().toString());
        assertTrue(i >= 0);
        s.findViewById(R.id.ad_call_to_install).performClick();
        assertEquals(StartActivity.appLinks.get(i), next(s).getDataString());
        assertEquals(View.VISIBLE, s.findViewById(R.id.native_ad_container).getVisibility());
        assertEquals("Ad title", ((TextView) s.findViewById(R.id.native_ad_title)).getText().toString());
        assertEquals(1, ((android.view.ViewGroup) s.findViewById(R.id.ad_choices_container)).getChildCount());
        // With the catalog lists emptied, the promoted-app block hides but the native ad views
        // stay.
        for (List<?> l : List.of(StartActivity.appNames, StartActivity.appLinks, StartActivity.appIconUrls, StartActivity.appBannerUrls)) l.clear();
        s = start(s.getClass());
        assertEquals(View.GONE, s.findViewById(R.id.llAd).getVisibility());
        assertNotNull(s.findViewById(R.id.native_ad_title));
        // Offline, the banner layout shows and the native ad views are not added at all, so the
        // title lookup returns null.
        shadowOf(cm).setActiveNetworkInfo(null);
        s = start(s.getClass());
        assertEquals(View.GONE, s.findViewById(R.id.llAd).getVisibility());
        assertEquals(View.VISIBLE, s.findViewById(R.id.banner_layout).getVisibility());
        assertEquals(View.GONE, s.findViewById(R.id.native_ad_container).getVisibility());
        assertNull(s.findViewById(R.id.native_ad_title));
    }
}
