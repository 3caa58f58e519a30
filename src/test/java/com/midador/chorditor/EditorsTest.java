/*
 * Robolectric tests that drive the main screen into the chord, chord-name and pattern editors and
 * the chord finder, then check what each one saves to the database and shows in the lists. Each
 * test clicks list cells and popup rows until the main screen starts an editor for a result,
 * builds that editor from the captured intent with open(), acts on its views and menu, and then
 * returns the editor's result to the main screen with back(). Saved rows are read straight from
 * the database with query(). Tests change shared state such as Settings.capo, premium and prefs in
 * place, and setUp rebuilds the databases and the main screen before each test.
 */
package com.midador.chorditor;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static com.midador.chorditor.TestState.dialog;
import static com.midador.chorditor.TestState.findList;
import static com.midador.chorditor.TestState.idle;
import static com.midador.chorditor.TestState.pickPopupRow;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.TextView;


import app.chord.view.ChordColumnView;
import app.chord.view.ChordListView;
import app.chord.view.ColumnBaseView;
import app.chord.view.PatternListView;
import app.data.ChordDbHelper;
import app.music.ChordCodec;
import app.player.PatternData;
import app.player.Settings;
import app.ui.OpenChordNameEditor;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/** The chord, chord-name and pattern editors and the chord finder (issue 7, jobs 1-6), started from the main screen. */
@RunWith(RobolectricTestRunner.class)
public class EditorsTest {

	private Context ctx;
	private MainActivity act;
	/**
	 * Intent of the editor opened last; open() sets it and back() uses it to route the result, so
	 * back() must follow open() for the same screen.
	 */
	private Intent started;

	@Before
	public void setUp() throws Exception {
		// The databases must be installed and Settings loaded before MainActivity is built,
		// because the activity reads both during setup.
		ctx = TestState.installDatabases();
		Settings.getInstance(ctx);
		// Both timestamps are set to the current time before the main screen starts, so whatever
		// reads them at startup sees a fresh value.
		Settings.prefs.edit().putLong("reviewts", System.currentTimeMillis())
				.putLong("iadts", System.currentTimeMillis()).commit();
		act = Robolectric.buildActivity(MainActivity.class).setup().get();
		idle();
	}

	// ---- helpers ----

	private View cell(int listId, int pos) {
		ColumnBaseView v = act.findViewById(listId);
		// The recycler may be null or hold no holder for pos until a layout pass has run, so the
		// view is measured and laid out at 320x2000 up to three times; if the holder is still
		// missing, the return line throws a NullPointerException.
		for (int i = 0; i < 3 && (v.recycler == null || v.recycler.findViewHolderForAdapterPosition(pos) == null); i++) {
			v.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
			v.layout(0, 0, 320, 2000);
			idle();
		}
		return v.recycler.findViewHolderForAdapterPosition(pos).itemView;
	}

	private int count(int listId) {
		// The count comes from the adapter, so it includes the footer row that the tests click to
		// add an item.
		return ((ColumnBaseView) act.findViewById(listId)).recycler.getAdapter().getItemCount();
	}

	/** The screen the main screen launched last, built from its intent. */
	private <T extends Activity> T open(Class<T> cls) {
		// Takes the next start-for-result from the main screen's queue, which fails if nothing was
		// started.
		started = shadowOf(act).getNextStartedActivityForResult().intent;
		assertEquals(cls.getName(), started.getComponent().getClassName());
		T a = Robolectric.buildActivity(cls, started).setup().get();
		idle();
		return a;
	}

	/** Hands the editor's result back to the main screen, returning its "from". */
	private int back(Activity a) {
		assertTrue(a.isFinishing());
		Intent data = shadowOf(a).getResultIntent();
		// The result is delivered under the captured request intent so the main screen's
		// onActivityResult sees the same request; a missing result intent throws here.
		shadowOf(act).receiveResult(started, shadowOf(a).getResultCode(), data);
		idle();
		// Returns -1 when the editor set no "from" extra.
		return data.getIntExtra("from", -1);
	}

	private static void menu(Activity a, int id) {
		shadowOf(a).clickMenuItem(id);
		idle();
	}

	/**
	 * Reads a view from the latest dialog; android.R.id.message is an alert's body and alertTitle
	 * its title.
	 */
	private static String text(int id) {
		return ((TextView) dialog().findViewById(id)).getText().toString();
	}

	private static String query(String sql) {
		Cursor c = ChordDbHelper.chordDao.db.rawQuery(sql, null);
		// Only the first column of the first row is read; with no rows the result is null.
		String s = c.moveToFirst() ? c.getString(0) : null;
		c.close();
		return s;
	}

	/** Opens key D, then its first name (D, group 7), and returns the fingering list. */
	private ChordListView openList() {
		// Position 3 of the key column is D.
		cell(R.id.view_basekey, 3).performClick();
		idle();
		cell(R.id.view_chord_name, 0).performClick();
		idle();
		// Lays out the fingering list so its holders exist before the caller clicks them.
		cell(R.id.view_chord_list, 0);
		return act.findViewById(R.id.view_chord_list);
	}

	// ---- jobs ----

	@Test
	public void addFingering() {
		ChordListView list = openList();
		int before = count(R.id.view_chord_list);
		// The last position is the row whose popup offers a new fingering.
		cell(R.id.view_chord_list, before - 1).performClick();
		idle();
		pickPopupRow(R.id.menu_new);
		EditChordActivity ed = open(EditChordActivity.class);
		assertEquals("D", ed.getTitle().toString());
		// Frets spread from 1 to 5 are refused with a message before anything is saved.
		ed.fretView.setFretArray(new int[]{-1, 1, 5, 2, 3, 2});
		menu(ed, R.id.menu_save);
		assertEquals(ctx.getString(R.string.too_far_fret_len), text(android.R.id.message));
		ed.fretView.setFretArray(new int[]{-1, -1, -1, -1, -1, -1});
		menu(ed, R.id.menu_save);
		// With every string muted the save is also refused, and the editor stays open.
		assertEquals(ctx.getString(R.string.no_input), text(android.R.id.message));
		assertFalse(ed.isFinishing());
		ed.fretView.setFretArray(new int[]{2, 3, 2, 0, -1, 0});
		// Mutes index 5 of the fret array, so the stored notes end in -1,-1; each other note is
		// openStrings[i] plus its fret, and fret 0 on index 3 stores openStrings[3], which is 50.
		ed.onPatternSelected(ed.stringView, 6, -1); // the open/mute row mutes string 6
		ed.fretView.touchedFret = 2;
		ed.findViewById(R.id.iv_finger_3).performClick();
		// maxf is the highest fret among 2, 3, 2 and 0, which is 3, and the chosen finger lands at
		// index 1 of fingers.
		menu(ed, R.id.menu_save);
		assertEquals("3", query("select maxf from chord where gid = 7 and notes = '66,62,57,50,-1,-1'"
				+ " and fingers = '-1,3,-1,-1,-1,-1'"));
		assertEquals(1001, back(ed));
		// The new fingering joins the same list, which is still filtered on group 7.
		assertEquals(before + 1, count(R.id.view_chord_list));
		assertEquals(7, list.groupId);
	}

	@Test
	public void editFingering() {
		openList();
		cell(R.id.view_chord_list, 0).performLongClick();
		idle();
		pickPopupRow(R.id.menu_edit);
		EditChordActivity ed = open(EditChordActivity.class);
		long rowId = started.getLongExtra("chord_rowid", -1);
		StringBuilder shown = new StringBuilder();
		for (int i = 0; i < 6; i++) {
			int f = ed.fretView.stringFretArray[i];
			// Rebuilds the notes string from the frets shown: a muted string (fret below 0) gives
			// -1, and any other gives openStrings[i] plus the fret.
			shown.append(i > 0 ? "," : "").append(f < 0 ? -1 : ChordCodec.openStrings[i] + f);
		}
		assertEquals(query("select notes from chord where rowid = " + rowId), shown.toString());
		ed.fretView.setFretArray(new int[]{5, 7, 7, 7, 5, -1});
		menu(ed, R.id.menu_save);
		// Each note is the old open note plus the new fret, such as 59 + 7 = 66 on index 1; the
		// muted last string stays -1.
		assertEquals("69,66,62,57,50,-1", query("select notes from chord where rowid = " + rowId));
		// The lists filter on maxf, so it follows the new frets.
		assertEquals("7", query("select maxf from chord where rowid = " + rowId));
		assertEquals(1001, back(ed));
	}

	@Test
	public void createAndEditChordName() {
		cell(R.id.view_basekey, 3).performClick();
		idle();
		ChordColumnView names = act.findViewById(R.id.view_chord_name);
		int n = names.chords.size();
		EditChordNameActivity ed = null;
		// The same name is entered twice: the first pass saves it and returns 1000, and the second
		// pass leaves the editor open with a dialog.
		for (int pass = 0; pass < 2; pass++) {
			cell(R.id.view_chord_name, names.chords.size()).performClick(); // the footer
			idle();
			pickPopupRow(R.id.menu_new);
			ed = open(EditChordNameActivity.class);
			assertEquals(ctx.getString(R.string.new_name), ed.getTitle().toString());
			assertEquals("D", ((TextView) ed.findViewById(R.id.tv_key1)).getText().toString());
			ed.findViewById(R.id.cb_split).performClick();
			assertEquals(View.VISIBLE, ed.findViewById(R.id.layout_name2).getVisibility());
			NumberPicker k2 = ed.findViewById(R.id.picker_k2);
			k2.setValue(8);
			// setValue does not call the listener, so it is called by hand for the editor to take
			// the new bass.
			shadowOf(k2).getOnValueChangeListener().onValueChange(k2, 0, 8); // F#
			menu(ed, R.id.menu_done);
			if (pass == 0) {
				assertEquals(1000, back(ed));
			}
		}
		// The same major name over the same bass is refused the second time.
		assertEquals(ctx.getString(R.string.already_exist), text(android.R.id.message));
		assertFalse(ed.isFinishing());
		// Only one row was added across both passes.
		assertEquals(n + 1, names.chords.size());
		long gid = names.chords.get(n).rowId;
		// D is stored as key 2 with no capo.
		assertEquals("2|0|Major|6|0|Major", query("select k1||'|'||sb1||'|'||name1||'|'||k2||'|'||sb2||'|'||name2"
				+ " from grp where rowid = " + gid));
		assertEquals("D/F#", ((TextView) cell(R.id.view_chord_name, n).findViewById(R.id.tv_name)).getText().toString());

		// Edit it: long-press, Edit.
		cell(R.id.view_chord_name, n).performLongClick();
		idle();
		// The popup row is picked by position 1 here, not by id.
		pickPopupRow(1);
		ed = open(EditChordNameActivity.class);
		assertEquals(gid, started.getLongExtra("gid", -1));
		assertTrue(((CheckBox) ed.findViewById(R.id.cb_split)).isChecked());
		((EditText) ed.findViewById(R.id.et_name1)).setText("6");
		// Unchecking the split clears the bass, so the row stores k2 -1, sb2 0 and an empty name2.
		ed.findViewById(R.id.cb_split).performClick(); // the bass is removed
		menu(ed, R.id.menu_done);
		// An edit returns edit_add 0.
		assertEquals(0, shadowOf(ed).getResultIntent().getIntExtra("edit_add", -1));
		assertEquals(1000, back(ed));
		assertEquals("6|-1|0|", query("select name1||'|'||k2||'|'||sb2||'|'||name2 from grp where rowid = " + gid));
		assertEquals("D6", ((TextView) cell(R.id.view_chord_name, n).findViewById(R.id.tv_name)).getText().toString());
	}

	@Test
	public void namesAddedAndEditedUnderACapoStayUnderTheirKey() {
		// Under capo 2 the shown D is stored with k1 0, two below the 2 stored for D in
		// createAndEditChordName.
		Settings.capo = 2;
		cell(R.id.view_basekey, 3).performClick(); // D, as shown under capo 2
		idle();
		int n = ((ChordColumnView) act.findViewById(R.id.view_chord_name)).chords.size();
		cell(R.id.view_chord_name, n).performClick(); // the footer
		idle();
		pickPopupRow(R.id.menu_new);
		EditChordNameActivity ed = open(EditChordNameActivity.class);
		((EditText) ed.findViewById(R.id.et_name1)).setText("m7");
		ed.findViewById(R.id.cb_split).performClick();
		NumberPicker k2 = ed.findViewById(R.id.picker_k2);
		k2.setValue(10);
		shadowOf(k2).getOnValueChangeListener().onValueChange(k2, 0, 10); // G
		menu(ed, R.id.menu_done);
		assertEquals(1000, back(ed));
		// Clicking the key again reloads its names, so the new row appears in the list.
		cell(R.id.view_basekey, 3).performClick(); // D again lists it
		idle();
		ChordColumnView names = act.findViewById(R.id.view_chord_name);
		assertEquals(n + 1, names.chords.size());
		long gid = names.chords.get(n).rowId;
		assertEquals("0|m7|5", query("select k1||'|'||name1||'|'||k2 from grp where rowid = " + gid));
		assertEquals("Dm7/G", ((TextView) cell(R.id.view_chord_name, n).findViewById(R.id.tv_name)).getText().toString());
		// Edited under the capo, the bass shows as picked and both keys stay.
		cell(R.id.view_chord_name, n).performLongClick();
		idle();
		pickPopupRow(1);
		ed = open(EditChordNameActivity.class);
		// Reopened under the same capo, the picker shows the bass as it was picked, 10, and not
		// the stored 5.
		assertEquals(10, ((NumberPicker) ed.findViewById(R.id.picker_k2)).getValue());
		((EditText) ed.findViewById(R.id.et_name1)).setText("m9");
		menu(ed, R.id.menu_done);
		assertEquals(1000, back(ed));
		assertEquals("0|m9|5", query("select k1||'|'||name1||'|'||k2 from grp where rowid = " + gid));
	}

	@Test
	public void developerSwitch() {
		String grps = query("select count(*) from grp");
		// The first pass answers yes while the flag is off and turns it on; the second pass sees
		// it on, answers no and turns it off again.
		boolean[] answers = {true, false};
		for (boolean yes : answers) {
			// Opens the name editor without the list popup: key 0, no group.
			new OpenChordNameEditor(act, 0, -1L).proceed();
			EditChordNameActivity ed = open(EditChordNameActivity.class);
			((EditText) ed.findViewById(R.id.et_name1)).setText("96");
			((EditText) ed.findViewById(R.id.et_name2)).setText("47");
			menu(ed, R.id.menu_done);
			// The names 96 and 47 bring up a dialog that toggles the developer flag instead of
			// saving, and its title is the state the flag is switched to.
			assertEquals(yes ? "NOT Developer" : "Developer", text(androidx.appcompat.R.id.alertTitle));
			dialog().getButton(yes ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE).performClick();
			idle();
			// The default is !yes, so the check fails if the key was never written.
			assertEquals(yes, Settings.prefs.getBoolean("developer", !yes));
			assertFalse(ed.isFinishing());
		}
		// The grp count is unchanged, so neither pass saved a name.
		assertEquals(grps, query("select count(*) from grp"));
	}

	@Test
	public void createAndEditPattern() throws Exception {
		// Premium and compose mode must be on before the pattern list is counted and clicked.
		Settings.setPremium(true);
		act.setComposeMode(true);
		idle();
		int n = count(R.id.view_pattern_list);
		cell(R.id.view_pattern_list, n - 1).performClick();
		idle();
		pickPopupRow(R.id.menu_new);
		EditPatternActivity ed = open(EditPatternActivity.class);
		assertEquals(64, ed.maxNotes);
		int[] taps = {R.id.bt_s1, R.id.bt_ns4, R.id.bt_d1, R.id.bt_ns8, R.id.bt_tie, R.id.bt_ns16};
		for (int id : taps) ed.findViewById(id).performClick();
		// string 6 for a quarter, a dotted eighth on every string, a tied 16th
		assertEquals(java.util.Arrays.asList(16 << 8 | 1, 12 << 8 | 63, 4 << 8), ed.pattern.patterns);
		// 64 less the 16 + 12 + 4 used leaves 32.
		assertEquals(ChordCodec.format(32), ((TextView) ed.findViewById(R.id.tv_rest)).getText().toString());
		// Deleting the tied 16th leaves two notes and a rest of 64 - 28 = 36.
		ed.findViewById(R.id.bt_del).performClick();
		ed.findViewById(R.id.bt_left).performClick();
		assertEquals(1, ed.tabView.cursor);
		ed.findViewById(R.id.bt_right).performClick();
		assertEquals(2, ed.tabView.cursor);
		// A whole note does not fit the 36 that are left, so a toast is shown and the pattern is
		// unchanged.
		ed.findViewById(R.id.bt_ns1).performClick();
		assertEquals(ctx.getString(R.string.exceeded_max), ShadowToast.getTextOfLatestToast());
		assertEquals(2, ed.pattern.patterns.size());
		assertEquals(ChordCodec.format(36), ((TextView) ed.findViewById(R.id.tv_rest)).getText().toString());

		// Gives every media source a 1000 ms duration so the shadow player can prepare and play
		// the temporary file.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		ImageView play = ed.findViewById(R.id.iv_play);
		play.performClick();
		byte[] mid = Files.readAllBytes(new File(ctx.getFilesDir(), "temp.mid").toPath());
		// The temporary file starts with the MThd header of a standard MIDI file.
		assertEquals("MThd", new String(mid, 0, 4));
		assertEquals(R.drawable.ic_stop_black_24dp, shadowOf(play.getDrawable()).getCreatedFromResId());
		// The second click stops playback and brings back the play icon.
		play.performClick();
		assertEquals(R.drawable.ic_play_arrow_black_24dp, shadowOf(play.getDrawable()).getCreatedFromResId());

		ed.findViewById(R.id.bt_done).performClick();
		long rowId = shadowOf(ed).getResultIntent().getLongExtra("ROWID", -1);
		// 28 units fit the 56 length besides its own 64 (bits 256 and 2).
		assertEquals("1|28|63|258|4097,3135", query("select type||'|'||delta||'|'||mask||'|'||dmask||'|'||patterns"
				+ " from pattern where rowid = " + rowId));
		assertEquals(1004, back(ed));
		assertEquals(n + 1, count(R.id.view_pattern_list));
		PatternListView pl = act.findViewById(R.id.view_pattern_list);
		// The saved pattern sits at n - 1, ahead of the footer row that was clicked.
		PatternData saved = (PatternData) PatternListView.adapterOf(pl).patterns.get(n - 1);
		assertEquals(rowId, saved.rowId);

		// Edit it: long-press, Edit; delete its last note.
		cell(R.id.view_pattern_list, n - 1).performLongClick();
		idle();
		pickPopupRow(R.id.menu_edit);
		ed = open(EditPatternActivity.class);
		assertEquals(2, ed.pattern.patterns.size());
		ed.findViewById(R.id.bt_del).performClick();
		ed.findViewById(R.id.bt_done).performClick();
		assertEquals(1004, back(ed));
		// After the last note is deleted, only 4097 is left and delta falls to its length, 16.
		assertEquals("16|4097", query("select delta||'|'||patterns from pattern where rowid = " + rowId));
	}

	@Test
	public void patternEditorShowsTheCurrentBarWithItsCapo() {
		act.setComposeMode(true);
		idle();
		// The capo is set before the fingering is tapped, so the bar added in compose mode carries
		// capo 2.
		Settings.capo = 2;
		openList();
		cell(R.id.view_chord_list, 0).performClick(); // adds a bar with capo 2
		idle();
		// With a null argument the editor opens on the current bar, and its chord view shows that
		// bar's capo.
		act.openPatternEditor(null);
		EditPatternActivity ed = open(EditPatternActivity.class);
		assertEquals(View.VISIBLE, ed.findViewById(R.id.chord_view_layout).getVisibility());
		assertEquals(2, ((com.midador.views.GView) ed.findViewById(R.id.chord_view)).capo);
	}

	@Test
	public void findChordNames() {
		act.findViewById(R.id.iv_menu).performClick();
		idle();
		pickPopupRow(R.id.menu_find);
		FindActivity f = open(FindActivity.class);
		f.fretBoard.setFretArray(new int[]{-1, -1, -1, -1, -1, -1});
		menu(f, R.id.menu_find);
		assertEquals(ctx.getString(R.string.no_input), text(android.R.id.message));
		// The first fingering of C (group 1)
		String[] notes = query("select notes from chord where gid = 1 order by rowid limit 1").split(",");
		int[] frets = new int[6];
		for (int i = 0; i < 6; i++) {
			int note = Integer.parseInt(notes[i]);
			// Converts the stored notes back to frets: -1 stays muted, and any other note has
			// openStrings[i] taken away.
			frets[i] = note < 0 ? -1 : note - ChordCodec.openStrings[i];
		}
		f.fretBoard.setFretArray(frets);
		menu(f, R.id.menu_find);
		String found = text(android.R.id.message);
		// Padding the list with ", " in front and "," at the end matches C only as a whole entry,
		// not a name that starts with C.
		assertTrue(found, (", " + found + ",").contains(", C,"));
		assertEquals(ctx.getString(R.string.result_x, found.split(", ").length), text(androidx.appcompat.R.id.alertTitle));
		// A single fret 11 on index 5 matches no name, so the title changes to the no-count form
		// and the editor stays open.
		f.fretBoard.setFretArray(new int[]{-1, -1, -1, -1, -1, 11});
		menu(f, R.id.menu_find);
		assertEquals(ctx.getString(R.string.result), text(androidx.appcompat.R.id.alertTitle));
		assertEquals(ctx.getString(R.string.no_chord_found), text(android.R.id.message));
		assertFalse(f.isFinishing());
	}
}
