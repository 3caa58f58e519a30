/*
 * Edits one ChordData. setInitEditCu inflates the layout and fills the name, lyrics, diagram and
 * tab views from it. It must run before the view is laid out, since onLayout looks up a view from
 * that layout. Tapping the lyrics opens an input dialog whose LyricsInputListener writes into
 * chordUnit and refreshes the label. getEditCu returns the same object given to setInitEditCu, so
 * edits land in the caller's data.
 */
package app.chord.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.midador.chorditor.R;
import com.midador.views.BTTabView;
import com.midador.views.GView;

import app.data.ChordGroup;
import app.player.Settings;
import app.ui.ChordData;

/**
 * Editor view for one chord unit: name, diagram, tab and lyrics.
 */

public final class ChordEditView extends ConstraintLayout implements
		View.OnClickListener {

	/**
	 * The unit being edited; the lyrics dialog writes into its name field.
	 */
	public ChordData chordUnit;
	public GView chordView;
	public BTTabView tabView;
	public TextView chordNameView;
	public TextView lyricsView;

	public ChordEditView(Context context) {
		super(context);
	}

	public void setInitEditCu(ChordData data) {
		chordUnit = data;
		addView(((LayoutInflater) getContext().
				getSystemService(Context.LAYOUT_INFLATER_SERVICE)).
					inflate(R.layout.view_edit_cu, this, false));

		chordNameView = findViewById(R.id.tv_chord_name);
		// The name uses display mode -1 and the unit's own capo, not the global Settings.capo used
		// by the grid.
		chordNameView.setText(ChordGroup.
				formatName(chordUnit.chord, -1, chordUnit.capo));

		lyricsView = findViewById(R.id.tv_lyrics);
		lyricsView.setOnClickListener(this);
		setLyricsText(chordUnit.name);

		chordView = findViewById(R.id.chord_view);
		// The diagram follows the global settings: right-handed when hand is 0, vertical when
		// orientation is 1.
		chordView.setRightHand(Settings.hand == 0);
		chordView.setVertical(Settings.orientation == 1);
		chordView.setCapo(chordUnit.capo);
		chordView.setTheme(2);
		chordView.setChordData(chordUnit.upperNotes, chordUnit.lowerNotes);
		chordView.invalidate();

		tabView = findViewById(R.id.tabview);
		// total comes from the unit's mode field, and extraNotes fill the tab.
		tabView.mode = 0;
		tabView.total = chordUnit.mode;
		tabView.setDatas(chordUnit.extraNotes);
		tabView.highlighted = true;
		tabView.invalidate();
	}

	@Override
	public final void onClick(View view) {
		if (view.getId() == R.id.tv_lyrics) {
			String oldValue = chordUnit.name;
			AlertDialog.Builder
					builder = new AlertDialog.Builder(getContext());
			View textEntryView =
					((LayoutInflater) getContext().getSystemService
								(Context.LAYOUT_INFLATER_SERVICE)).inflate
								(R.layout.dlg_input_lyrics,
											null, false);
			final EditText edit = textEntryView.findViewById
										(R.id.et_edit);
			// Existing lyrics are prefilled with the cursor at the end; null or empty leaves the
			// field blank.
			if (oldValue != null && oldValue.length() > 0) {
				edit.setText(oldValue);
				edit.setSelection(edit.getText().length());
			}
			builder.setPositiveButton(android.R.string.ok,
					new LyricsInputListener(this, edit));
			builder.setNegativeButton(
					android.R.string.cancel, null);
			builder.setView(textEntryView);
			builder.create().show();
		}
	}

	@Override
	public final void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// This runs only on a size change. Posting defers the resize until after this layout pass,
		// using the full height and width of the view.
		if (changed) {
			LinearLayout pattern = findViewById(R.id.layout_chord_pattern);
			pattern.post(new PatternResizer(this, b - t, r - l, pattern));
		}
	}

	private void setLyricsText(String s) {
		// Null or empty lyrics show the placeholder text R.string.lyrics.
		if (s == null || s.isEmpty()) {
			lyricsView.setText(getResources().getText(R.string.lyrics));
		} else {
			lyricsView.setText(s);
		}
	}

	public ChordData getEditCu() {
		return chordUnit;
	}

	/**
	 * A static bridge so that LyricsInputListener can reach the private setLyricsText.
	 */
	public static void updateLyrics(ChordEditView editor, String s) {
		editor.setLyricsText(s);
	}
}
