/*
 * Exports the chosen track to temp.mid for playback. run deletes any earlier file and opens a new
 * stream. It then asks MainActivity.buildPlaybackData for the playback data of the song, list,
 * chord data and track index, and has that data write itself through writeTo. Only after a
 * successful write does it hand a PlaybackStateUpdater, carrying showResult and the listener, to
 * the UI thread. The fields are fixed at construction, so one task always exports the same data.
 */
package app.ui;

import android.content.Context;

import com.midador.chorditor.MainActivity;

import app.data.InternalFileUtil;
import app.player.Song;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Writes playback data for one track to temp.mid in internal storage, then posts a playback-state
 * update to the UI thread.
 */
public final class PlaySongTask implements Runnable {
    public final MainActivity.NoOpListener callback;
    public final MainActivity activity;
    public final List notes;
    public final ChordData options;
    public final Song settings;
    public final boolean showResult;
    public final int trackIndex;

    public PlaySongTask(MainActivity mainActivity, Song song, List arrayList, ChordData chordData, int i, boolean showResult, MainActivity.NoOpListener noOpListener) {
        this.activity = mainActivity;
        this.settings = song;
        this.notes = arrayList;
        this.options = chordData;
        this.trackIndex = i;
        this.showResult = showResult;
        this.callback = noOpListener;
    }

    @Override // java.lang.Runnable
    public final void run() {
        MainActivity mainActivity = this.activity;
        Song song = this.settings;
        List list = this.notes;
        ChordData chordData = this.options;
        int i = this.trackIndex;
        boolean showResult = this.showResult;
        MainActivity.NoOpListener noOpListener = this.callback;
        int flag = MainActivity.defaultFlag;
        Context baseContext = mainActivity.getBaseContext();
        File file = new File(baseContext.getFilesDir(), "temp.mid");
        // Removes the earlier export so temp.mid holds only this run's data.
        if (file.exists()) {
            file.delete();
        }
        // Opened under the same name that was just deleted, so the write starts from an empty
        // file.
        FileOutputStream stream = InternalFileUtil.openInternalStream(mainActivity.getBaseContext(), "temp.mid");
        // The UI update is posted only when writeTo reports success. On failure, nothing is posted
        // and the callback is not reached from here.
        if (mainActivity.buildPlaybackData(song, list, chordData, i).writeTo(stream)) {
            // runOnUiThread runs the updater at once when already on the UI thread and otherwise
            // queues it.
            mainActivity.runOnUiThread(new PlaybackStateUpdater(mainActivity, showResult, noOpListener));
        }
    }
}
