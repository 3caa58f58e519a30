// Stand-in for the Google Mobile Ads SDK class of the same name (the SDK is served by no registry here).
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

/** Stand-in: initialization completes at once; the listener is called back on the main thread. */
public final class MobileAds {

    private MobileAds() {}

    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) listener.onInitializationComplete(new InitializationStatus() {});
        });
    }
}
