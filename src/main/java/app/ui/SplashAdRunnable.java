/*
 * Chooses between showing the pending interstitial and advancing the splash progress.
 */
package app.ui;

import com.midador.chorditor.InterstitialManager;
import com.midador.chorditor.SplashActivity;

/**
 * Shows the splash interstitial that SplashHandler found loaded. Without one, the progress ticks
 * go on; after the ad, the splash's onResume schedules them again.
 */
public final class SplashAdRunnable implements Runnable {
    public final SplashActivity activity;
    public SplashAdRunnable(SplashActivity activity) {
        this.activity = activity;
    }
    @Override
    public void run() {
        InterstitialManager im = activity.pendingAd;
        // Both the manager and its loaded ad are needed; when either is missing, scheduleNext
        // keeps the progress ticks going so the splash does not stall.
        if (im != null && im.interstitialAd != null) {
            im.interstitialAd.show(activity);
        } else {
            activity.scheduleNext();
        }
    }
}
