/*
 * Handles the fretboard menu by routing each item id to MainActivity or ComposeFragment actions.
 * These include toggling compose mode, showing the fretboard, a slider dialog seeded from
 * fretMask, a background preview, and launchers for info and song settings that run after an ad.
 * Dialog results are applied by the listener objects given to each dialog's OK button, not here.
 */
package com.midador.chorditor;

import android.view.View;
import android.widget.SeekBar;

import androidx.appcompat.app.AlertDialog;

import app.player.MenuCallback;
import app.ui.BackgroundTask;
import app.ui.MenuActionHandler;
import app.ui.SongInfoLauncher;
import app.ui.TempoDialogListener;

public final class FretboardMenuListener implements MenuCallback {
    public final MainActivity activity;
    public final ComposeFragment editor;

    public FretboardMenuListener(MainActivity mainActivity, ComposeFragment composeFragment) {
        this.activity = mainActivity;
        this.editor = composeFragment;
    }

    /** Handles fretboard menu actions: compose toggle, fretboard, volume, preview, info and song settings. */
    @Override
    public void onItemSelected(int menuId, long itemId) {
        if ((int) itemId == R.id.menu_fretboard_a) {
            // Flips the activity's current composeMode, so choosing the item twice returns to the
            // starting mode.
            this.activity.setComposeMode(!this.activity.composeMode);
        } else if ((int) itemId == R.id.menu_fretboard_b) {
            MainActivity mainActivity = this.activity;
            int flag = MainActivity.defaultFlag;
            mainActivity.setFretboardVisible(true);
        } else if ((int) itemId == R.id.menu_volume_a) {
            MainActivity mainActivity = this.activity;
            int flag = MainActivity.defaultFlag;
            AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity);
            View view = mainActivity.getLayoutInflater().inflate(R.layout.dlg_slider, null);
            SeekBar bar = (SeekBar) view.findViewById(R.id.seekBar);
            // The slider is zero-based against fretMask, so fretMask 5 shows progress 4.
            // TempoDialogListener reads the bar back when OK is pressed.
            bar.setProgress(mainActivity.fretMask - 1);
            builder.setTitle(R.string.volume_a);
            builder.setPositiveButton(android.R.string.ok, new TempoDialogListener(mainActivity, bar));
            builder.setNegativeButton(android.R.string.cancel, null);
            AlertDialog dialog = builder.create();
            dialog.setView(view);
            dialog.show();
        } else if ((int) itemId == R.id.menu_preview) {
            ComposeFragment composeFragment = this.editor;
            // Preview runs on a new thread with mode 1 so the menu callback returns at once.
            new Thread(new BackgroundTask(this, 1, composeFragment)).start();
        } else if ((int) itemId == R.id.menu_info) {
            MainActivity mainActivity = this.activity;
            int flag = MainActivity.defaultFlag;
            mainActivity.runAfterAd(false, new MenuActionHandler(mainActivity));
        } else if ((int) itemId == R.id.menu_song_setting) {
            MainActivity mainActivity = this.activity;
            SongInfoLauncher launcher = new SongInfoLauncher(this, this.editor);
            int flag = MainActivity.defaultFlag;
            // Song settings passes true to runAfterAd, while info passes false.
            mainActivity.runAfterAd(true, launcher);
        }
    }

    @Override
    public void onDismiss() {
    }
}
