package com.midador.chorditor;

import android.content.Context;

/**
 * Shared holder for at most one interstitial at a time.
 */
public final class InterstitialManager {

    public m3.a_2 interstitialAd;
    public InterstitialStateListener loadListener;
    public boolean loading;
    public boolean failed;

    public static InterstitialManager instance;
    /**
     * Created lazily on the first call.
     */
    public static InterstitialManager getInstance() {
    	if (instance == null) {
    		instance = new InterstitialManager();
    	}
    	return instance;
    }

    public final void loadAd(final Context context) {
        // Allows at most one load in flight, and none while a loaded ad is still unused.
        if (loading || interstitialAd != null) {
            return;
        }
        loading = true;
        c3.e_2 adRequest = new c3.e_2(new c3.e_2.a_2());
        m3.a_2.b(context,
                "YOUR_INTERSTITIAL_AD_UNIT_ID",
                adRequest, new InterstitialLoadHandler(this, context) {
                	
					@Override
                    public final void h(c3.j_2 adError) {
						manager.interstitialAd = null;
						manager.loading = false;
	                    // failed lets the next banner load retry, in BannerAdListener.d.
	                    manager.failed = true;
                    }
					
					@Override
                    public final void j(Object adData) {
						m3.a_2 ad = (m3.a_2)adData;
	                    manager.interstitialAd = ad;
	                    System.currentTimeMillis();
	                    manager.loading = false;
	                    manager.failed = false;
	                    // On dismissal, this callback clears the ad and preloads the next one.
	                    ad.c(new InterstitialDismissCallback(this));
                    }
					
				});
    }
    
    public interface InterstitialStateListener {
    	
    }
    
    /**
     * Gives the load and dismiss callbacks the manager and the context the load started with.
     */
    public static abstract class InterstitialLoadHandler extends m3.b_2 {
    	
    	final InterstitialManager manager;
    	final Context context;
    	InterstitialLoadHandler(InterstitialManager manager, Context context) {
    		this.manager = manager;
    		this.context = context;
    	}
    }
    
}
