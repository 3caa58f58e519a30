/*
 * Scrolls the fret view's ScrollView down so the lowest fret in use becomes visible.
 */
package app.ui;

import android.widget.ScrollView;

import com.midador.chorditor.EditChordActivity;

public final class ScrollToFretRunnable implements Runnable {
    public final EditChordActivity activity;
    public final ScrollView scrollView;

    public ScrollToFretRunnable(EditChordActivity activity, ScrollView scrollView) {
        this.activity = activity;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        final ScrollView sv = this.scrollView;
        final float maxY = this.activity.fretView.getMaxFretYpos();
        final float fh = sv.getHeight();
        // No scroll happens when the lowest fret already fits within the visible height.
        if (maxY > fh) {
            final float sy = maxY;
            // With maxY 900 and a height of 600, the target is 900 - 396 = 504, which puts that
            // fret about two-thirds of the way down the view.
            sv.scrollTo(0, (int) sy - (int) (fh * 0.66f));
        }
    }
}
