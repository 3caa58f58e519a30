/*
 * Starts the splash consent check again, opening the editor only when nextScreen equals 1.
 */
package app.ui;

import com.midador.chorditor.SplashActivity;

public final class SplashRetryRunnable implements Runnable {
    public final SplashActivity activity;
    public SplashRetryRunnable(SplashActivity activity) {
        this.activity = activity;
    }
    @Override
    public void run() {
        activity.checkConsentAndInit(activity.nextScreen == 1);
    }
}
