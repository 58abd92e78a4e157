// Stand-in for the Facebook Audience Network SDK: interstitial listener, c(Ad) means loaded.
package com.facebook.ads;

public interface InterstitialAdListener {
    /** Displayed. */
    void a(Ad ad);

    /** Dismissed. */
    void b(Ad ad);

    /** Loaded. */
    void c(Ad ad);

    /** Clicked. */
    void d(Ad ad);

    /** Impression logged. */
    void e(Ad ad);

    void onError(Ad ad, AdError adError);
}
