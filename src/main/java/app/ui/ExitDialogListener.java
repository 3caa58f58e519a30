package app.ui;

import android.content.DialogInterface;

import app.player.MidiPlayer;

import com.midador.chorditor.MainActivity;

/**
 * Dialog button handler that stops MIDI playback if it is running and then finishes MainActivity.
 */
public final class ExitDialogListener implements DialogInterface.OnClickListener {
    public final MainActivity activity;

    public ExitDialogListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        final MainActivity act = this.activity;
        final MidiPlayer player = act.player;
        // stop runs only while playback is active, and always before finish.
        if (player.active)
            player.stop(false);
        act.finish();
    }
}
