package app.ui;

import com.midador.chorditor.InterstitialManager;
import com.midador.chorditor.MainActivity;

import startup.InitCallback;

/**
 * Starts loading an interstitial once initialization finishes, using the application context
 * rather than the activity.
 */
public final class MainAdStarter implements InitCallback {
    public final MainActivity activity;
    public MainAdStarter(MainActivity activity) {
        this.activity = activity;
    }
    @Override
    public void onInitialized() {
        InterstitialManager im = InterstitialManager.getInstance();
        im.loadAd(activity.getApplicationContext());
    }
}
