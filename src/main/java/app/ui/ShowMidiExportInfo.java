/*
 * Shows the "saved" dialog after a MIDI export, with the location, file name and export info text.
 */
package app.ui;

import android.content.Context;

import app.chord.view.AlertHelper;

import com.midador.chorditor.MainActivity;
import com.midador.chorditor.R;

public final class ShowMidiExportInfo implements Runnable {
    public final MainActivity activity;
    /**
     * MidiExportTask passes its folder path "Chorditor/midi" here, not a chord name.
     */
    public final String chordName;
    public final String fileName;

    public ShowMidiExportInfo(MainActivity activity, String chordName, String fileName) {
        this.activity = activity;
        this.chordName = chordName;
        this.fileName = fileName;
    }

    @Override
    public final void run() {
        final Context con = this.activity;
        final String name = this.chordName;
        final String file = this.fileName;

        // The final argument is passed as null to AlertHelper.showSavedDialog.
        AlertHelper.showSavedDialog(con, name, file, con.getString(R.string.info_for_export_midi), null);
    }
}
