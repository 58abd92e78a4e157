/*
 * Shows a splash screen with a custom font for five seconds while an AdMob interstitial loads,
 * then opens StartActivity and shows the ad if it is ready by then. isActive, flipped by onPause
 * and onResume, decides at the end of the delay whether to move on or to leave the app.
 */
package com.velravik.piccam.Activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.TextView;

import com.velravik.piccam.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class SplashActivity extends AppCompatActivity {
    /**
     * Delay in milliseconds before the splash moves on.
     */
    private static int splashDelay = 5000;
    public boolean isActive = true;
    private InterstitialAd interstitialAd;
    TextView textView;

    private InterstitialAd createInterstitialAd() {
        InterstitialAd interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.interstitial_full_screen));
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Closing the ad starts a new load, so the field again holds a pending request.
                loadInterstitialAd();
            }

            @Override
            public void onAdFailedToLoad(int i) {
                Log.e("hy", "onAdLoadFail: "+i );
            }

            @Override
            public void onAdOpened() {

            }

            @Override
            public void onAdLoaded() {

            }
        });
        return interstitialAd;
    }

    private void loadInterstitialAd() {
        AdRequest request = new AdRequest.Builder().build();
        interstitialAd.loadAd(request);
    }

    private void showInterstitialAd() {
        // If the ad has not finished loading when the delay ends, nothing is shown and the splash
        // still moves on.
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // After the default finish, the launcher home screen is opened and System.exit then ends
        // the app's process.
        Intent i = new Intent(Intent.ACTION_MAIN);
        i.addCategory(Intent.CATEGORY_HOME);
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
        finish();
        System.exit(0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        interstitialAd = createInterstitialAd();
        loadInterstitialAd();
        textView = (TextView) findViewById(R.id.text);
        // ANYDORE.OTF must exist in the assets, since createFromAsset throws when the file is
        // missing.
        Typeface font = Typeface.createFromAsset(getAssets(), "ANYDORE.OTF");
        textView.setTypeface(font);
    /* New Handler to start the next activity
         * and close this Splash-Screen after some seconds.*/
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // isActive becomes false in onPause and true again in onResume. If the user is
                // away when the delay ends, the splash exits instead of opening StartActivity.
                if (isActive) {
                    Intent mainintent = new Intent(SplashActivity.this, StartActivity.class);
                    SplashActivity.this.startActivity(mainintent);
                    // StartActivity is started before the ad is shown, and this activity finishes
                    // right after.
                    showInterstitialAd();
                    SplashActivity.this.finish();
                } else {
                    onBackPressed();
                }
            }
        }, splashDelay);
    }

    @Override
    protected void onPause() {
        super.onPause();
        isActive = false;

    }

    @Override
    protected void onResume() {
        super.onResume();
        isActive = true;
    }
}
