package com.google.android.gms.ads;

/**
 * Stand-in for Google Mobile Ads' error of an ad that failed to show.
 */
public class AdError {
}
