package com.google.android.gms.ads;

/**
 * Stand-in for Google Mobile Ads' banner size; only the standard banner is asked for.
 */
public final class AdSize {

    public static final AdSize BANNER = new AdSize();

    private AdSize() {
    }
}
