/*
 * Loads a fresh AdRequest into the AdView of the slot that BannerActivity.currentSlotIndex points
 * at in the static slotCache list.
 */
package app.ui;

import com.google.android.gms.ads.AdRequest;
import com.midador.chorditor.AdSlot;
import com.midador.chorditor.BannerActivity;

import java.util.ArrayList;

public final class FirstSongRunnable implements Runnable {

    @Override
    public void run() {
        ArrayList slots = BannerActivity.slotCache;
        int count = slots.size();
        // Nothing loads when the list is empty or currentSlotIndex is negative.
        if (count > 0) {
            int index = BannerActivity.currentSlotIndex;
            if (index >= 0) {
                // currentSlotIndex must also be below slotCache.size(), because get throws for an
                // index past the end.
                AdSlot slot = (AdSlot) slots.get(index);
                slot.getClass();
                AdRequest.Builder options = new AdRequest.Builder();
                slot.adView.loadAd(options.build());
            }
        }
    }

    public FirstSongRunnable() {}
}
