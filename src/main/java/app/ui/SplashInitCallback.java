/*
 * Receives the Mobile Ads SDK initialization result for SplashActivity and does nothing with it;
 * it exists only to supply the listener that MobileAds.initialize takes.
 */
package app.ui;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.midador.chorditor.SplashActivity;

public final class SplashInitCallback implements OnInitializationCompleteListener {

    public SplashInitCallback() {}

    @Override
    public void onInitializationComplete(InitializationStatus status) {
        int flag = SplashActivity.STATE_IDLE;
    }
}
