/*
 * Handles an interstitial after it is shown. If showing fails, the ad is dropped. When the ad is
 * dismissed, the time is stored in Settings, the ad is dropped, the action waiting in loadListener
 * runs, the listener is cleared and the next interstitial starts loading.
 */
package com.midador.chorditor;

import app.player.Settings;
import app.ui.ClearFieldListener;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;

public final class InterstitialDismissCallback extends FullScreenContentCallback {

	public final InterstitialManager.InterstitialLoadHandler loader;
	
	public InterstitialDismissCallback(InterstitialManager.InterstitialLoadHandler loader) {
		this.loader = loader;
	}
	
    @Override
    public final void onAdFailedToShowFullScreenContent(AdError adError) {
    	// With interstitialAd null, loadAd can request a new ad later.
    	this.loader.manager.interstitialAd = null;
    }
    
    @Override
    public final void onAdShowedFullScreenContent() {
    }
    
    @Override
    public final void onAdDismissedFullScreenContent() {
        long now = System.currentTimeMillis();
        Settings settings = Settings.getInstance(loader.context);
        settings.setLastInterstitialTime(now);
        loader.manager.interstitialAd = null;
        InterstitialManager.InterstitialStateListener listener = loader.manager.loadListener;
        if (listener != null) {
            // The cast assumes the listener is a ClearFieldListener whose target is an
            // ActionCallback. Anything else throws ClassCastException.
            MainActivity.ActionCallback action = (MainActivity.ActionCallback) ((ClearFieldListener) listener).target;
            int defaultFlag = MainActivity.defaultFlag;
            if (action != null) {
                action.proceed();
            }
        }
        // Clearing the listener means the action runs only once; interstitialAd was nulled above,
        // so this loadAd is skipped only if a load is already running.
        loader.manager.loadListener = null;
        loader.manager.loadAd(loader.context);
    }
}
