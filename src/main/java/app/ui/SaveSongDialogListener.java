/*
 * Handles the save dialog's confirm. It applies the typed title to the compose fragment's Song,
 * serializes the song with the current time, and starts a background thread running
 * SaveChordRunnable with the resulting record. Serialization problems are routed to a
 * WarningDialogHelper, and a null result stops the save. The overwrite radio group decides whether
 * an existing row is replaced.
 */
package app.ui;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.RadioGroup;

import app.data.NoraeRecord;
import app.player.Song;
import com.midador.chorditor.ComposeFragment;
import com.midador.chorditor.MainActivity;
import com.midador.chorditor.R;

public final class SaveSongDialogListener implements DialogInterface.OnClickListener {

    public final MainActivity activity;
    public final ComposeFragment editor;
    public final EditText titleInput;
    public final RadioGroup overwriteGroup;

    @Override
    public void onClick(DialogInterface dialog, int which) {
        MainActivity activity = this.activity;
        ComposeFragment editor = this.editor;
        EditText titleInput = this.titleInput;
        RadioGroup overwriteGroup = this.overwriteGroup;
        int flag = MainActivity.defaultFlag;
        activity.getClass();
        Song chordList = editor.chordList;
        String title = titleInput.getText().toString();
        // An empty title keeps the song's current title, in serialize and in the record.
        if (!title.isEmpty()) {
            chordList.setTitle(title);
        }
        // Overwrite counts only while the group is visible (0 is View.VISIBLE) and rb_overwrite is
        // checked, so a hidden group always means a new save.
        boolean doOverwrite = overwriteGroup.getVisibility() == 0 && overwriteGroup.getCheckedRadioButtonId() == R.id.rb_overwrite;
        // The same timestamp goes to serialize and to SaveChordRunnable, so both use one value.
        long timestamp = System.currentTimeMillis();
        byte[] binaryData = chordList.serialize(timestamp, chordList.title, new WarningDialogHelper(activity));
        if (binaryData != null) {
            // The bytes become a String using the platform default charset.
            String binaryString = new String(binaryData);
            NoraeRecord record = new NoraeRecord();
            // rowId comes from savedTime, which LoadNoraeSongTask sets to the id of the loaded
            // row.
            record.rowId = chordList.savedTime;
            record.title = chordList.title;
            record.data = binaryString;
            new Thread(new SaveChordRunnable(activity, record, doOverwrite, timestamp, chordList, editor)).start();
        }
    }

    public SaveSongDialogListener(MainActivity activity, ComposeFragment editor, EditText titleInput, RadioGroup overwriteGroup) {
        this.activity = activity;
        this.editor = editor;
        this.titleInput = titleInput;
        this.overwriteGroup = overwriteGroup;
    }
}
