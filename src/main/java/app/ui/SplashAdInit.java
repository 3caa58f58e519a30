/*
 * Runs after ad SDK initialization. It records the InterstitialManager as the splash screen's
 * pending ad and starts loading it. It then decides whether an ad may be shown, using the time
 * stored under iadts.
 */
package app.ui;

import app.player.Settings;

import com.midador.chorditor.InterstitialManager;
import com.midador.chorditor.SplashActivity;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public final class SplashAdInit implements OnInitializationCompleteListener {
    public final SplashActivity activity;
    public SplashAdInit(SplashActivity activity) {
        this.activity = activity;
    }
    @Override
    public void onInitializationComplete(InitializationStatus status) {
        SplashActivity activity = this.activity;
        InterstitialManager im = InterstitialManager.getInstance();
        activity.pendingAd = im;
        im.loadAd(activity.getApplicationContext());

        long now = System.currentTimeMillis();
        long lastAdTime = Settings.prefs.getLong("iadts", -1L);

        // A missing key gives -1, so diff is huge and the ad is allowed. 300000 ms is five
        // minutes, so a time stored 200000 ms ago makes adShown false.
        long diff = now - lastAdTime;
        activity.adShown = diff >= 300000L;
        if (!activity.adShown) {
            // With no ad to show, every splash tick adds 5 to progress.
            activity.progressTarget = 5;
        }
    }
}
