package com.google.android.gms.ads;

/**
 * Stand-in for Google Mobile Ads' error of an ad that failed to load: the stand-in's only answer.
 */
public class LoadAdError extends AdError {
}
