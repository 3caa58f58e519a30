/*
 * Once the Mobile Ads SDK finishes initializing, this asks the shared InterstitialManager to load
 * an interstitial ad for the application context of the AppInfoActivity it was built with.
 * ConsentResultCallback passes it to MobileAds.initialize once consent allows ads.
 */
package app.ui;

import android.content.Context;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.midador.chorditor.AppInfoActivity;
import com.midador.chorditor.InterstitialManager;

public final class AdsInitCallback implements OnInitializationCompleteListener {

    public final AppInfoActivity activity;

    @Override
    public void onInitializationComplete(InitializationStatus status) {
        Context ctx = activity;
        int flag = AppInfoActivity.FLAG_NONE;
        ctx.getClass();
        InterstitialManager adManager = InterstitialManager.getInstance();
        Context appContext = ctx.getApplicationContext();
        adManager.loadAd(appContext);
    }

    public AdsInitCallback(AppInfoActivity activity) {
        this.activity = activity;
    }
}
