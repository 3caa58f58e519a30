// Stand-in for the Google Mobile Ads SDK class of the same name (the SDK is served by no registry here).
package com.google.android.gms.ads;

/** Stand-in: banner events; every method does nothing unless overridden. */
public abstract class AdListener {

    public void onAdLoaded() {}

    public void onAdFailedToLoad(LoadAdError adError) {}

    public void onAdClicked() {}
}
