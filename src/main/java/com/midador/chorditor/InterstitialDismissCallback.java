package com.midador.chorditor;

import app.player.Settings;
import app.ui.ClearFieldListener;

public final class InterstitialDismissCallback extends androidx.activity.result.c_2 {

	public final InterstitialManager.InterstitialLoadHandler loader;
	
	public InterstitialDismissCallback(InterstitialManager.InterstitialLoadHandler loader) {
		this.loader = loader;
	}
	
    @Override
    public final void i() {
    	this.loader.manager.interstitialAd = null;
    }
    
    @Override
    public final void k() {
    }
    
    /**
     * The ad must be cleared before loadAd, which returns early while an ad is still held.
     */
    @Override
    public final void g() {
        long now = System.currentTimeMillis();
        Settings settings = Settings.getInstance(loader.context);
        settings.setLastInterstitialTime(now);
        loader.manager.interstitialAd = null;
        InterstitialManager.InterstitialStateListener listener = loader.manager.loadListener;
        if (listener != null) {
            // The cast assumes the listener is a ClearFieldListener whose pendingAction is an
            // ActionCallback. Anything else throws ClassCastException.
            MainActivity.ActionCallback action = (MainActivity.ActionCallback) ((ClearFieldListener) listener).pendingAction;
            int defaultFlag = MainActivity.defaultFlag;
            if (action != null) {
                action.run();
            }
        }
        // Dropping the listener makes the pending action run only once. The next interstitial is
        // then preloaded.
        loader.manager.loadListener = null;
        loader.manager.loadAd(loader.context);
    }
}
