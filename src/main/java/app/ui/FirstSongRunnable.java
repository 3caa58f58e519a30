package app.ui;

import com.midador.chorditor.AdSlot;
import com.midador.chorditor.ChordButton;

import java.util.ArrayList;

public final class FirstSongRunnable implements Runnable {

    @Override
    public void run() {
        ArrayList slots = ChordButton.adSlots;
        int count = slots.size();
        // Nothing loads when the list is empty or currentIndex is negative.
        if (count > 0) {
            int index = ChordButton.currentIndex;
            if (index >= 0) {
                AdSlot slot = (AdSlot) slots.get(index);
                slot.getClass();
                // The request is built with default options.
                c3.e_2.a_2 options = new c3.e_2.a_2();
                slot.adView.a(new c3.e_2(options));
            }
        }
    }

    public FirstSongRunnable() {}
}
