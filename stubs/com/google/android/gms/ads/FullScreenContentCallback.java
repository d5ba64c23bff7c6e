package com.google.android.gms.ads;

/**
 * Stand-in for Google Mobile Ads' full-screen ad callback; the stand-in never shows an ad, so it
 * never calls these.
 */
public class FullScreenContentCallback {

    public void onAdDismissedFullScreenContent() {
    }

    public void onAdShowedFullScreenContent() {
    }

    public void onAdFailedToShowFullScreenContent(AdError adError) {
    }
}
