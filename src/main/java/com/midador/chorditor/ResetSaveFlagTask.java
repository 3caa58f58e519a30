/*
 * Clears the fragment's list tint and redraws it; applyPattern posts it 100 ms after turning the
 * tint on, which makes a short flash.
 */
package com.midador.chorditor;

public final class ResetSaveFlagTask implements Runnable {
    public final ComposeFragment fragment;

    @Override
    public final void run() {
        fragment.tintEnabled = false;
        fragment.getChordAdapter().notifyDataSetChanged();
    }

    public ResetSaveFlagTask(ComposeFragment fragment) {
        this.fragment = fragment;
    }
}
