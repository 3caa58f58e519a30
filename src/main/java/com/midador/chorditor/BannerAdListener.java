package com.midador.chorditor;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.LoadAdError;

/**
 * Records load results in its slot and passes them on to the slot's listener when one is attached.
 */
public final class BannerAdListener extends AdListener {
	
	/** Banner clicks: the time of the one before the last, of the last, and how many came close together. */
	public static long prevClickTime, lastClickTime;
	public static int clickCount;

	public final AdSlot slot;
	
    public BannerAdListener(AdSlot slot) {
    	super();
    	this.slot = slot;
    }
    
    @Override
    public final void onAdFailedToLoad(LoadAdError adError) {
    	long now = System.currentTimeMillis();
    	this.slot.state = AdSlot.FAILED;
    	if (this.slot.listener != null) {
        	this.slot.listener.updateBanner(slot.adView, AdSlot.FAILED);
        }
    }
    
    @Override
    public final void onAdLoaded() {
		long now = System.currentTimeMillis();
		this.slot.state = AdSlot.LOADED;
        if (this.slot.listener != null) {
        	this.slot.listener.updateBanner(slot.adView, AdSlot.LOADED);
        }
        // A banner load also retries a failed interstitial, unless one is already loading.
        InterstitialManager adManager = InterstitialManager.getInstance();
        // retry the interstitial when its last load failed
        if (!adManager.loading && adManager.failed) {
            adManager.loadAd(slot.adView.getContext());
        }
    }
    
    @Override
    public final void onAdClicked() {
		long now = System.currentTimeMillis();
		// The previous lastClickTime moves to prevClickTime. On the first call it is 0, so the gap
		// counts as 0 and clickCount grows.
		prevClickTime = lastClickTime;
		lastClickTime = now;
		if (prevClickTime == 0) {
			prevClickTime = lastClickTime;
		}
		// count events that follow each other within 15 seconds
        if (lastClickTime - prevClickTime < 15000L) {
            clickCount += 1;
        } else {
            clickCount = 1;
        }
    }
}
