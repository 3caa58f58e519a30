/*
 * Records the tapped item index as the activity's pendingIndex, leaving timeSigIndex unchanged
 * until SongInfoConfirmListener copies it across.
 */
package app.ui;

import android.content.DialogInterface;

import com.midador.chorditor.SongInfoActivity;

public final class SongInfoChoiceListener implements DialogInterface.OnClickListener {
    private final SongInfoActivity activity;

    public SongInfoChoiceListener(SongInfoActivity s) {
        activity = s;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        activity.pendingIndex = which;
    }
}
