/*
 * On OK, stores the field's text as the chord unit's name, even when empty, and refreshes the
 * editor's label, which then shows the placeholder for empty text.
 */
package app.chord.view;

import android.content.DialogInterface;
import android.widget.EditText;

public final class LyricsInputListener implements DialogInterface.OnClickListener {
	public final ChordEditView editor;
	public final EditText input;

	public LyricsInputListener(ChordEditView editor, EditText input) {
		this.editor = editor;
		this.input = input;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		editor.chordUnit.name = input.getText().toString();
		ChordEditView.updateLyrics(editor, editor.chordUnit.name);
	}
}
