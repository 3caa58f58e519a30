// Stand-in for the Google Mobile Ads SDK class of the same name (the SDK is served by no registry here).
package com.google.android.gms.ads;

import android.content.Context;

/** Stand-in: a banner size in dp. */
public final class AdSize {

    /**
     * Both sizes are dropped; the SDK keeps them.
     */
    public AdSize(int width, int height) {}

    /** Stand-in: the given width with the standard banner height of 50 dp. */
    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
        return new AdSize(width, 50);
    }
}
