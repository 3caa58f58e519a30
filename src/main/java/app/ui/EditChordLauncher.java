/*
 * Deferred action that opens the chord editor on a given chord row. Unlike ChordNameLauncher, it
 * carries a group id captured at construction, plus the row id and chord name. proceed() sends the
 * intent through the main activity's result launcher, so the result returns there.
 */
package app.ui;

import android.content.Intent;

import com.midador.chorditor.EditChordActivity;
import com.midador.chorditor.MainActivity;

public final class EditChordLauncher implements MainActivity.ActionCallback {
    public final MainActivity activity;
    public final long groupId;
    public final long rowId;
    public final String chordName;

    public EditChordLauncher(MainActivity mainActivity, long groupId, long rowId, String str) {
        this.activity = mainActivity;
        this.groupId = groupId;
        this.rowId = rowId;
        this.chordName = str;
    }

    @Override // com.midador.chorditor.MainActivity.ActionCallback
    public final void proceed() {
        MainActivity mainActivity = this.activity;
        long groupId = this.groupId;
        long rowId = this.rowId;
        String str = this.chordName;
        int i = MainActivity.defaultFlag;
        mainActivity.getClass();
        Intent intent = new Intent(mainActivity, (Class<?>) EditChordActivity.class);
        intent.putExtra("gid", groupId);
        // The row id extra is the only extra here that ChordNameLauncher does not send.
        intent.putExtra("chord_rowid", rowId);
        intent.putExtra("chord_name", str);
        mainActivity.activityLauncher.launch(intent);
    }
}
