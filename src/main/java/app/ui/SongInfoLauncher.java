/*
 * Opens SongInfoActivity for the compose fragment's song through MainActivity's activityLauncher.
 * The song's title, time signature text, bpm and instrument go along as extras.
 */
package app.ui;

import android.content.Intent;

import app.player.Song;
import com.midador.chorditor.ComposeFragment;
import com.midador.chorditor.FretboardMenuListener;
import com.midador.chorditor.MainActivity;
import com.midador.chorditor.SongInfoActivity;

public final class SongInfoLauncher implements MainActivity.ActionCallback {

    public final FretboardMenuListener host;
    public final ComposeFragment editorFragment;

    @Override
    public void proceed() {
        FretboardMenuListener host = this.host;
        ComposeFragment editor = this.editorFragment;
        host.getClass();
        Intent intent = new Intent(host.activity, SongInfoActivity.class);
        Song chordList = editor.chordList;
        intent.putExtra("title", chordList.title);
        // The time signature is sent as the toString of currentParams.
        intent.putExtra("timesig", editor.currentParams.toString());
        // "bpm" is filled from editor.currentWidth and "instrument" from the song's tempo field,
        // and SongInfoActivity must read these same keys.
        intent.putExtra("bpm", editor.currentWidth);
        intent.putExtra("instrument", chordList.tempo);
        host.activity.activityLauncher.launch(intent);
    }

    public SongInfoLauncher(FretboardMenuListener host, ComposeFragment editorFragment) {
        this.host = host;
        this.editorFragment = editorFragment;
    }
}
