// Stand-in for Google Mobile Ads, which cannot be had here: a banner size.
package com.google.android.gms.ads;

public class AdSize {
    public static final AdSize LARGE_BANNER = new AdSize();
}
