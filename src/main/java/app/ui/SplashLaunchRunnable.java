/*
 * Runs the splash consent check again, asking it to open the editor when nextScreen is 1.
 */
package app.ui;

import com.midador.chorditor.SplashActivity;

public final class SplashLaunchRunnable implements Runnable {
    public final SplashActivity activity;
    public SplashLaunchRunnable(SplashActivity activity) {
        this.activity = activity;
    }
    @Override
    public void run() {
        activity.checkConsentAndInit(activity.nextScreen == 1);
    }
}
