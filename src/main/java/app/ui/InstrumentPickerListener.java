/*
 * Commits the dialog's instrument choice: the activity's pendingIndex becomes instrumentIndex, and
 * the matching name from instruments is shown in tv_instrument.
 */
package app.ui;

import android.content.DialogInterface;
import android.widget.TextView;

import com.midador.chorditor.R;
import com.midador.chorditor.SongInfoActivity;

public final class InstrumentPickerListener implements DialogInterface.OnClickListener {
    public final SongInfoActivity activity;

    @Override
    public void onClick(DialogInterface dialog, int which) {
        SongInfoActivity songInfoActivity = this.activity;
        // pendingIndex must lie within the instruments array, or the lookup below throws
        // ArrayIndexOutOfBoundsException.
        songInfoActivity.instrumentIndex = songInfoActivity.pendingIndex;
        TextView textView = (TextView) songInfoActivity.findViewById(R.id.tv_instrument);
        SongInfoActivity songInfoActivity2 = this.activity;
        textView.setText(songInfoActivity2.instruments[songInfoActivity2.instrumentIndex]);
    }

    public InstrumentPickerListener(SongInfoActivity activity) { this.activity = activity; }
}
