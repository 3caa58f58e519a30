/*
 * Holds one anchored adaptive banner built for a width in dp, with its latest load state and the
 * screen listener that should get updates; BannerAdListener writes the state and passes results
 * on.
 */
package com.midador.chorditor;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import app.player.Settings;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public final class AdSlot {

	static final int LOADED = 1;
	static final int FAILED = -1;
	
	/**
	 * Stays 0 until BannerAdListener records LOADED or FAILED.
	 */
	public int state;
	public final int width;
	public AdView adView;
	public AdSlotListener listener;
	
	public interface AdSlotListener {
		
		void updateBanner(AdView adView, int state);
		
	}
	
	public AdSlot(Context context, int adWidth) {
		this.width = adWidth;
		Settings settings = Settings.getInstance(context);
		// adView stays null when the user is ad free, or when neither the stored flag nor
		// isAdAllowed permits ads.
		if (!settings.isAdFree() && (settings.preferences.getBoolean("canAd", false) || settings.isAdAllowed())) {
			AdView adView = new AdView(context);
			// anchored banner size scaled to the given width
			AdSize adSize = AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(context, adWidth);
			adView.setAdSize(adSize);
			adView.setAdUnitId("YOUR_BANNER_AD_UNIT_ID");
			adView.setAdListener(new BannerAdListener(this));
			this.adView = adView;
		}
	}

}
