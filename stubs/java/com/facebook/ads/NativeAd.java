// Stand-in for the Facebook Audience Network SDK: a native ad whose load always reports loaded, with placeholder texts.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.util.List;

public class NativeAd implements Ad {
    private NativeAdListener listener;

    public NativeAd(Context context, String placementId) {
    }

    public void setAdListener(NativeAdListener listener) {
        this.listener = listener;
    }

    /** Loads the ad. */
    public void i() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.c(NativeAd.this);
                }
            }
        });
    }

    /** Unregisters the views of an earlier registration (none are kept here). */
    public void v() {
    }

    /** Title. */
    public String m() {
        return "Ad title";
    }

    /** Body. */
    public String n() {
        return "Ad body";
    }

    /** Social context. */
    public String p() {
        return "Ad social context";
    }

    /** Whether there is a call to action. */
    public boolean k() {
        return true;
    }

    /** Call-to-action text. */
    public String o() {
        return "Install";
    }

    /** Sponsored label. */
    public String q() {
        return "Sponsored";
    }

    public void registerViewForInteraction(View view, MediaView mediaView, AdIconView iconView, List<View> clickableViews) {
    }
}
