package com.midador.chorditor;

import androidx.activity.n;

/**
 * Records load results in its slot and passes them on to the slot's listener when one is attached.
 */
public final class BannerAdListener extends c3.c_2 {
	
	public final AdSlot slot;
	
    public BannerAdListener(AdSlot slot) {
    	super();
    	this.slot = slot;
    }
    
    @Override
    public final void b(c3.j_2 adError) {
    	long now = System.currentTimeMillis();
    	this.slot.state = AdSlot.FAILED;
    	if (this.slot.listener != null) {
        	this.slot.listener.updateBanner(slot.adView, AdSlot.FAILED);
        }
    }
    
    @Override
    public final void d() {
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
    public final void B() {
		long now = System.currentTimeMillis();
		// The previous n.i moves to n.h. On the first call n.h is 0, so the gap counts as 0 and
		// n.j grows.
		n.h = n.i;
		n.i = now;
		if (n.h == 0) {
			n.h = n.i;
		}
		// count events that follow each other within 15 seconds
        if (n.i - n.h < 15000L) {
            n.j += 1;
        } else {
            n.j = 1;
        }
    }
}
