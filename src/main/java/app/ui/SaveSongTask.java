/*
 * Runs the save step chosen from the fretboard menu for the compose fragment's song. In mode 0 it
 * asks MainActivity.runAfterAd to run a MainActionRunner with the song's title; in every other
 * mode it shows an alert titled with the warning string.
 */
package app.ui;

import android.content.Context;

import app.chord.view.AlertHelper;
import com.midador.chorditor.ComposeFragment;
import com.midador.chorditor.FretboardMenuListener;
import com.midador.chorditor.MainActivity;
import com.midador.chorditor.R;

public final class SaveSongTask implements Runnable {

    public final FretboardMenuListener host;
    public final int saveMode;
    public final ComposeFragment editorFragment;

    @Override
    public void run() {
        FretboardMenuListener host = this.host;
        int saveMode = this.saveMode;
        ComposeFragment editor = this.editorFragment;
        // Only mode 0 saves, through runAfterAd, using the song's title. Any
        // other mode shows a warning and saves nothing.
        if (saveMode == 0) {
            MainActivity activity = host.activity;
            String title = editor.chordList.title;
            int flag = MainActivity.defaultFlag;
            activity.getClass();
            // The title is captured now, so a later reassignment of chordList.title does not reach
            // this runner.
            activity.runAfterAd(true, new MainActionRunner(activity, title));
        } else {
            Context ctx = host.activity;
            AlertHelper.showMessage(ctx, ctx.getString(R.string.warning), "Cannot save to local.");
        }
    }

    public SaveSongTask(FretboardMenuListener host, int saveMode, ComposeFragment editorFragment) {
        this.host = host;
        this.saveMode = saveMode;
        this.editorFragment = editorFragment;
    }
}
