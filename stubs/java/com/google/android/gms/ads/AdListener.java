// Stand-in for the Google ads SDK: listener of an interstitial, with the SDK's obfuscated names.
package com.google.android.gms.ads;

public abstract class AdListener {
    /** The ad was closed. */
    public void a() {
    }

    /** The ad was opened. */
    public void b() {
    }

    /** The ad loaded. */
    public void c() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
