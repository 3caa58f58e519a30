/*
 * Creates or edits a chord group: a first key with a name and, when the split box is checked, a
 * second key with a second name. onCreate loads the group by id, then fills the checkbox,
 * first-key label, seventeen-entry picker and two six-character text fields. It also turns the
 * first key into a semitone shifted down by the capo. On done, the second key is turned into a
 * semitone the same way, and the group table is searched for a group with the same keys and names.
 * If none is found, the row is inserted (row id -1) or updated, and the result carries the row id
 * and whether it was an add. One fixed pair of entries instead opens a dialog for switching
 * developer mode.
 */
package com.midador.chorditor;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.player.Settings;
import app.data.BaseDao;
import app.data.ChordDao;
import app.data.ChordDbHelper;
import app.data.ChordGroup;
import app.ui.ChordNameVisibilityListener;
import app.ui.DisableDeveloperListener;
import app.ui.EnableDeveloperListener;
import app.ui.NoOpClickListener;
import app.ui.ValuePickerListener;
import app.ui.WhitespaceFilter;
import app.music.MusicTheory;

public class EditChordNameActivity extends BannerActivity {

	public long gid;
	/**
	 * Both are indexes from 0 to 16 into the key-name list; k1index comes with the intent and
	 * k2index starts from the stored second key.
	 */
	public int k1index;
	public int k2index;
	public ChordGroup cg;

	/**
	 * Used when the intent carries no k1_index.
	 */
	public static final int DEFAULT_KEY = 0;

	public CheckBox cb_split;
	public NumberPicker picker_k2;
	public EditText edit_name1, edit_name2;

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_chord_name);
		Intent i = getIntent();

		/* Key index of first chord */
		k1index = i.getIntExtra("k1_index", DEFAULT_KEY);

		// Without a group id there is nothing to load, so cg stays null until the end of onCreate
		// and the title is set for a new name.
		gid = i.getLongExtra("gid", -1);
		if (gid != -1) {
			ChordDbHelper.getInstance(getApplicationContext());
			cg = ChordDbHelper.chordDao.findGroup(gid);
		} else {
			setTitle(R.string.new_name);
		}

		// A group with no second key (key2 of -1) gives k2index -1, which leaves the split box
		// unchecked.
		// The picker shows the bass as the names are shown, shifted by the capo.
		k2index = (cg != null && cg.key2 > -1) ? MusicTheory.noteIndex(
				cg.key2 + Settings.capo, cg.subBase2) : -1;

		cb_split = (CheckBox) findViewById(R.id.cb_split);
		cb_split.setChecked(k2index > -1 ? true : false);

		// While unchecked, the second name row is hidden but keeps its space (INVISIBLE);
		// ChordNameVisibilityListener receives later taps on the box.
		boolean checked = cb_split.isChecked();
		findViewById(R.id.layout_name2).setVisibility(
				checked ? View.VISIBLE : View.INVISIBLE);
		cb_split.setOnClickListener(new ChordNameVisibilityListener(this));

		((TextView) findViewById(R.id.tv_key1)).setText(MusicTheory.keyNames[k1index]);

		picker_k2 = (NumberPicker) findViewById(R.id.picker_k2);
		// An absent second key falls back to index 0 so the picker has a valid value; the checkbox
		// was already set from the -1 before this.
		if (k2index == -1) {
			k2index = 0;
		}
		picker_k2.setMinValue(0);
		picker_k2.setMaxValue(16);
		// Seventeen labels for values 0 to 16, with sharps and flats as separate entries, matching
		// the 0 to 16 range checked before keySemitones lookups.
		picker_k2.setDisplayedValues(new String[]{"C ", "C#", "Db", "D ", "D#", "Eb", "E ", "F ", "F#", "Gb",
				"G ", "G#", "Ab", "A ", "A#", "Bb", "B "});
		picker_k2.setValue(k2index);
		picker_k2.setOnValueChangedListener(new ValuePickerListener(this));

		edit_name1 = (EditText) findViewById(R.id.et_name1);
		// The cursor is placed after the loaded name.
		if (cg != null && cg.primaryName != null) {
			edit_name1.setText(cg.primaryName);
			edit_name1.setSelection(cg.primaryName.length());
		}

		edit_name2 = (EditText) findViewById(R.id.et_name2);
		if (cg != null && cg.secondaryName != null) {
			edit_name2.setText(cg.secondaryName);
		}

		// Both names are limited to six characters and also pass through WhitespaceFilter.
		edit_name1.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6),new WhitespaceFilter()});
		edit_name2.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6),new WhitespaceFilter()});

		// A missing group becomes a new one with row id -1, which the save path reads as an
		// insert.
		if (cg == null) {
			cg = new ChordGroup();
			cg.rowId = -1; // = New
		}
		// Out-of-range indexes fall back to semitone 0. With semitone 2 and capo 3, floorMod(-1,
		// 12) gives 11, so the stored key stays between 0 and 11.
		cg.key1 = k1index >= 0 && k1index < 17 ? MusicTheory.keySemitones[k1index] : 0;
		// The key shown is under the capo; the group is stored under the key the name grid looks up.
		cg.key1 = Math.floorMod(cg.key1 - Settings.capo, 12);
		cg.subBase1 = MusicTheory.subBaseOf(k1index);
	}

	@Override
	public final boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_done, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public final boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.menu_done) {
			// This exact pair of entries opens a developer-mode dialog instead of saving; the
			// title shows the current developer preference, and the two buttons go to the disable
			// and enable listeners.
			if(edit_name1.getText().toString().equals("96")&&edit_name2.getText().toString().equals("47")){
				AlertDialog.Builder builder = new AlertDialog.Builder(EditChordNameActivity.this);
				Settings.getInstance(EditChordNameActivity.this);
				if(Settings.preferences.getBoolean("developer", false)){
					builder.setTitle("Developer");
				}else{
					builder.setTitle("NOT Developer");
				}
				builder.setMessage("Switch to the developer mode or not.");
				builder.setNegativeButton(android.R.string.no, new DisableDeveloperListener(this));
	            builder.setPositiveButton(android.R.string.ok, new EnableDeveloperListener(this));
				AlertDialog alert = builder.create();
				alert.show();
			} else {
				ChordDbHelper.getInstance(getApplicationContext());
				ChordDao chordDao = ChordDbHelper.chordDao;

				// k2 is -1 when the box is unchecked; otherwise it is the picker's semitone
				// shifted down by the capo like key1, so semitone 0 with capo 2 gives 10.
				int k2 = cb_split.isChecked() ? (k2index >= 0
						&& k2index < 17 ? MusicTheory.keySemitones[k2index]
						: 0)
						: -1;
				if (k2 > -1) k2 = Math.floorMod(k2 - Settings.capo, 12);
				int subBase2 = MusicTheory.subBaseOf(k2index);

				String name1 = edit_name1.getText().toString();
				String name2 = edit_name2.getText().toString();
				// Names are compared in normalized form, the same form written below, so the
				// lookup matches stored rows.
				String normalizedName1 = BaseDao.normalize(name1);
				Cursor cursor;
				// The unsplit search requires k2 = -1, so a split group with the same first key
				// and name is not a match.
				if (k2 == -1) {
					cursor = chordDao.query("grp", new String[]{"rowid"},
							"k1 = ? and name1 = ? and k2 = -1",
							new String[]{String.valueOf(cg.key1), normalizedName1}, null);
				} else {
					String normalizedName2 = BaseDao.normalize(name2);
					cursor = chordDao.query("grp", new String[]{"rowid"},
							"k1 = ? and name1 = ? and k2 = ? and name2 = ?",
							new String[]{String.valueOf(cg.key1), normalizedName1, String.valueOf(k2), normalizedName2}, null);
				}
				// The cursor is only counted and closed before any dialog is shown; any match
				// blocks the save.
				int count = cursor.getCount();
				cursor.close();

				if (count > 0) {
					AlertDialog.Builder builder = new AlertDialog.Builder(
							this);
					builder.setMessage(getString(R.string.already_exist));
					builder.setPositiveButton(android.R.string.ok,
							new NoOpClickListener());
					builder.show();
				} else {
					// On insert, rowId is what insert returns (the new row id, or -1 on error); on
					// update, it is the group's own id when a row changed and -1 when none did.
					long rowId;
					if (cg.rowId == -1) {
						ContentValues values = new ContentValues();
						values.put("k1", cg.key1);
						values.put("sb1", cg.subBase1);
						values.put("name1", BaseDao.normalize(name1));
						if (k2 > -1) {
							values.put("k2", k2);
							values.put("sb2", subBase2);
							values.put("name2", BaseDao.normalize(name2));
						} else {
							values.put("k2", -1);
							values.put("sb2", 0);
							values.put("name2", "");
						}
						// New groups get type 1 and a priority and count of zero; an update leaves
						// those columns as they are.
						values.put("type", 1);
						values.put("pri", 0);
						values.put("count", 0);
						rowId = chordDao.db.insert("grp", null, values);
					} else {
						ContentValues values = new ContentValues();
						values.put("k1", cg.key1);
						values.put("sb1", cg.subBase1);
						values.put("name1", BaseDao.normalize(name1));
						if (k2 > -1) {
							values.put("k2", k2);
							values.put("sb2", subBase2);
							values.put("name2", BaseDao.normalize(name2));
						} else {
							// Unchecking the split box removes the bass, as an unsplit group is stored.
							values.put("k2", -1);
							values.put("sb2", 0);
							values.put("name2", "");
						}
						rowId = chordDao.db.update("grp", values, "rowid = ?",
								new String[]{String.valueOf(cg.rowId)}) > 0 ? cg.rowId : -1;
					}
							
					// from = 1000 tags this editor. edit_add is 1 for a new group and 0 for an
					// edit, read from cg.rowId, which the insert does not change.
					Intent result = new Intent();
					result.putExtra("from", 1000);
					result.putExtra("rowid", rowId);
					result.putExtra("edit_add", cg.rowId == -1 ? 1 : 0);
					setResult(RESULT_OK, result);
					this.finish();
				}
			}
			return true;
		}

		return super.onOptionsItemSelected(item);
	}
}
