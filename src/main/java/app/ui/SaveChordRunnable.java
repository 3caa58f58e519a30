/*
 * Saves a record through NoraeDbHelper and then hands the resulting id to SavedDialogRunnable on
 * the UI thread. The database work is done in run() before anything is posted, so the dialog
 * always sees the final id. Nothing else runs here.
 */
package app.ui;

import app.data.NoraeDbHelper;
import app.data.NoraeRecord;
import app.player.Song;

import com.midador.chorditor.ComposeFragment;
import com.midador.chorditor.MainActivity;

public final class SaveChordRunnable implements Runnable {
    public final MainActivity activity;
    public final NoraeRecord chord;
    public final boolean saveAsNew;
    public final long id;
    public final Song songData;
    public final ComposeFragment editor;

    public SaveChordRunnable(MainActivity activity, NoraeRecord chord, boolean saveAsNew, long id, Song songData, ComposeFragment editor) {
        this.activity = activity;
        this.chord = chord;
        this.saveAsNew = saveAsNew;
        this.id = id;
        this.songData = songData;
        this.editor = editor;
    }

    @Override
    public final void run() {
        final MainActivity activity = this.activity;
        final NoraeRecord chord = this.chord;
        final boolean saveAsNew = this.saveAsNew;
        final long id = this.id;
        final Song songData = this.songData;
        final ComposeFragment editor = this.editor;

        NoraeDbHelper dbHelper = NoraeDbHelper.getInstance(activity.getApplicationContext());
        // The returned id goes to SavedDialogRunnable, which treats any value of -1 or less as a
        // failed save.
        long newId = NoraeDbHelper.noraeDao.saveRecord(chord, saveAsNew, id);
        // The helper is closed before the UI step, so the dialog code does no database work.
        dbHelper.close();
        activity.runOnUiThread(new SavedDialogRunnable(activity, newId, songData, editor, chord));
    }
}
