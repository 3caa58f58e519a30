/*
 * Deferred action that opens the chord editor for a named chord. proceed() builds the intent and
 * hands it to the main activity's result launcher, so the editor's result comes back there.
 */
package app.ui;

import android.content.Intent;

import com.midador.chorditor.EditChordActivity;
import com.midador.chorditor.MainActivity;

public final class ChordNameLauncher implements MainActivity.ActionCallback {
    public final MainActivity activity;
    public final String chordName;

    public ChordNameLauncher(MainActivity mainActivity, String str) {
        this.activity = mainActivity;
        this.chordName = str;
    }

    @Override // com.midador.chorditor.MainActivity.ActionCallback
    public final void proceed() {
        MainActivity mainActivity = this.activity;
        String str = this.chordName;
        int i = MainActivity.defaultFlag;
        mainActivity.getClass();
        Intent intent = new Intent(mainActivity, (Class<?>) EditChordActivity.class);
        // The group id is read from the activity when proceed() runs, unlike the chord name, which
        // is fixed at construction.
        intent.putExtra("gid", mainActivity.groupId);
        intent.putExtra("chord_name", str);
        mainActivity.activityLauncher.launch(intent);
    }
}
