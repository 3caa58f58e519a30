/*
 * On a dialog click, wraps the SongCallback in a ResultDispatcher of kind 1 and runs it through
 * MainActivity.runAfterAd with true.
 */
package app.ui;

import android.content.DialogInterface;

import com.midador.chorditor.MainActivity;

public final class ReloadSongDialogListener implements DialogInterface.OnClickListener {
    public final MainActivity.SongCallback songTask;

    @Override
    public void onClick(DialogInterface dialog, int which) {
        MainActivity.SongCallback task = songTask;
        MainActivity activity = task.activity;
        ResultDispatcher callback = new ResultDispatcher(1, task);
        int flag = MainActivity.defaultFlag;
        activity.runAfterAd(true, callback);
    }

    public ReloadSongDialogListener(MainActivity.SongCallback songTask) {
        this.songTask = songTask;
    }
}
