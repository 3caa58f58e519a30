/*
 * Restores the compose toolbar and bar grid after playback. It looks up the views through the
 * fragment's current activity each time it runs instead of keeping references to them.
 */
package app.ui;

import android.widget.ImageView;

import com.midador.chorditor.ComposeFragment;
import com.midador.chorditor.MainActivity;
import com.midador.chorditor.R;

/**
 * Undoes PlaybackStateUpdater once the player has stopped: the toolbar icons come back, Play is
 * enabled again when the song has bars, and the bar highlight is cleared so the grid takes clicks.
 */
public final class PlaybackStopRunnable implements Runnable {
    public final ComposeFragment editor;

    public PlaybackStopRunnable(ComposeFragment editor) {
        this.editor = editor;
    }

    @Override
    public void run() {
        MainActivity activity = (MainActivity) editor.getActivity();
        // The player also stops when the activity goes away; then there is nothing to restore.
        if (activity == null) {
            return;
        }
        ((ImageView) activity.findViewById(R.id.iv_menu0)).setImageResource(R.drawable.ic_settings_black_24dp);
        ImageView play = activity.findViewById(R.id.iv_play);
        play.setImageResource(R.drawable.ic_play_arrow_black_24dp);
        // The bar count is read at stop time, so bars added or deleted during playback decide
        // whether Play comes back; with zero bars it stays disabled.
        play.setEnabled(editor.chordList.getBarCount() > 0);
        // Index -1 selects no bar.
        editor.setSelectedIndex(-1);
    }
}
