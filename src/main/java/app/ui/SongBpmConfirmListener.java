/*
 * Dialog confirm handler that copies the picker value into the song info screen's bpm field and
 * shows it in the bpm text view.
 */
package app.ui;

import android.content.DialogInterface;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.midador.chorditor.R;
import com.midador.chorditor.SongInfoActivity;

public final class SongBpmConfirmListener implements DialogInterface.OnClickListener {
    public final SongInfoActivity activity;
    public final NumberPicker picker;

    public SongBpmConfirmListener(SongInfoActivity songInfoActivity, NumberPicker numberPicker) {
        this.activity = songInfoActivity;
        this.picker = numberPicker;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int which) {
        // bpm is set before the text is written, and the text is built from that field, so the two
        // agree.
        this.activity.bpm = this.picker.getValue();
        ((TextView) this.activity.findViewById(R.id.tv_bpm)).setText(String.valueOf(this.activity.bpm));
    }
}
