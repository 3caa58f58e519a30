/*
 * On a dialog click, replaces the ComposeFragment's song with an empty Song and refreshes its list
 * so the views match. The button pressed is not checked.
 */
package app.ui;

import android.content.DialogInterface;

import app.player.Song;
import com.midador.chorditor.ComposeFragment;

public final class NewSongDialogListener implements DialogInterface.OnClickListener {
    public final ComposeFragment editorFragment;

    @Override
    public void onClick(DialogInterface dialog, int which) {
        ComposeFragment editor = editorFragment;
        editor.setChordList(new Song());
        editor.refreshList();
    }

    public NewSongDialogListener(ComposeFragment editor) {
        editorFragment = editor;
    }
}
