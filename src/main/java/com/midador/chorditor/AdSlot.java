package com.midador.chorditor;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import app.player.Settings;

import k4.g30;
import k4.km1;

/**
 * One banner view for a given width in dp, with its load state and listener. state starts at 0,
 * which is neither LOADED nor FAILED.
 */
public final class AdSlot {

	static final int LOADED = 1;
	static final int FAILED = -1;
	
	public int state;
	public final int width;
	public c3.g_2 adView;
	public AdSlotListener listener;
	
	public interface AdSlotListener {
		
		void updateBanner(c3.g_2 adView, int state);
		
	}
	
	public AdSlot(Context context, int adWidth) {
		this.width = adWidth;
		Settings settings = Settings.getInstance(context);
		// The view is built only when ads are allowed. Otherwise adView stays null.
		if (!settings.isAdFree() && (settings.preferences.getBoolean("canAd", false) || settings.isAdAllowed())) {
			c3.g_2 adView = new c3.g_2(context);
			c3.f_2 defaultSize = c3.f_2.i;
			km1 sizeHelper = g30.b;
			Resources resources = (context.getApplicationContext() != null ? context.getApplicationContext() : context)
					.getResources();
			DisplayMetrics displayMetrics;
			int screenHeightDp;
			if (resources != null && (displayMetrics = resources.getDisplayMetrics()) != null
					&& resources.getConfiguration() != null) {
				screenHeightDp = Math.round(displayMetrics.heightPixels / displayMetrics.density);
			} else {
				// -1 marks missing display data and selects the fixed size c3.f_2.k.
				screenHeightDp = -1;
			}
			// anchored banner size scaled to the given width
			c3.f_2 adSize;
			if (screenHeightDp == -1) {
				adSize = c3.f_2.k;
			} else {
				// The height is capped at 15% of screen height and at 90, then raised to at least
				// 50. A 300 dp screen caps at 45, so the result is 50.
				int maxHeight = Math.min(90, Math.round(screenHeightDp * 0.15F));
				float scale;
				float baseHeight;
				int bannerHeight;
				if (adWidth > 655) {
					scale = adWidth / 728.0F;
					baseHeight = 90.0F;
					bannerHeight = Math.round(scale * baseHeight);
				} else if (adWidth > 632) {
					bannerHeight = 81;
				} else if (adWidth > 526) {
					scale = adWidth / 468.0F;
					baseHeight = 60.0F;
					bannerHeight = Math.round(scale * baseHeight);
				} else if (adWidth > 432) {
					bannerHeight = 68;
				} else {
					scale = adWidth / 320.0F;
					baseHeight = 50.0F;
					// For example, width 360 on an 800 dp screen gives round(1.125 * 50) = 56,
					// under min(90, 120), so 56.
					bannerHeight = Math.round(scale * baseHeight);
				}
				int adHeight = Math.max(Math.min(bannerHeight, maxHeight), 50);
				adSize = new c3.f_2(adWidth, adHeight);
			}
			adSize.d = true;
			adView.setAdSize(adSize);
			adView.setAdUnitId("YOUR_BANNER_AD_UNIT_ID");
			adView.setAdListener(new BannerAdListener(this));
			this.adView = adView;
		}
	}

}
