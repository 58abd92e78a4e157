/*
 * Shows a grid of other apps from a catalog list that is cached in preferences for six hours, and
 * turns the back key into a rating and exit dialog. onCreate calls checkExitTiming, which compares
 * the saved fetch time with now. It then either shows the cached list or, when that list is stale
 * and a network is up, calls fetchExitData. The fetch stores the response and its time, then loops
 * back through checkExitTiming to showExitApps. showExitApps parses the JSON into three parallel
 * static lists and sets the grid adapter on the UI thread. exitDataLoaded keeps showExitApps from
 * starting another fetch once one has finished.
 */
package com.velravik.piccam.Activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.velravik.piccam.R;
import com.velravik.piccam.adapter.AppList_Adapter;
import com.velravik.piccam.gcm_notification.PreferencesUtils;
import com.velravik.piccam.utils.CallAPI;
import com.velravik.piccam.utils.Glob;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BackActivity extends Activity {

    /**
     * Parallel lists filled by showExitApps: index i of iconUrls, appNames and appLinks describes
     * the same app. Being static, they outlive this activity and are shared by every instance, and
     * they are cleared only when a non-empty "data" array arrives.
     */
    public static ArrayList<String> iconUrls = new ArrayList<>();
    public static ArrayList<String> appNames = new ArrayList<>();
    public static ArrayList<String> appLinks = new ArrayList<>();
    GridView appGrid;
    private PreferencesUtils preferences;
    /**
     * Age of the cached list in whole hours, set by checkExitTiming before it decides whether to
     * fetch.
     */
    private int hoursSinceExit;
    /**
     * Link of the last tapped grid item, parsed into a Uri.
     */
    private Uri selectedUri;
    /**
     * Becomes true once a fetch has finished, whether it succeeded or failed; from then on
     * showExitApps no longer starts a fetch on an empty cache.
     */
    private boolean exitDataLoaded = false;
    private boolean exitDialogShown = false;

    /**
     * The request runs on a background thread. On success the raw body is stored under
     * "exit_json", the fetch time is saved, and checkExitTiming runs again. That call finds an age
     * of 0 and shows the fresh list. On failure the cached list, if any, is shown.
     */
    private void fetchExitData() {
        // The callbacks may run off the UI thread, which is why showExitApps posts the adapter
        // change through runOnUiThread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                CallAPI.callApi("", "exit_6/" + Glob.appId, false, new CallAPI.ResultCallBack() {
                    @Override
                    public void onSuccess(int statusCode, String message) {
                        // Set before the list is parsed, so that an empty body or "data" array
                        // does not start another fetch from showExitApps.
                        exitDataLoaded = true;
                        System.out.println("Response-" + message);
                        System.out.println("Code-" + statusCode);
                        preferences.putString("exit_json", message);
                        saveExitTime();
                        checkExitTiming();
                    }

                    @Override
                    public void onError(int statusCode, String message) {
                        // A failed fetch shows the cached list, if any, and is not retried.
                        exitDataLoaded = true;
                        showExitApps();
                    }
                });
            }
        }).start();
    }

    /**
     * Computes the cache age and chooses between the cached list and a refetch. Both times pass
     * through the same pattern, so now is cut to whole seconds, and the millisecond gap is reduced
     * to hours by integer division. For example, saved 10:00:00 and now 17:30:00 give 27,000,000
     * ms, which is 7 hours and therefore stale. A negative age from a clock set back also counts
     * as stale, while a gap of under an hour either way becomes 0.
     */
    private void checkExitTiming() {
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
        String formattedDate = simpleDateFormat.format(calendar.getTime());
        Date currentDate;
        Date savedDate;
        String lastCheckedDate = preferences.getString("time_of_get_app_EXIT");
        try {
            currentDate = simpleDateFormat.parse(formattedDate);
            savedDate = simpleDateFormat.parse(lastCheckedDate);
            long difference = currentDate.getTime() - savedDate.getTime();
            long hours = difference / (1000 * 60 * 60);

            hoursSinceExit = (int) hours;
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, such as a saved time that does not parse, counts as age 0 and takes the
            // cached path; showExitApps then fetches if the cache is empty.
            hoursSinceExit = 0;
        }

        // Use the cached list if it was fetched within the last 6 hours
        if (hoursSinceExit >= 0 && hoursSinceExit < 6) {
            showExitApps();
        } else {
            // A stale list is refetched only when a network is available; offline, the old list is
            // shown however old it is.
            if (isNetworkAvailable()) {
                this.fetchExitData();
            } else {
                showExitApps();
            }
        }
    }

    /**
     * Fills the grid from the cached JSON, an object whose "data" array lists the apps. The three
     * lists are replaced only when that array is non-empty, so an empty array leaves whatever they
     * held before. Malformed JSON is only logged: no fetch follows and the grid keeps its adapter.
     * The click listener is attached on every call, replacing any earlier one, even when nothing
     * was parsed.
     */
    private void showExitApps() {
        final String exitJSON = preferences.getString("exit_json");
        if (!TextUtils.isEmpty(exitJSON)) {
            JSONArray exitAppsArray = null;
            try {
                JSONObject data = new JSONObject(exitJSON);
                exitAppsArray = data.getJSONArray("data");
                if (exitAppsArray.length() > 0) {
                    iconUrls.clear();
                    appNames.clear();
                    appLinks.clear();

                    // Each entry needs application_name, application_link and icon. An entry
                    // missing one of them is skipped.
                    for (int i = 0; i < exitAppsArray.length(); i++) {
                        JSONObject jsonObject = exitAppsArray.getJSONObject(i);
                        if (!jsonObject.has("application_name") || !jsonObject.has("application_link") || !jsonObject.has("icon")) {
                            continue;
                        }
                        String photo_name = jsonObject.getString("application_name");
                        String photo_link = jsonObject.getString("application_link");
                        String photo_icon = jsonObject.getString("icon");
                        System.out.println("photo_name -" + photo_name);
                        System.out.println("photo_link -" + photo_link);
                        System.out.println("photo_icon -" + photo_icon);

                        // icon is a file name under the catalog server's images/ folder.
                        String base_url = CallAPI.baseUrl + "images/";
                        iconUrls.add(base_url + photo_icon);
                        appNames.add(photo_name);
                        appLinks.add(photo_link);
                    }
                    // The adapter is built here but attached on the UI thread, because this method
                    // can run on the fetch thread.
                    final AppList_Adapter adapter = new AppList_Adapter(this, appLinks, iconUrls, appNames);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            appGrid.setAdapter(adapter);
                        }
                    });
                } else {
                    // An empty "data" array starts a fetch only while no fetch has finished.
                    if (!exitDataLoaded) {
                        fetchExitData();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (!exitDataLoaded) {
            fetchExitData();
        }

        appGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Wrap the position into the range of the link list
                if ((position / appLinks.size()) >= 1) {
                    // Same as position modulo the list size; for example, 4 links and position 9
                    // give 9 - 4 * 2 = 1.
                    position = position - (appLinks.size() * (position / appLinks.size()));
                    selectedUri = Uri.parse(appLinks.get(position));
                }
                selectedUri = Uri.parse(appLinks.get(position));
                // ACTION_VIEW lets the system choose the app that handles the link.
                Intent intent = new Intent(Intent.ACTION_VIEW, selectedUri);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException anfe) {
                    Toast.makeText(BackActivity.this, "You don't have Google Play installed", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * True only when an active network exists and is connected or connecting; a null active
     * network gives false.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(
                Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }

    /**
     * Stores now in the same dd-MM-yyyy HH:mm:ss form that checkExitTiming parses; changing one
     * pattern without the other makes every parse fail and the age 0.
     */
    void saveExitTime() {
        Calendar currentDate = Calendar.getInstance();
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
        String formattedDate = dateFormat.format(currentDate.getTime());
        preferences.putString("time_of_get_app_EXIT", formattedDate);
    }

    /**
     * Replaces the default back action with a dialog holding five rating faces plus yes and no
     * buttons. Tapping face n shows faces 1 to n in their lit drawables and the rest in aaaa; for
     * example, face 3 lights a1, a2 and a3. Faces 1 and 2 only change images, face 3 also shows a
     * thank-you toast, and faces 4 and 5 open this app's store page. The back press itself no
     * longer closes the activity; only the buttons do.
     */
    @Override
    public void onBackPressed() {
        final Dialog dialog = new Dialog(BackActivity.this, R.style.MyDialog);
        // Tapping outside closes only the dialog; the activity stays open.
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(R.layout.thankudialog);
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        Button yes = (Button) dialog.findViewById(R.id.btn_yes);
        Button no = (Button) dialog.findViewById(R.id.btn_no);

        final ImageView smile_1 = (ImageView) dialog.findViewById(R.id.smile_1);
        final ImageView smile_2 = (ImageView) dialog.findViewById(R.id.smile_2);
        final ImageView smile_3 = (ImageView) dialog.findViewById(R.id.smile_3);
        final ImageView smile_4 = (ImageView) dialog.findViewById(R.id.smile_4);
        final ImageView smile_5 = (ImageView) dialog.findViewById(R.id.smile_5);

        smile_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                smile_1.setImageDrawable(getResources().getDrawable(R.drawable.a1));
                smile_2.setImageDrawable(getResources().getDrawable(R.drawable.aaaa));
                smile_3.setImageDrawable(getResources().getDrawable(R.drawable.aaaa));
                smile_4.setImageDrawable(getResources().getDrawable(R.drawable.aaaa));
                smile_5.setImageDrawable(getResources().getDrawable(R.drawable.aaaa));
            }
        });
        smile_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                smile_2.setImageDrawable(getResources().getDrawable(R.drawable.a2));
                smile_1.setImageDrawable(getResources().getDrawable(R.drawable.a1));
                smile_3.setImageDrawable(getResources().getDrawable(R.drawable.aaaa));
                smile_4.setImageDrawable(getResources().getDrawable(R.drawable.aaaa));
                smile_5.setImageDrawable(getResources().getDrawable(R.drawable.aaaa));
            }
        });
        smile_3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                smile_3.setImageDrawable(getResources().getDrawable(R.drawable.a3));
                smile_1.setImageDrawable(getResources().getDrawable(R.drawable.a1));
                smile_2.setImageDrawable(getResources().getDrawable(R.drawable.a2));
                smile_4.setImageDrawable(getResources().getDrawable(R.drawable.aaaa));
                smile_5.setImageDrawable(getResources().getDrawable(R.drawable.aaaa));
                Toast.makeText(BackActivity.this, "Thank You For given Review..", Toast.LENGTH_LONG).show();

            }
        });
        smile_4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                smile_4.setImageDrawable(getResources().getDrawable(R.drawable.a4));
                smile_1.setImageDrawable(getResources().getDrawable(R.drawable.a1));
                smile_2.setImageDrawable(getResources().getDrawable(R.drawable.a2));
                smile_3.setImageDrawable(getResources().getDrawable(R.drawable.a3));
                smile_5.setImageDrawable(getResources().getDrawable(R.drawable.aaaa));
                Uri uri = Uri.parse("market://details?id=" + getPackageName());
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException anfe) {
                    Toast.makeText(BackActivity.this, "You don't have Google Play installed", Toast.LENGTH_LONG).show();
                }
            }
        });
        smile_5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                smile_5.setImageDrawable(getResources().getDrawable(R.drawable.a5));
                smile_1.setImageDrawable(getResources().getDrawable(R.drawable.a1));
                smile_2.setImageDrawable(getResources().getDrawable(R.drawable.a2));
                smile_4.setImageDrawable(getResources().getDrawable(R.drawable.a4));
                smile_3.setImageDrawable(getResources().getDrawable(R.drawable.a3));
                Uri uri = Uri.parse("market://details?id=" + getPackageName());
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException anfe) {
                    Toast.makeText(BackActivity.this, "You don't have Google Play installed", Toast.LENGTH_LONG).show();

                }

            }
        });
        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No moves on to StartActivity and finishes this one, so pressing back there does
                // not return here.
                dialog.cancel();
                Intent intent = new Intent(BackActivity.this, StartActivity.class);
                startActivity(intent);
                finish();
            }
        });
        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Yes closes this activity and those below it in the task that share its affinity.
                finishAffinity();
            }
        });
        dialog.show();
    }


    /**
     * Sets up full screen, the preference store and the grid before starting the cache check,
     * because checkExitTiming and showExitApps use both preferences and appGrid.
     */
    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_back);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        preferences = PreferencesUtils.getInstance(this);
        if (getIntent().hasExtra("fromNotification")) {

        }
        appGrid = (GridView) findViewById(R.id.gvAppList);
        checkExitTiming();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
