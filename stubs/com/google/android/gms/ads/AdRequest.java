package com.google.android.gms.ads;

/**
 * Stand-in for Google Mobile Ads' ad request: carries nothing, since no ad is ever fetched.
 */
public class AdRequest {

    protected AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
