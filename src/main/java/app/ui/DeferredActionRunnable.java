/*
 * Runs one of two deferred actions chosen by kind, casting the two Object slots to match. Kind 0
 * writes the formatted chord name into a ChordViewFragment's name view. Every other kind loads a
 * song file for MainActivity and hands the result to a UiThreadCallback.
 */
package app.ui;

import android.content.Context;

import app.data.ChordGroup;
import app.player.Song;
import com.midador.chorditor.MainActivity;

public final class DeferredActionRunnable implements Runnable {

    public final int kind;
    public final Object first;
    public final Object second;

    @Override
    public void run() {
        switch (kind) {
            case 0: {
                ChordViewFragment fragment = (ChordViewFragment) first;
                ChordData data = (ChordData) second;
                // The name is formatted with the bar's own capo value.
                String name = ChordGroup.formatName(data.chord, -1, data.capo);
                fragment.chordNameView.setText(name);
                break;
            }
            // Every kind other than 0 lands here, so first must be a MainActivity and second a
            // String path, or the casts throw ClassCastException.
            default: {
                MainActivity activity = (MainActivity) first;
                String songPath = (String) second;
                int flag = MainActivity.defaultFlag;
                Context ctx = activity.getBaseContext();
                Song.loadSong(ctx, false, songPath, new com.midador.chorditor.UiThreadCallback(activity, songPath));
                break;
            }
        }
    }

    /**
     * The argument order is first, kind, second, which differs from the field order.
     */
    public DeferredActionRunnable(Object first, int kind, Object second) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }
}
