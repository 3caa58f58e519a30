/*
 * On a dialog click, stores the seek bar's position plus one into MainActivity.fretMask.
 */
package app.ui;

import android.content.DialogInterface;
import android.widget.SeekBar;

import com.midador.chorditor.MainActivity;

public final class TempoDialogListener implements DialogInterface.OnClickListener {

    public final MainActivity activity;
    public final SeekBar seekBar;

    public TempoDialogListener(MainActivity activity, SeekBar seekBar) {
        this.activity = activity;
        this.seekBar = seekBar;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        MainActivity activity = this.activity;
        SeekBar seekBar = this.seekBar;
        int flag = MainActivity.defaultFlag;
        activity.getClass();
        int tempo = seekBar.getProgress();
        // The +1 shifts the 0-based progress up by one; for example, progress 0 gives 1 and
        // progress 119 gives 120.
        activity.fretMask = tempo + 1;
    }
}
