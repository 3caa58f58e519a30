/*
 * Applies a song-loading result on the UI. Code 0 puts the song into the compose fragment, found
 * by tag "2", and refreshes its list. Any other code shows an alert titled with the sorry string.
 */
package app.ui;

import app.chord.view.AlertHelper;
import app.player.Song;

import com.midador.chorditor.ComposeFragment;
import com.midador.chorditor.MainActivity;
import com.midador.chorditor.UiThreadCallback;
import com.midador.chorditor.R;

public final class ResultRunnable implements Runnable {
    public final UiThreadCallback holder;
    public final int code;
    public final Object payload;
    public final String url;
    /**
     * payload is declared as Object, but this constructor only accepts a Song.
     */
    public ResultRunnable(UiThreadCallback holder, int code, Song payload, String url) {
        this.holder = holder;
        this.code = code;
        this.payload = payload;
        this.url = url;
    }
    @Override
    public void run() {
        UiThreadCallback holder = this.holder;
        int code = this.code;
        Object payload = this.payload;
        String url = this.url;
        MainActivity activity = holder.activity;

        Song song = (Song) payload;
        if (code == 0) {
            if (url != null) {
                url.substring(url.lastIndexOf("/") + 1);
            }

            ComposeFragment composeFragment = (ComposeFragment) activity.getSupportFragmentManager().findFragmentByTag("2");
            composeFragment.setChordList(song);
            composeFragment.refreshList();
        } else {
            // Code -8 maps to the wrong-format text. Any other nonzero code is formatted into the
            // op_fail string; for example, code 3 fills its placeholder with 3.
            String error = code == -8 ? activity.getString(R.string.wrong_format) : activity.getString(R.string.op_fail, code);
            AlertHelper.showMessage(activity, activity.getString(R.string.sorry), error);
        }
    }
}
