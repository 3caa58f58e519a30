/*
 * Keeps one interstitial at a time for the app. getInstance returns one shared manager, and loadAd
 * requests an ad unless one is loading or ready. The load handler records the result in
 * interstitialAd, loading and failed. A loaded ad gets an InterstitialDismissCallback, which
 * clears the ad after it is shown and calls loadAd again.
 */
package com.midador.chorditor;

import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

public final class InterstitialManager {

    /**
     * Non-null only between a successful load and the ad being dismissed or failing to show.
     */
    public InterstitialAd interstitialAd;
    public InterstitialStateListener loadListener;
    public boolean loading;
    public boolean failed;

    public static InterstitialManager instance;
    public static InterstitialManager getInstance() {
    	if (instance == null) {
    		instance = new InterstitialManager();
    	}
    	return instance;
    }

    public final void loadAd(final Context context) {
        if (loading || interstitialAd != null) {
            return;
        }
        // Set before the request, so calls made while it is pending return at once.
        loading = true;
        AdRequest adRequest = new AdRequest.Builder().build();
        InterstitialAd.load(context,
                "YOUR_INTERSTITIAL_AD_UNIT_ID",
                adRequest, new InterstitialLoadHandler(this, context) {
                	
					@Override
                    public final void onAdFailedToLoad(LoadAdError adError) {
						manager.interstitialAd = null;
						manager.loading = false;
	                    // failed lets the next banner load retry, in BannerAdListener.onAdLoaded.
	                    manager.failed = true;
                    }
					
					@Override
                    public final void onAdLoaded(InterstitialAd ad) {
	                    manager.interstitialAd = ad;
	                    System.currentTimeMillis();
	                    manager.loading = false;
	                    manager.failed = false;
	                    // The callback gets this handler, which gives it the manager and the
	                    // context used for the load.
	                    ad.setFullScreenContentCallback(new InterstitialDismissCallback(this));
                    }
					
				});
    }
    
    public interface InterstitialStateListener {
    	
    }
    
    public static abstract class InterstitialLoadHandler extends InterstitialAdLoadCallback {
    	
    	final InterstitialManager manager;
    	final Context context;
    	InterstitialLoadHandler(InterstitialManager manager, Context context) {
    		this.manager = manager;
    		this.context = context;
    	}
    }
    
}
