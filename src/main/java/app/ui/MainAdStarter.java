/*
 * Once the Mobile Ads SDK finishes initializing, starts loading an interstitial through the
 * InterstitialManager singleton, using the application context. The initialization status is
 * ignored, so loading starts whatever the adapters report.
 */
package app.ui;

import com.midador.chorditor.InterstitialManager;
import com.midador.chorditor.MainActivity;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public final class MainAdStarter implements OnInitializationCompleteListener {
    public final MainActivity activity;
    public MainAdStarter(MainActivity activity) {
        this.activity = activity;
    }
    @Override
    public void onInitializationComplete(InitializationStatus status) {
        InterstitialManager im = InterstitialManager.getInstance();
        im.loadAd(activity.getApplicationContext());
    }
}
