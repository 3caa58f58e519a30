/*
 * Edits one chord's fingering across six strings and stores it in the chord table. onCreate loads
 * the chord by row id, or builds a new one whose notes are the open-string values and whose
 * fingers are all -1. It then turns each note into a fret offset from its open string, or -1 for
 * no note, and hands the frets to fretView and per-string states to stringView. Taps on either
 * view come back through onPatternSelected, which keeps the two views' arrays in step, and the
 * finger buttons go to onClick. Saving reads the frets and fingers back, writes each note as open
 * string plus fret, inserts or updates the row and finishes with a result.
 */
package com.midador.chorditor;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ScrollView;

import com.midador.views.FView;
import com.midador.views.O6View;

import java.util.ArrayList;

import app.player.Settings;
import app.chord.view.AlertHelper;
import app.chord.view.PatternSelectCallback;
import app.ui.ScrollToFretRunnable;
import app.data.Chord;
import app.data.ChordDao;
import app.data.ChordDbHelper;
import app.data.ChordGroup;
import app.music.ChordCodec;

public class EditChordActivity extends BannerActivity implements
		PatternSelectCallback, View.OnClickListener {

	public ChordGroup cg;
	public Chord c;

	public O6View stringView;
	public FView fretView;

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_chord2);
		Intent i = getIntent();
		long gid = i.getLongExtra("gid", -1);
		long rowId = i.getLongExtra("chord_rowid", -1);
		setTitle(i.getStringExtra("chord_name"));

		ChordDbHelper.getInstance(getApplicationContext());
		ChordDao dao = ChordDbHelper.chordDao;

		// A positive row id means an existing chord, and its own group id replaces the one from
		// the intent, so the group loaded below is the chord's own.
		if (rowId > 0) {
			c = dao.findChord(rowId);
			gid = c.groupId;
		} else {
			c = new Chord();

			if (c.notes == null) {
				c.notes = new ArrayList<Integer>();
			}
			if (c.fingers == null) {
				c.fingers = new ArrayList<Integer>();
			}
			c.notes.clear();
			c.fingers.clear();

			// One entry per string keeps notes and fingers index-aligned with
			// ChordCodec.openStrings; each note equal to its open string becomes fret 0 in the
			// loop below.
			for (int j = 0; j < 6; j++) {
				c.notes.add(0 + ChordCodec.openStrings[j]);
				c.fingers.add(-1);
			}
		}

		cg = dao.findGroup(gid);
		int[] frets = new int[6];
		int arrayIndex = 0;
		// Notes become fret offsets: with an open-string value of 40, a note of 43 gives fret 3,
		// and a note of 0 or less gives -1.
		for (Integer note : c.notes) {
			if (note > 0) {
				frets[arrayIndex] = note - ChordCodec.openStrings[arrayIndex];
			}
			else {
				frets[arrayIndex] = -1;
			}
			arrayIndex++;
		}


		stringView = (O6View) findViewById(R.id.o6view);
		stringView.setRightHand(Settings.hand == 0);
		stringView.setStringClickListener(this);
		// mark each string as muted (-1), fretted (0) or open (1)
		for (int j = 0; j < 6; j++) {
			if (frets[j] == -1) {
				stringView.stringStates[j] = -1;
			} else if (frets[j] > 0) {
				stringView.stringStates[j] = 0;
			} else {
				stringView.stringStates[j] = 1;
			}
		}
		fretView = (FView) findViewById(R.id.fview);
		fretView.setRightHand(Settings.hand == 0);
		fretView.setCapo(Settings.capo);
		fretView.setStringClickListener(this);
		fretView.setFretArray(frets);
		fretView.setFinger(c.fingers);

		// The scroll runnable is posted only when the chord's row id is above -1; posting queues
		// it to run on the UI thread after onCreate returns.
		if (c.rowId > -1)
			findViewById(R.id.scrollview).post(
					new ScrollToFretRunnable(this,
							(ScrollView) findViewById(R.id.scrollview)));

		findViewById(R.id.iv_finger_1).setOnClickListener(this);
		findViewById(R.id.iv_finger_2).setOnClickListener(this);
		findViewById(R.id.iv_finger_3).setOnClickListener(this);
		findViewById(R.id.iv_finger_4).setOnClickListener(this);

		
	}

	@Override
	public final boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_save, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public final boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.menu_save) {
			// A chord whose used frets span four or more, as measured by
			// fretView.getDiffMinMaxFret, gets a warning and nothing is written.
			if (fretView.getDiffMinMaxFret() >= 4) {
				AlertHelper.showMessage(this, getString(R.string.warning),
						getString(R.string.too_far_fret_len));
			}

			else {

				int[] stringFretArray = fretView.getStringFretArray();
				 int notesCount = 0;
				// Each played string stores its open-string value plus the fret, so fret 2 on an
				// open value of 45 gives 47; a muted string stores -1. notesCount lets an
				// all-muted chord be refused before saving.
				for (int i = 0; i < stringFretArray.length; i++) {
					int fret = stringFretArray[i];
					if (fret > -1) {
						c.notes.set(i, ChordCodec.openStrings[i] + fret);
						notesCount += 1;
					} else
						c.notes.set(i, -1);
				}
				 if (notesCount == 0) {
					 AlertHelper.showMessage(this, getString(R.string.warning),
					 getString(R.string.no_input));
					 return true;
				 }
				// Finger numbers are copied into the chord's list by position.
				int[] fingerArray = fretView.getFingerArray();
				for (int i = 0; i < fingerArray.length; i++) {
					c.fingers.set(i, fingerArray[i]);
				}
				ChordDbHelper.getInstance(getApplicationContext());
				ChordDao dao = ChordDbHelper.chordDao;
				// A row id of -1 means the chord was never stored, so it is inserted with the
				// group's id and both bass values; any other id is updated in place.
				if (c.rowId == -1) {
					ContentValues values = new ContentValues();
					// highest fret used by the chord
					byte maxFret = 0;
					int index = 0;
					// Only notes at or above their open string count, so a muted string (-1) is
					// skipped; frets 0, 3 and 5 give maxFret 5.
					for (Integer note : c.notes) {
						if (note >= ChordCodec.openStrings[index]) {
							byte fret = (byte) (note - ChordCodec.openStrings[index]);
							if (maxFret < fret) {
								maxFret = fret;
							}
						}
						index++;
					}
					c.maxFret = maxFret;
					values.put("cid", 0);
					values.put("gid", cg.rowId);
					values.put("memo", "");
					values.put("pri", 0);
					values.put("instr", 0);
					values.put("maxf", (int) c.maxFret);
					values.put("sb1", cg.subBase1);
					values.put("sb2", cg.subBase2);
					values.put("notes", ChordCodec.join(c.notes));
					values.put("fingers", ChordCodec.join(c.fingers));
					dao.db.insert("chord", null, values);
				} else {
					// An existing row has its notes, fingers and highest fret rewritten.
					ContentValues values = new ContentValues();
					// Here the highest fret comes straight from the view's fret array, where muted
					// strings hold -1.
					values.put("maxf", java.util.Arrays.stream(stringFretArray).max().getAsInt());
					values.put("notes", ChordCodec.join(c.notes));
					values.put("fingers", ChordCodec.join(c.fingers));
					dao.db.update("chord", values, "rowid = ?",
							new String[]{String.valueOf(c.rowId)});
				}
				// The result is tagged with from = 1001, while the name editor uses 1000.
				Intent result = new Intent();
				result.putExtra("from", 1001);
				setResult(RESULT_OK, result);
				this.finish();
			}
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public final void onPatternSelected(View caller, int stringNum, int state) {
		if (caller.getId() == R.id.o6view) {
			// A tap on the string row sets that string's fret to 0 for state 1 and to -1
			// otherwise; stringNum is 1-based, hence the minus one. The finger is cleared and the
			// view redrawn only when the fret actually changes.
			int newFret = state == 1 ? 0 : -1;
			if (stringNum == fretView.touchedFret)
				fretView.touchedFret = 0;

			if (fretView.stringFretArray[stringNum - 1] != newFret) {
				fretView.stringFretArray[stringNum - 1] = newFret;
				fretView.fingerArray[stringNum - 1] = -1; //초기화
				fretView.invalidate();
			}

		} else {
			// A tap on the fret board marks that string as fretted (state 0) in stringView,
			// redrawing only on a change.
			if (stringView.stringStates[stringNum - 1] != 0) {
				stringView.stringStates[stringNum - 1] = 0;
				stringView.invalidate();
			}

		}
	}

	@Override
	public void onClick(View v) {
		// Each of the four finger buttons passes its number, 1 to 4, to fretView.setFinger; other
		// views are ignored.
		switch (v.getId()) {
		case R.id.iv_finger_1:
			fretView.setFinger(1);
			break;
		case R.id.iv_finger_2:
			fretView.setFinger(2);
			break;
		case R.id.iv_finger_3:
			fretView.setFinger(3);
			break;
		case R.id.iv_finger_4:
			fretView.setFinger(4);
			break;
		}	
	}
}
