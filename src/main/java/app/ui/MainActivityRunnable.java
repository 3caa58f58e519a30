/*
 * Runs one of two MainActivity UI steps, picked by kind. Kind 0 takes a View, closes any progress
 * dialog and shows the storage menu for that view. Any other kind takes a Song: when the song is
 * null it shows a wrong-format alert, and otherwise it loads the song into the compose fragment
 * and refreshes the list.
 */
package app.ui;

import android.view.View;

import app.chord.view.AlertHelper;
import app.player.Song;

import com.midador.chorditor.ComposeFragment;
import com.midador.chorditor.MainActivity;
import com.midador.chorditor.R;

public final class MainActivityRunnable implements Runnable {
    public final int kind;
    public final MainActivity activity;
    public final Object data;
    public MainActivityRunnable(MainActivity activity, Object data, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.data = data;
    }
    @Override
    public void run() {
        switch (kind) {
            case 0: {
                MainActivity activity = this.activity;
                View v = (View) this.data;
                if (activity.progressDialog != null && activity.progressDialog.isShowing()) {
                    activity.progressDialog.dismiss();
                }
                // The field is cleared whether or not the dialog was showing.
                activity.progressDialog = null;
                activity.showStorageMenu(v);
                break;
            }
            default: {
                MainActivity activity = this.activity;
                Song song = (Song) this.data;
                if (song == null) {
                    AlertHelper.showMessage(activity,
                            activity.getString(R.string.sorry),
                            activity.getString(R.string.wrong_format));
                } else {
                    // The compose fragment is looked up by tag "2". If no fragment has that tag,
                    // the lookup yields null and setChordList throws NullPointerException.
                    ComposeFragment composeFragment = (ComposeFragment) activity.getSupportFragmentManager().findFragmentByTag("2");
                    composeFragment.setChordList(song);
                    composeFragment.refreshList();
                }
                break;
            }
        }
    }
}
