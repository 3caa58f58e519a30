/*
 * Reports the result of a save on the UI thread. For a non-negative id it stores the id in the
 * song, clears the editor's dirty flag and shows a "saved" dialog with the record title. For an id
 * of -1 or less it shows a warning and changes nothing.
 */
package app.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.chord.view.AlertHelper;
import app.data.NoraeRecord;
import app.player.Song;

import com.midador.chorditor.ComposeFragment;
import com.midador.chorditor.MainActivity;
import com.midador.chorditor.R;

public final class SavedDialogRunnable implements Runnable {
    public final MainActivity activity;
    public final long id;
    /**
     * Despite its name, this is the Song whose savedTime receives the id.
     */
    public final Song idOut;
    public final ComposeFragment editor;
    public final NoraeRecord chord;

    public SavedDialogRunnable(MainActivity activity, long id, Song idOut, ComposeFragment editor, NoraeRecord chord) {
        this.activity = activity;
        this.id = id;
        this.idOut = idOut;
        this.editor = editor;
        this.chord = chord;
    }

    @Override
    public final void run() {
        final MainActivity act = this.activity;
        final long id = this.id;
        final Song songData = this.idOut;
        final ComposeFragment editor = this.editor;
        final NoraeRecord chord = this.chord;

        // An id of 0 counts as success, and only negative ids count as failure.
        if (id > -1) {
            songData.savedTime = id;
            // dirty is cleared only on success, so after a failed save the editor still shows
            // unsaved changes.
            editor.dirty = false;
            // Use custom view
            String midiName = chord.title;
            AlertDialog.Builder builder = new AlertDialog.Builder(act);
            LayoutInflater inflater = LayoutInflater.from(act);
            // The layout is shared with the export dialog; here the location and info lines are
            // hidden and only the title shows.
            View view = inflater.inflate(R.layout.dlg_saved_location, null);
            ((TextView) view.findViewById(R.id.tv_location)).setVisibility(View.GONE);
            ((TextView) view.findViewById(R.id.tv_info)).setVisibility(View.GONE);
            ((TextView) view.findViewById(R.id.tv_file)).setText(midiName);
            builder.setTitle(R.string.saved)
                    .setPositiveButton(android.R.string.ok, null);
            AlertDialog dialog = builder.create();
            // The custom view is attached after create() and before show().
            dialog.setView(view);
            dialog.show();
        } else {
            // On failure savedTime and dirty stay as they were, and only this warning appears.
            String msg = act.getString(R.string.op_fail, 341);
            AlertHelper.showMessage(act, act.getString(R.string.warning), msg);
        }
    }
}
