package com.google.android.gms.ads;

/** Stand-in for the Google Mobile Ads SDK's answer to a load: an ad or an error. */
public abstract class AdLoadCallback<AdT> {

    public void onAdLoaded(AdT ad) {
    }

    public void onAdFailedToLoad(LoadAdError error) {
    }
}
