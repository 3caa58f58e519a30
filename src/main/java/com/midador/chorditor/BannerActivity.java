/*
 * Base screen that shows a shared banner in banner_container. onResume posts message 100000 to a
 * main-looper handler. The handler waits until root_view has a size, turns its width into dp, and
 * reuses or creates an AdSlot of that width in a static cache. It then hands the slot this
 * screen's bannerListener unless recent banner clicks came too fast. bannerListener puts the
 * slot's view into the container, and onStop takes it out again.
 */
package com.midador.chorditor;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import app.player.Settings;
import app.ui.FirstSongRunnable;

import com.google.android.gms.ads.AdView;

import java.util.ArrayList;

public abstract class BannerActivity extends AppCompatActivity {
	
	/**
	 * Pixels per dp, read in onCreate; widths are divided by it so slots match by dp.
	 */
	public float density;
	/**
	 * Static, so every screen of this kind shares it; onResume sets it, onPause clears it, and the
	 * handler does no work while it is false.
	 */
	public static boolean resumed;
	
    /**
     * Static so slots outlive one screen; the handler keeps at most three, dropping the oldest
     * first.
     */
    public static final ArrayList<AdSlot> slotCache = new ArrayList<AdSlot>();
    /**
     * Index of the slot in use, or -1 when there is none, as after onStop.
     */
    public static int currentSlotIndex = -1;

    public final Handler messageHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
		@Override
		public final boolean handleMessage(Message message) {
			switch (message.what) {
			case 100000:
				if (!resumed) break;
				View rootView = findViewById(R.id.root_view);
				final int viewWidth = rootView.getWidth();
				final int viewHeight = rootView.getHeight();
				// Before layout the root has no size, so the message is posted again, with at most
				// one pending, until the root is measured or the screen pauses.
				if (viewWidth == 0 || viewHeight == 0) {
					if (!messageHandler.hasMessages(100000)) {
						messageHandler.sendEmptyMessage(100000);
					}
					break;
				}
				if (!resumed) break;
				float screenWidth = viewWidth;
				boolean reuseSlot = false;
				if (slotCache.size() > 0) {
					int index = 0;
					for (AdSlot slot : slotCache) {
						// Slots match on truncated whole dp: 1080 px at density 2.75 gives 392.7,
						// so 392.
						if (slot.width == (int)(screenWidth / density)) {
							reuseSlot = true;
							break;
						}
						index++;
					}
					if (reuseSlot) {
						currentSlotIndex = index;
					}
				}
				if (!reuseSlot) {
					AdSlot slot = new AdSlot(getApplicationContext(), (int)(screenWidth / density));
					// With three slots cached, the oldest is removed before the add, so the cache
					// never holds more than three.
					if (slotCache.size() > 2) {
						slotCache.remove(0);
					}
					slotCache.add(slot);
					currentSlotIndex = slotCache.size() - 1;
				}
				AdSlot adSlot = slotCache.get(currentSlotIndex);
				AdSlot.AdSlotListener updateListener = bannerListener;
				final boolean outrageousAdsFrequency;
				boolean atAds = false;
	            long now = System.currentTimeMillis();
	            // Within 30 s of the last banner click, a click count above 2 skips the banner update.
	            // After 30 s the count starts over.
	            if (now - BannerAdListener.lastClickTime >= 30000L) {
	                BannerAdListener.clickCount = 0; //reset ad frequency counter
	            } else {
	                if (BannerAdListener.clickCount > 2) {
	                	atAds = true;
	                }
	            }
	            outrageousAdsFrequency = atAds;
	            boolean bannerShown = false;
	            if (!outrageousAdsFrequency) {
	                now = System.currentTimeMillis();
	                // Later load results from BannerAdListener now reach this screen; the stored
	                // state is passed so a result that arrived earlier shows at once.
	                adSlot.listener = updateListener;
	                adSlot.listener.updateBanner(adSlot.adView, adSlot.state);
	                bannerShown = true;
	            }
				// FirstSongRunnable is posted only for a newly created slot that got this screen's
				// listener, and only while ads are allowed.
				if (bannerShown && !reuseSlot && adSlot.listener != null) {
					Settings settings = Settings.getInstance(getApplicationContext());
					if (settings.preferences.getBoolean("canAd", false) || settings.isAdAllowed()) {
						runOnUiThread(new FirstSongRunnable());
					}
				}
				break;
			case 100001:
				// Waits for the banner to have a height: each retry first removes pending 100001
				// messages, so only one stays queued, and it carries arg1 over.
				View bannerView = (AdView)message.obj;
	            if (bannerView != null) {
	                if (bannerView.getHeight() == 0) {
	                    if (messageHandler.hasMessages(100001)) {
	                        messageHandler.removeMessages(100001);
	                    }
	                    Message msg = new Message();
	                    msg.what = 100001;
	                    msg.arg1 = message.arg1;
	                    msg.obj = bannerView;
	                    messageHandler.sendMessage(msg);
	                    break;
	                }
	                FrameLayout adContainer = (FrameLayout)findViewById(R.id.banner_container);
	                int adHeight = adContainer.getHeight();
	            }
				
				break;
			}
			return true;
		}
    });
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        density = getResources().getDisplayMetrics().density;
    }
    
    @Override
    public final void onResume() {
        super.onResume();
        resumed = true;
        View bannerContainer = findViewById(R.id.banner_container);
        Settings settings = Settings.getInstance(getApplicationContext());
        // When ad free, the container is hidden, every cached view leaves its parent, listeners
        // are dropped and the cache is emptied.
        boolean noAds = settings.isAdFree();
        if (noAds) {
            bannerContainer.setVisibility(View.GONE);
            if (slotCache.size() > 0) {
                for (AdSlot slot : slotCache) {
                    if (slot.adView != null && slot.adView.getParent() != null) {
                        ((ViewGroup)slot.adView.getParent()).removeView(slot.adView);
                    }
                    slot.listener = null;
                }
                slotCache.clear();
            }
        } else {
            bannerContainer.setVisibility(View.VISIBLE);
            if (!messageHandler.hasMessages(100000)) {
                messageHandler.sendEmptyMessage(100000);
            }
        }
    }
    
    @Override
    public final void onPause() {
        super.onPause();
        resumed = false;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Runs only after onPause: the slot in use loses its listener, so BannerAdListener stops
        // calling into this screen, and its view leaves the container.
        if (!resumed && slotCache.size() > 0 && currentSlotIndex >= 0) {
            AdSlot slot = slotCache.get(currentSlotIndex);
            slot.listener = null;
            if (slot.adView != null && slot.adView.getParent() != null) {
                ((ViewGroup)slot.adView.getParent()).removeView(slot.adView);
            }
            currentSlotIndex = -1;
        }
        // A cached slot still holding this screen's listener, as after another screen took a slot
        // of its own width or skipped its update, lets go of this screen and its container;
        // onResume hands the slot on again.
        for (AdSlot slot : slotCache) {
            if (slot.listener == bannerListener) {
                slot.listener = null;
                if (slot.adView != null && slot.adView.getParent() != null) {
                    ((ViewGroup)slot.adView.getParent()).removeView(slot.adView);
                }
            }
        }
    }

    /**
     * State 2 hides the container; any other state makes adView the container's child at index 1.
     */
    public AdSlot.AdSlotListener bannerListener = new AdSlot.AdSlotListener() {
		@Override
		public final void updateBanner(final AdView adView, int state) {
        	final FrameLayout adContainer = (FrameLayout)findViewById(R.id.banner_container);
        	if (state == 2) {
        		if (adContainer.getVisibility() == View.VISIBLE) {
        			adContainer.setVisibility(View.GONE);
        		}
        	} else {
	        	final int adCount = adContainer.getChildCount();
	        	boolean contains = false;
	        	// With two children, index 1 holds the banner; a different view there is removed
	        	// so the new one can take its place, while the same view is left as it is.
	        	if (adCount == 2) {
	        		contains = adContainer.getChildAt(1) == adView;
	        		if (!contains) {
	        			adContainer.removeViewAt(1);
	        		}
	        	}
	        	if (!contains) {
	        		// A view can have only one parent, so it is first taken from another screen's
	        		// container; addView would throw IllegalStateException otherwise.
	        		if (adView != null && adView.getParent() != null) {
	        			((ViewGroup)adView.getParent()).removeView(adView);
	        		}
	        		// A slot built while ads were not allowed has no view to add.
	        		if (adView != null) adContainer.addView(adView);
	        	}
        	}
		}
	};
    
}
