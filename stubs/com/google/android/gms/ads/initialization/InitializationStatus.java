// Stand-in for the Google Mobile Ads SDK interface of the same name (the SDK is served by no registry here).
package com.google.android.gms.ads.initialization;

/** Stand-in: the result of MobileAds.initialize; the app reads nothing from it. */
public interface InitializationStatus {
}
