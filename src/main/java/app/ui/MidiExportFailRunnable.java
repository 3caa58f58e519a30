/*
 * Shows a warning dialog with the cannot-save message through AlertHelper; it holds only the
 * activity that supplies the strings and shows the dialog.
 */
package app.ui;

import app.chord.view.AlertHelper;

import com.midador.chorditor.MainActivity;
import com.midador.chorditor.R;

/**
 * Tells the user on the UI thread that the MIDI file could not be written.
 */
public final class MidiExportFailRunnable implements Runnable {
    public final MainActivity activity;

    public MidiExportFailRunnable(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        AlertHelper.showMessage(activity, activity.getString(R.string.warning), activity.getString(R.string.cannot_save));
    }
}
