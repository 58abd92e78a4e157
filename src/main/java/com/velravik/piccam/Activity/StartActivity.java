/*
 * Acts as the start screen: a start button that opens MainActivity and a grid of promoted apps
 * loaded from a remote JSON feed. The feed is cached in PreferencesUtils as "splash1_json" along
 * with its fetch time. checkSplashRefresh uses the cache when it is under six hours old and
 * otherwise fetches again on a background thread, whose success path saves response and time and
 * re-enters checkSplashRefresh. parseSplashData fills link fields in Glob and four static parallel
 * lists that ShareActivity also reads. The activity also sends an app token once, tracked by the
 * "gm" preference, loads a Facebook interstitial on each resume and routes back presses to
 * BackActivity or to a double-press exit.
 */
package com.velravik.piccam.Activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.velravik.piccam.MainActivity;
import com.velravik.piccam.R;
import com.velravik.piccam.adapter.AppList_Adapter;
import com.velravik.piccam.gcm_notification.PreferencesUtils;
import com.velravik.piccam.gcm_notification.SendAppToken;
import com.velravik.piccam.utils.CallAPI;
import com.velravik.piccam.utils.Glob;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StartActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Parallel lists: index i in all four describes the same app, because parseSplashData adds to
     * each in the same loop pass. They are static so ShareActivity can read them.
     */
    public static ArrayList<String> appIconUrls = new ArrayList<>();
    public static ArrayList<String> appNames = new ArrayList<>();
    public static ArrayList<String> appLinks = new ArrayList<>();
    public static ArrayList<String> appBannerUrls = new ArrayList<>();

    GridView appGrid;
    private ImageView startButton;
    private static int retryDelay = 500;
    private Uri selectedUri;
    private InterstitialAd interstitialAd;
    private PreferencesUtils preferences;

    int launchCount = 0;
    int retryCount = 0;
    private long elapsedMillis = 0;
    private int elapsedHours = 0;
    /**
     * Set by both fetch callbacks; once true, parseSplashData no longer starts a fetch on an empty
     * cache, so a failing fetch does not trigger another fetch from its own error path.
     */
    private boolean fetchAttempted = false;
    private boolean hasAppList = false;

    static SharedPreferences sharedPreferences;
    static SharedPreferences.Editor sharedPreferencesEditor;
    String gmStatus;

    /**
     * True for 2 s after a first back press in the offline exit mode.
     */
    boolean backPressedOnce = false;

    private void sendAppTokenIfNeeded() {
        sharedPreferences = getSharedPreferences(getPackageName(), MODE_PRIVATE);
        // The "gm" flag is empty before the first run, "0" while the token still needs sending and
        // "1" once sending has started.
        gmStatus = sharedPreferences.getString("gm", "");
        // With launchCount at 0 and no stored flag, the flag is initialized to "0" and read back.
        if (launchCount == 0 && gmStatus.equals("")) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("gm", "0");
            editor.commit();
            gmStatus = sharedPreferences.getString("gm", "");
        }

        if (isNetworkAvailable()) {
            try {
                if (gmStatus.equals("0")) {
                    // The flag becomes "1" right after the send is started, without waiting for
                    // its result, so the token is sent at most once; offline, the flag stays "0"
                    // and a later launch tries again.
                    new SendAppToken(getApplicationContext()).execute(getString(R.string.app_name));

                    sharedPreferencesEditor = sharedPreferences.edit();
                    sharedPreferencesEditor.putString("gm", "1");
                    sharedPreferencesEditor.commit();
                }

            } catch (Exception e) {
            }
        }
    }

    private void initViews() {
        appGrid = (GridView) findViewById(R.id.grid_More_Apps);
        startButton = (ImageView) findViewById(R.id.t_start);
        startButton.setOnClickListener(this);
    }

    private void fetchSplashData() {
        Thread splashThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // The request runs on a new thread to keep the network call off the UI thread; the
                // grid adapter is later posted back with runOnUiThread.
                CallAPI.callApi("", "main_6/" + Glob.appApiId, false, new CallAPI.ResultCallBack() {
                    @Override
                    public void onSuccess(int code, String response) {
                        fetchAttempted = true;
                        System.out.println("Response-" + response);
                        System.out.println("Code-" + code);
                        preferences.putString("splash1_json", response);
                        // Saving the time just before checkSplashRefresh makes the elapsed time 0,
                        // so that call parses the response just stored instead of fetching again.
                        saveFetchTime();
                        checkSplashRefresh();
                    }

                    @Override
                    public void onError(int code, String response) {
                        // A failed fetch shows the cached list, if any, and is not retried.
                        fetchAttempted = true;
                        parseSplashData();
                    }
                });
            }
        });
        splashThread.start();
    }

    private void checkSplashRefresh() {
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
        String nowTime = simpleDateFormat.format(calendar.getTime());
        String fetchTime = preferences.getString("time_of_get_app_splash");
        try {
            Date currentDate = simpleDateFormat.parse(nowTime);
            Date savedDate = simpleDateFormat.parse(fetchTime);
            elapsedMillis = currentDate.getTime() - savedDate.getTime();
            // Integer division truncates: after a fetch at 10:00, 15:59 gives 5 hours and uses the
            // cache, while 16:00 gives 6 and fetches again when online. A negative gap, as after
            // the clock is set back, also refetches.
            elapsedHours = (int) (elapsedMillis / (3600 * 1000));
        } catch (Exception e) {
            e.printStackTrace();
            // With no stored fetch time, or one that fails to parse, the result is 0 hours, so the
            // cache is parsed and an empty cache starts the first fetch.
            elapsedHours = 0;
        }
        if (elapsedHours >= 0 && elapsedHours < 6) {
            parseSplashData();
        } else {
            if (isNetworkAvailable()) {
                fetchSplashData();
            } else {
                parseSplashData();
            }
        }
    }

    private void parseSplashData() {
        String savedJson = preferences.getString("splash1_json");
        if (!TextUtils.isEmpty(savedJson)) {
            try {
                JSONObject data = new JSONObject(savedJson);
                // optString returns an empty string for a missing key, so each Glob field is
                // overwritten only when the feed has a non-empty value and otherwise keeps its
                // earlier value.
                if (data.optString("ac_link") != null && !TextUtils.isEmpty(data.optString("ac_link"))) {
                    Glob.accountLink = data.optString("ac_link");
                }
                if (data.optString("privacy_link") != null && !TextUtils.isEmpty(data.optString("privacy_link"))) {
                    Glob.privacyLink = data.optString("privacy_link");
                }
                if (data.optString("banner_ad") != null && !TextUtils.isEmpty(data.optString("banner_ad"))) {
                    // Image names from the feed become full URLs under CallAPI.baseUrl plus
                    // "images/".
                    Glob.bannerAdUrl = CallAPI.baseUrl + "images/" + data.optString("banner_ad");
                }
                if (data.optString("banner_link") != null && !TextUtils.isEmpty(data.optString("banner_link"))) {
                    Glob.bannerLink = data.optString("banner_link");
                }
                if (data.optString("fullscr_ad") != null && !TextUtils.isEmpty(data.optString("fullscr_ad"))) {
                    Glob.fullScreenAdUrl = CallAPI.baseUrl + "images/" + data.optString("fullscr_ad");
                }
                if (data.optString("fullscr_link") != null && !TextUtils.isEmpty(data.optString("fullscr_link"))) {
                    Glob.fullScreenLink = data.optString("fullscr_link");
                }
                // getJSONArray throws when "data" is absent; the catch only logs it and the four
                // lists keep their previous contents.
                JSONArray jsonArray = data.getJSONArray("data");
                if (jsonArray.length() != 0) {
                    hasAppList = true;
                    // The lists are cleared only when the feed has entries, so an empty array
                    // leaves the previous lists in place.
                    appIconUrls.clear();
                    appNames.clear();
                    appLinks.clear();
                    appBannerUrls.clear();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        // An entry missing one of the four keys is skipped.
                        if (!jsonObject.has("application_name") || !jsonObject.has("application_link")
                                || !jsonObject.has("icon") || !jsonObject.has("banner")) {
                            continue;
                        }
                        String appname = jsonObject.getString("application_name");
                        String applink = jsonObject.getString("application_link");
                        String appIcon = jsonObject.getString("icon");
                        String appBanner = jsonObject.getString("banner");
                        System.out.println("photo_name -" + appname);
                        System.out.println("photo_link -" + applink);
                        System.out.println("photo_icon -" + appIcon);

                        appIconUrls.add(CallAPI.baseUrl + "images/" + appIcon);
                        appNames.add(appname);
                        appLinks.add(applink);
                        appBannerUrls.add(CallAPI.baseUrl + "images/" + appBanner);
                    }
                    final AppList_Adapter appListAdapter = new AppList_Adapter(this, appLinks, appIconUrls, appNames);
                    // The adapter is set through runOnUiThread because this method is also reached
                    // from the fetch callbacks.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            appGrid.setAdapter(appListAdapter);
                        }
                    });
                } else if (!fetchAttempted) {
                    fetchSplashData();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (!fetchAttempted) {
            fetchSplashData();
        }
        // The click listener is set on every call, also when parsing failed or no cache existed
        // yet.
        appGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, final long id) {
                // Wraps a position past the end of the list back into range: with 3 links,
                // position 7 gives 7 / 3 = 2, so it becomes 7 - 3 * 2 = 1; positions 0 to 2 pass
                // through unchanged.
                if (((position) / appLinks.size()) >= 1) {
                    position = position - (appLinks.size() * (position / appLinks.size()));
                    selectedUri = Uri.parse(appLinks.get(position));
                }
                selectedUri = Uri.parse(appLinks.get(position));
                Intent intent = new Intent(Intent.ACTION_VIEW, selectedUri);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(StartActivity.this,
                            "You don't have Google Play installed", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    private void openMainActivity() {
        Intent mIntent = new Intent(this, MainActivity.class);
        startActivity(mIntent);
        // finish removes the start screen, so back from MainActivity does not return to it.
        finish();

    }

    private void loadInterstitialAd() {
        // Each call creates a new ad object that replaces the field; the listener only logs
        // errors.
        interstitialAd = new InterstitialAd(StartActivity.this, getResources().getString(R.string.fb_interstitial));
        // Set listeners for the Interstitial Ad
        interstitialAd.setAdListener(new InterstitialAdListener() {

            @Override
            public void onAdLoaded(Ad ad) {
            }

            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }

            @Override
            public void onError(Ad ad, AdError adError) {
                String msg = adError.getErrorMessage();
                Log.e("abc", "abc"+msg);

                // Ad error callback

            }

            @Override
            public void onInterstitialDisplayed(Ad ad) {

            }

            @Override
            public void onInterstitialDismissed(Ad ad) {

            }
        });

        interstitialAd.loadAd();
    }

    void saveFetchTime() {
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
        String formattedDate = simpleDateFormat.format(calendar.getTime());
        // Stored in the same pattern checkSplashRefresh parses, as local time with one-second
        // resolution.
        preferences.putString("time_of_get_app_splash", formattedDate);
    }

    public boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnectedOrConnecting();
    }





    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Without a cached "exit_json" and without network, back needs two presses within 2 s to
        // exit: a second press 1.5 s later closes the screen, one 2.5 s later shows the toast
        // again. Otherwise every press opens BackActivity and finishes this one.
        if (TextUtils.isEmpty(preferences.getString("exit_json")) && !isNetworkAvailable()) {
            if (backPressedOnce) {
                super.onBackPressed();
            } else {
                backPressedOnce = true;
                Toast.makeText(this, "Please click BACK again to exit", Toast.LENGTH_SHORT).show();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        backPressedOnce = false;
                    }
                }, 2000);
            }
        } else {
            Intent i = new Intent(StartActivity.this, BackActivity.class);
            startActivity(i);
            finish();
        }


    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.t_start:
                openMainActivity();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);
        sendAppTokenIfNeeded();
        // preferences must be set before checkSplashRefresh, which reads the cached feed and time
        // from it; sendAppTokenIfNeeded uses SharedPreferences directly and does not need it.
        preferences = PreferencesUtils.getInstance(this);
        initViews();
        checkSplashRefresh();

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @SuppressLint("WrongConstant")
    @TargetApi(23)
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // Request code 1 is for read-storage permission: a grant opens MainActivity, a denial
            // asks again while the permission is still missing.
            case 1: {
                // This assumes a non-empty result.
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openMainActivity();
                } else {
                    if (checkSelfPermission(android.Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        requestPermissions(new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
                    }
                }
                return;
            }
            default:
                return;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A new interstitial is created and loaded on every resume, including the first one after
        // onCreate.
        loadInterstitialAd();
    }
}
