// Stand-in for the Facebook Audience Network SDK: what every ad is.
package com.facebook.ads;

public interface Ad {
}
