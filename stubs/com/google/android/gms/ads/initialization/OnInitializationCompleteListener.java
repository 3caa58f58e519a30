// Stand-in for the Google Mobile Ads SDK interface of the same name (the SDK is served by no registry here).
package com.google.android.gms.ads.initialization;

/** Stand-in: called when MobileAds.initialize has finished. */
public interface OnInitializationCompleteListener {
    void onInitializationComplete(InitializationStatus initializationStatus);
}
