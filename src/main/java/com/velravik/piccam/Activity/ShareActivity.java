/*
 * Shows the finished image with buttons that send it to chosen apps, and fills the rest of the
 * screen with ads or an app promotion. onCreate covers the screen with a progress overlay and
 * starts a Facebook interstitial that hides the overlay and shows itself once loaded. It then
 * loads the preview from MainActivity2.resultImagePath and wires the share buttons, the promotion
 * card and a native ad, in that order. The promotion card picks one entry from the parallel lists
 * StartActivity fills. Both the card and the native ad fall back to the banner layout when there
 * is no network, and every share reads the same image path through a FileProvider URI.
 */
package com.velravik.piccam.Activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velravik.piccam.MainActivity;
import com.velravik.piccam.MainActivity2;
import com.velravik.piccam.R;
import com.velravik.piccam.gcm_notification.PreferencesUtils;
import com.velravik.piccam.utils.Glob;
import com.bumptech.glide.Glide;
import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdIconView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class ShareActivity extends Activity implements View.OnClickListener {
    ImageView previewImage;
    ImageView home;
    ImageView shareMore;
    ImageView whatsapp;
    ImageView instagram;
    ImageView facebook;
    PreferencesUtils preferences;
    /**
     * Tag for the native ad log lines; the interstitial error log uses its own tag.
     */
    String logTag = "ShareActivity";
    //native
    NativeAd nativeAd;
    /**
     * The container comes from the activity layout; a new unit view is inflated into it for each
     * loaded ad.
     */
    LinearLayout nativeAdContainer, nativeAdUnitView;
    //Fb Interstitial
    private InterstitialAd interstitialAd;
    /**
     * Overlay shown while the interstitial loads. Whichever comes first hides it: onCreate's 5 s
     * timer, an ad error (after 2 s more) or a loaded ad.
     */
    private RelativeLayout adProgressLayout;

    /**
     * Index into StartActivity's promotion lists, chosen in setupAppPromotion and read again by
     * the install click listener, so the click opens the same app the card shows.
     */
    int randomIndex;

    //native
    private void populateNativeAd(final NativeAd nativeAd) {
        // Detaches the ad from any views it was bound to before, so registering the freshly
        // inflated views below does not leave an older binding active.
        nativeAd.unregisterView();
        nativeAdContainer = (LinearLayout) findViewById(R.id.native_ad_container);

        // Add the Ad view into the ad container.
        LayoutInflater inflater = LayoutInflater.from(ShareActivity.this);
        // attachToRoot is false, so the layout params come from the container while the view
        // itself is added explicitly on the next line.
        nativeAdUnitView = (LinearLayout) inflater.inflate(R.layout.ad_unit_native, nativeAdContainer, false);
        nativeAdContainer.addView(nativeAdUnitView);

        // Add the AdChoices icon
        final LinearLayout adChoicesContainer = (LinearLayout) findViewById(R.id.ad_choices_container);
        final AdChoicesView adChoicesView = new AdChoicesView(this, nativeAd, true);
        // Index 0 places the AdChoices icon before any other child of its container.
        adChoicesContainer.addView(adChoicesView, 0);

        // Create native UI using the ad metadata.
        final AdIconView nativeAdIcon = (AdIconView) nativeAdUnitView.findViewById(R.id.native_ad_icon);
        final TextView nativeAdTitle = (TextView) nativeAdUnitView.findViewById(R.id.native_ad_title);
        final MediaView nativeAdMedia = (MediaView) nativeAdUnitView.findViewById(R.id.native_ad_media);
        final TextView nativeAdSocialContext = (TextView) nativeAdUnitView.findViewById(R.id.native_ad_social_context);
        final TextView nativeAdBody = (TextView) nativeAdUnitView.findViewById(R.id.native_ad_body);
        final TextView sponsoredLabel = (TextView) nativeAdUnitView.findViewById(R.id.native_ad_sponsored_label);
        final Button nativeAdCallToAction = (Button) nativeAdUnitView.findViewById(R.id.native_ad_call_to_action);

        // Set the Text.
        nativeAdTitle.setText(nativeAd.getAdvertiserName());
        nativeAdBody.setText(nativeAd.getAdBodyText());
        nativeAdSocialContext.setText(nativeAd.getAdSocialContext());
        // INVISIBLE rather than GONE keeps the button's space, so the layout does not shift when
        // an ad has no call to action.
        nativeAdCallToAction.setVisibility(nativeAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
        nativeAdCallToAction.setText(nativeAd.getAdCallToAction());
        sponsoredLabel.setText(nativeAd.getSponsoredTranslation());


        // Register the Title and CTA button to listen for clicks.
        List<View> clickableViews = new ArrayList<>();
        clickableViews.add(nativeAdTitle);
        clickableViews.add(nativeAdCallToAction);
        // Only the title and the call-to-action button are passed as clickable, so taps on the
        // body or social text do not open the ad; the media and icon views are handed over
        // separately for the SDK to fill.
        nativeAd.registerViewForInteraction(nativeAdUnitView, nativeAdMedia, nativeAdIcon, clickableViews);
    }

    /**
     * Every button routes to this activity's onClick, which tells them apart by view id.
     */
    private void setupShareButtons()
    {
        home = (ImageView) findViewById(R.id.home);
        home.setOnClickListener(this);
        whatsapp = (ImageView) findViewById(R.id.iv_whatsapp);
        whatsapp.setOnClickListener(this);
        instagram = (ImageView) findViewById(R.id.iv_instagram);
        instagram.setOnClickListener(this);
        facebook = (ImageView) findViewById(R.id.iv_facebook);
        facebook.setOnClickListener(this);
        shareMore = (ImageView) findViewById(R.id.iv_Share_More);
        shareMore.setOnClickListener(this);

    }

    LinearLayout bannerLayout;
    LinearLayout adLayout;
    ImageView appIconView;
    RatingBar appRatingBar;
    ImageView appBannerView;
    TextView installTextView;
    TextView appNameView;
    /**
     * Needs bannerLayout and adLayout already assigned, which onCreate does before calling this.
     * Online, it shows the promotion card in place of the banner; offline, the banner instead.
     */
    private void setupAppPromotion()
    {
        if (isNetworkAvailable()) {
            bannerLayout.setVisibility(View.GONE);
            adLayout.setVisibility(View.VISIBLE);

            appIconView = (ImageView) findViewById(R.id.ad_app_icon);
            appRatingBar = (RatingBar) findViewById(R.id.ad_stars);
            appBannerView = (ImageView) findViewById(R.id.ad_banner);
            installTextView = (TextView) findViewById(R.id.ad_call_to_install);
            appNameView = (TextView) findViewById(R.id.ad_appname);

            // Each call replaces the previous value, so only the last one counts. The index is
            // 0..9 here: for example nextInt gives 12345, and 12345 % 10 = 5.
            randomIndex = new Random().nextInt(100000) % 10;
            randomIndex = new Random().nextInt(100000) % 10;
            randomIndex = new Random().nextInt(100000) % 10;
            randomIndex = new Random().nextInt(100000) % 10;
            // The branch is skipped only when all four lists are empty. Otherwise the index is
            // taken within the lists' size, which they share.
            if (StartActivity.appBannerUrls.isEmpty()
                    && StartActivity.appLinks.isEmpty()
                    && StartActivity.appIconUrls.isEmpty()
                    && StartActivity.appNames.isEmpty())
            {
                adLayout.setVisibility(View.GONE);
                bannerLayout.setVisibility(View.VISIBLE);
            }
            else {
                // Keeps the index within the icon list; for example, with 3 entries an index of 5
                // becomes 5 % 3 = 2, and that same index then picks the banner, name and link.
                randomIndex %= StartActivity.appIconUrls.size();
                Glide.with(this).load(StartActivity.appIconUrls.get(randomIndex)).into(appIconView);
                Glide.with(this).load(StartActivity.appBannerUrls.get(randomIndex)).into(appBannerView);
                appNameView.setText(StartActivity.appNames.get(randomIndex));
                // The rating is fixed at four stars for every promoted app.
                appRatingBar.setRating(4f);
                installTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // randomIndex is read at tap time, so the link matches the entry chosen
                        // when the card was filled.
                        Uri linkUri = Uri.parse(StartActivity.appLinks.get(randomIndex));
                        Intent intent = new Intent(Intent.ACTION_VIEW, linkUri);
                        try {
                            startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            // An ACTION_VIEW with no app to handle the link ends here; the user
                            // gets a toast and stays on this screen.
                            Toast.makeText(ShareActivity.this,
                                    "You don't have Google Play installed", Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        }
        else
        {
            bannerLayout.setVisibility(View.VISIBLE);
            adLayout.setVisibility(View.GONE);

        }
    }

    /**
     * The interstitial is requested as soon as the screen opens and is shown the moment it
     * arrives, not at a later user action.
     */
    private void setupInterstitialAd()
    {
        // Instantiate an InterstitialAd object.
        interstitialAd = new InterstitialAd(this, getString(R.string.fb_interstitial));
        interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {

            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // On failure the overlay stays up for 2 more seconds before it is hidden.
                Log.i("hr", "onError:n " + adError.getErrorCode() + " " + adError.getErrorMessage());
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        adProgressLayout.setVisibility(View.GONE);
                    }
                }, 2000);
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {

            }

            @Override
            public void onAdLoaded(Ad ad) {
                if (interstitialAd != null && interstitialAd.isAdLoaded()) {
                    // The overlay is hidden first so the ad appears over the share screen itself.
                    adProgressLayout.setVisibility(View.GONE);
                    interstitialAd.show();
                }
            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        });

        // Request an ad
        interstitialAd.loadAd();
    }

    /**
     * Looks up bannerLayout again and, because it runs after setupAppPromotion, decides its final
     * visibility: online it ends INVISIBLE even if the promotion made it VISIBLE, offline it ends
     * VISIBLE.
     */
    private void setupNativeAd()
    {
        bannerLayout = (LinearLayout) findViewById(R.id.banner_layout);
        nativeAdContainer = (LinearLayout) findViewById(R.id.native_ad_container);

        if (isNetworkAvailable()) {
            bannerLayout.setVisibility(View.INVISIBLE);
            nativeAdContainer.setVisibility(View.VISIBLE);

            // A new ad object replaces any earlier one, and the listener's identity check then
            // ignores callbacks that still arrive for a replaced ad.
            nativeAd = new NativeAd(this, getString(R.string.native_fb));
            nativeAd.setAdListener(new NativeAdListener() {
                @Override
                public void onMediaDownloaded(Ad ad) {
                    Log.e(logTag, "Native ad finished downloading all assets.");
                }

                @Override
                public void onError(Ad ad, AdError error) {
                    // A failed load is only logged; the container was already made visible above
                    // and stays empty.
                    Log.e(logTag, "Native ad failed to load: " + error.getErrorMessage());
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    // Only populate the ad this activity currently holds
                    if (nativeAd == null || nativeAd != ad) {
                        return;
                    }
                    // Populate the Native Ad Template
                    populateNativeAd(nativeAd);
                }

                @Override
                public void onAdClicked(Ad ad) {
                    Log.d(logTag, "Native ad clicked!");
                }

                @Override
                public void onLoggingImpression(Ad ad) {
                    Log.d(logTag, "Native ad impression logged!");
                }
            });

            // Initiate a request to load an ad.
            nativeAd.loadAd();
        } else {
            bannerLayout.setVisibility(View.VISIBLE);
            nativeAdContainer.setVisibility(View.GONE);

        }
    }

    /**
     * False when there is no active network (getActiveNetworkInfo gives null); true also while a
     * connection is still being set up.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnectedOrConnecting();
    }




    @SuppressLint("WrongConstant")
    @Override
    public void onClick(View view) {
        // This intent is built before the switch on every click, so even the home button needs
        // MainActivity2.resultImagePath to name a file the provider can map.
        Intent share = new Intent(android.content.Intent.ACTION_SEND);
        share.setType("image/*");
        share.putExtra(Intent.EXTRA_TEXT, Glob.appShareText+" Created By : "+Glob.appCredit);
        // The authority string must match a FileProvider declared for this app, and the file must
        // lie under one of its configured paths, or getUriForFile throws.
        share.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this, "com.velravik.piccam.provider", new File(MainActivity2.resultImagePath)));
        switch (view.getId())
        {
            case R.id.home:
                Intent tohome = new Intent(this, MainActivity.class);
                // NEW_TASK together with CLEAR_TASK drops the whole back stack, so back from
                // MainActivity does not return here.
                tohome.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                tohome.putExtra("ToHome", true);
                startActivity(tohome);
                finish();
                break;
            case R.id.iv_Share_More:
                // Uses its own intent wrapped in the system chooser, so the user can pick any app
                // that accepts an image.
                Intent chooserShare = new Intent(Intent.ACTION_SEND);
                chooserShare.setType("image/*");
                chooserShare.putExtra(Intent.EXTRA_TEXT, Glob.appShareText+" Create By : "+Glob.appCredit);
                chooserShare.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this, "com.velravik.piccam.provider", new File(MainActivity2.resultImagePath)));
                startActivity(Intent.createChooser(chooserShare, "Share Image using"));
                break;
            case R.id.iv_facebook:
                try {
                    // setPackage limits the intent to that one app; if it is not installed,
                    // startActivity throws ActivityNotFoundException and the catch shows a toast
                    // instead.
                    share.setPackage("com.facebook.katana");
                    startActivity(share);
                }catch (Exception e)
                {
                    Toast.makeText(ShareActivity.this,"Facebook doesn't installed",Toast.LENGTH_LONG).show();
                }

                break;
            case  R.id.iv_whatsapp:
                try {
                    // Same pattern as the Facebook case, restricted to WhatsApp.
                    share.setPackage("com.whatsapp");
                    startActivity(share);
                } catch (Exception e)
                {
                    Toast.makeText(ShareActivity.this,"WhatsApp doesn't installed",Toast.LENGTH_LONG).show();
                }

            break;
         case R.id.iv_instagram:
            try {
                // Same pattern again, restricted to Instagram.
                share.setPackage("com.instagram.android");
                startActivity(share);
            } catch (Exception e)
            {
                Toast.makeText(ShareActivity.this,"Instagram doesn't installed",Toast.LENGTH_LONG).show();
            }

            break;
        }


    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.share_activity);
        adProgressLayout = (RelativeLayout) findViewById(R.id.ll_Ad_Progress);
        // The overlay is shown at once and hidden after 5 s at the latest, so a slow or failing ad
        // cannot hold it up longer.
        adProgressLayout.setVisibility(View.VISIBLE);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                adProgressLayout.setVisibility(View.GONE);
            }
        }, 5000);

        setupInterstitialAd();

        preferences = new PreferencesUtils();
        adLayout = (LinearLayout)findViewById(R.id.llAd);
        // Both layouts must be found here, before setupAppPromotion toggles them.
        bannerLayout = (LinearLayout) findViewById(R.id.banner_layout);

        previewImage = (ImageView)findViewById(R.id.vvVideoView);
        // Preview the image being shared
        Glide.with(this).load(MainActivity2.resultImagePath).into(previewImage);
        setupShareButtons();
        setupAppPromotion();
        // Runs last so its banner visibility overrides what setupAppPromotion set.
        setupNativeAd();
    }
}
