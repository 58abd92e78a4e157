// Stand-in for the Facebook Audience Network SDK: native ad listener, c(Ad) means loaded.
package com.facebook.ads;

public interface NativeAdListener {
    /** Media downloaded. */
    void a(Ad ad);

    /** Loaded. */
    void c(Ad ad);

    /** Clicked. */
    void d(Ad ad);

    /** Impression logged. */
    void e(Ad ad);

    void onError(Ad ad, AdError adError);
}
