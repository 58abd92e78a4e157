// Stand-in for the Google ads SDK: an ad request, built with new AdRequest.Builder().a().
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {
        public AdRequest a() {
            return new AdRequest();
        }
    }
}
