/*
 * Callback that opens EditChordNameActivity through MainActivity's activity launcher, passing the
 * chord index and the chord id as intent extras.
 */
package app.ui;

import android.content.Intent;

import com.midador.chorditor.EditChordNameActivity;
import com.midador.chorditor.MainActivity;

public final class OpenChordNameEditor implements MainActivity.ActionCallback {
    public final MainActivity activity;
    public final int chordIndex;
    public final long chordId;

    public OpenChordNameEditor(MainActivity activity, int chordIndex, long chordId) {
        this.activity = activity;
        this.chordIndex = chordIndex;
        this.chordId = chordId;
    }

    @Override
    public final void proceed() {
        final MainActivity act = this.activity;
        final int i = this.chordIndex;
        final long idx = this.chordId;

        Intent intent = new Intent(act, EditChordNameActivity.class);
        intent.putExtra("k1_index", i);
        // The chord id is sent under the key "gid", and the receiving activity must read it by
        // that key.
        intent.putExtra("gid", idx);
        // The result is delivered to whatever callback MainActivity registered with
        // activityLauncher.
        act.activityLauncher.launch(intent);
    }
}
