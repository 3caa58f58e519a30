/*
 * End-to-end Robolectric tests of MainActivity in compose mode. setUp installs the databases, sets
 * premium, launches the activity, picks compose from the menu and keeps the ComposeFragment found
 * under tag "2". Helpers add bars by chord database row, tap grid rows, press toolbar buttons and
 * popup rows, read icon resources and answer started activities; work done on worker threads, such
 * as playback, save, open, preview and export, is awaited by waitFor, which alternates main-looper
 * idles with short sleeps. The nested Media provider takes the media authority in the MIDI export
 * test.
 */
package com.midador.chorditor;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static com.midador.chorditor.TestState.dialog;
import static com.midador.chorditor.TestState.findList;
import static com.midador.chorditor.TestState.idle;
import static com.midador.chorditor.TestState.message;
import static com.midador.chorditor.TestState.ok;
import static com.midador.chorditor.TestState.pickPopupRow;

import android.Manifest;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.chord.view.ChordEditView;
import app.chord.view.PatternListView;
import app.data.ChordDbHelper;
import app.data.ChordGroup;
import app.data.NoraeDbHelper;
import app.music.ChordCodec;
import app.player.PatternData;
import app.player.Settings;
import app.ui.ChordData;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Locale;
import java.util.function.BooleanSupplier;
import java.util.zip.CRC32;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/** The main screen in compose mode (issue 6, jobs 1-9), driven through its toolbar, menus and results. */
@RunWith(RobolectricTestRunner.class)
public class ComposeTest {

	private Context ctx;
	private MainActivity act;
	private ComposeFragment cf;

	@Before
	public void setUp() throws Exception {
		ctx = TestState.installDatabases();
		Settings.getInstance(ctx);
		Settings.setPremium(true); // the ad gate runs every action at once
		act = Robolectric.buildActivity(MainActivity.class).setup().get();
		menu(R.id.iv_menu, R.id.menu_compose);
		// The tests read this fragment's bars, flags and views directly.
		cf = (ComposeFragment) act.getSupportFragmentManager().findFragmentByTag("2");
	}

	// ---- helpers ----

	/** Idles the main looper until cond holds, while worker threads run. */
	private static void waitFor(BooleanSupplier cond) throws InterruptedException {
		// 300 rounds with 20 ms sleeps give worker threads about six seconds before the test
		// fails; each idle lets their posted results land first.
		for (int i = 0; i < 300; i++) {
			idle();
			if (cond.getAsBoolean()) return;
			Thread.sleep(20);
		}
		fail("timed out");
	}

	/** The fingering tap of the chord list: the chord row of key k1 named name1 becomes a bar. */
	private long chord(int k1, String name1) {
		// The first chord row of that key and group name; its rowid is what setChord takes, the
		// same call a fingering tap makes.
		Cursor c = ChordDbHelper.chordDao.query("chord left join grp on chord.gid = grp.rowid",
				new String[]{"chord.rowid as rowid"}, "k1 = ? and name1 = ?", new String[]{"" + k1, name1}, null);
		assertTrue(c.moveToFirst());
		long id = c.getLong(0);
		c.close();
		act.setChord(id, name1, false);
		idle();
		return id;
	}

	private ChordData bar(int i) {
		return cf.chordList.getBar(i);
	}

	private static View row(RecyclerView rv, int pos) {
		// Measured and laid out on every call so view holders exist for visible positions; an
		// unbound position gives a null holder.
		rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
		rv.layout(0, 0, 1080, 1920);
		return rv.findViewHolderForAdapterPosition(pos).itemView;
	}

	private void tapBar(int pos, boolean longPress) {
		View v = row(cf.recyclerView, pos);
		if (longPress) v.performLongClick(); else v.performClick();
		idle();
	}

	private void click(int id) {
		act.findViewById(id).performClick();
		idle();
	}

	/** Opens the popup of the toolbar button and picks the row whose id is itemId. */
	private void menu(int button, long itemId) {
		click(button);
		pickPopupRow(itemId);
	}

	private int icon(int id) {
		// Shadows record which resource a drawable came from, which identifies the icon now shown.
		return shadowOf(((ImageView) act.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	/** The activity the app launched last, answered with a RESULT_OK carrying data. */
	private Intent answer(Class<?> screen, Intent data) {
		ShadowActivity sa = shadowOf(act);
		// Takes the oldest pending request, checks it went to screen, then delivers RESULT_OK with
		// data.
		Intent started = sa.getNextStartedActivityForResult().intent;
		assertEquals(screen.getName(), started.getComponent().getClassName());
		sa.receiveResult(started, android.app.Activity.RESULT_OK, data);
		idle();
		return started;
	}

	// ---- jobs ----

	@Test
	public void composeModeOffAndOnKeepsTheSong() {
		assertEquals(View.VISIBLE, act.findViewById(R.id.layout_toolbar_compose).getVisibility());
		chord(0, "Major");
		// Choosing fretboard A leaves compose: the fragment is hidden, not removed, so
		// setComposeMode(true) brings back the same one with its bar.
		menu(R.id.iv_menu0, R.id.menu_fretboard_a);
		assertFalse(act.composeMode);
		assertTrue(cf.isHidden());
		assertNotNull(act.getSupportFragmentManager().findFragmentByTag("0"));
		act.setComposeMode(true);
		idle();
		assertSame(cf, act.getSupportFragmentManager().findFragmentByTag("2"));
		assertEquals(1, cf.chordList.getBarCount());
	}

	@Test
	public void fingeringAddsBarAfterCurrentUpTo512() {
		chord(0, "Major");
		chord(7, "Major");
		// Bar 0 becomes current, so the next chord lands at index 1, between C and G.
		tapBar(0, false);
		chord(9, "m");
		assertEquals(3, cf.chordList.getBarCount());
		ChordData b = bar(1);
		assertEquals(9, b.chord.key1);
		assertEquals(1, cf.chordList.lastBarIndex);
		assertEquals(act.delta, b.mode);
		// A new bar takes the current length act.delta and that length's default pattern for the
		// mask ChordCodec.toMask derives from its notes.
		assertEquals(PatternData.defaultFor(act.delta, ChordCodec.toMask(b.upperNotes)).patterns, b.extraNotes);
		assertTrue(cf.dirty);
		while (cf.chordList.getBarCount() < 512) cf.chordList.bars.add(b.copy());
		// Copies went straight into the list up to 512, so this chord is refused with
		// exceeded_max.
		chord(0, "Major");
		assertEquals(512, cf.chordList.getBarCount());
		assertEquals(act.getString(R.string.exceeded_max), message());
	}

	@Test
	public void tapSelectsLongPressEditsDoneKeepsBackDrops() {
		chord(0, "Major");
		chord(7, "Major");
		tapBar(0, false);
		assertEquals(0, cf.chordList.lastBarIndex);
		// A long press opens the bar editor and turns the storage button into Done.
		tapBar(1, true);
		ChordEditView ev = cf.getView().findViewById(R.id.edit_cu_view);
		assertNotNull(ev);
		assertEquals(R.drawable.ic_done_black_24dp, icon(R.id.iv_storage));
		ev.getEditCu().name = "la";
		click(R.id.iv_storage); // Done
		assertFalse(cf.isEditing());
		assertEquals("la", bar(1).name);
		tapBar(1, true);
		((ChordEditView) cf.getView().findViewById(R.id.edit_cu_view)).getEditCu().name = "xx";
		// Back drops the edited copy, so xx never reaches the bar and the storage icon returns.
		click(R.id.iv_edit); // Back
		assertFalse(cf.isEditing());
		assertEquals("la", bar(1).name);
		assertEquals(R.drawable.ic_sd_storage_black_24dp, icon(R.id.iv_storage));
	}

	@Test
	public void lengthReloadsPatternsAndTapAppliesOne() {
		chord(0, "Major");
		click(R.id.tv_delta_option);
		ListView list = findList(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView());
		// Ten lengths; picking item 2 sets act.delta to modeValues[2], relabels the button and
		// reloads the pattern list for that length.
		assertEquals(10, list.getAdapter().getCount());
		list.performItemClick(null, 2, 2);
		idle();
		int len = ChordCodec.modeValues[2];
		assertEquals(len, act.delta);
		assertEquals(ChordCodec.modeLabels[2], ((TextView) act.findViewById(R.id.tv_delta_option)).getText().toString());
		PatternListView pv = act.findViewById(R.id.view_pattern_list);
		int mask = ChordCodec.toMask(bar(0).upperNotes);
		assertEquals(len, pv.delta);
		PatternData second = PatternData.listFor(len, mask).get(1);
		// Picks pattern 1 for the current bar; the bar tint it triggers is gone within 200 ms.
		PatternListView.adapterOf(pv).onValueChanged(1, 0, false); // a pattern cell's click
		assertEquals(len, bar(0).mode);
		assertEquals(second.patterns, bar(0).extraNotes);
		assertTrue(cf.tintEnabled);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertFalse(cf.tintEnabled);
		// with the bar editor open, the pattern goes to the edited copy only
		tapBar(0, true);
		// bar(0) keeps the second pattern until Done copies the edited bar back.
		PatternListView.adapterOf(pv).onValueChanged(0, 0, false);
		assertEquals(second.patterns, bar(0).extraNotes);
		click(R.id.iv_storage);
		assertEquals(PatternData.listFor(len, mask).get(0).patterns, bar(0).extraNotes);
	}

	@Test
	public void playWritesTempMidHighlightsAndStopRestores() throws Exception {
		// Every prepared MediaPlayer reports 4000 ms, the length of two 2 s bars.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(4000, 0));
		chord(0, "Major");
		chord(7, "Major");
		click(R.id.iv_play);
		// Playback becomes active only after work done off the main thread, so the test waits for
		// it.
		waitFor(() -> act.player.active);
		idle();
		byte[] mid = Files.readAllBytes(new File(act.getFilesDir(), "temp.mid").toPath());
		assertEquals("MThd", new String(mid, 0, 4));
		assertFalse(act.findViewById(R.id.iv_play).isEnabled());
		// While playing, play is disabled and the settings button doubles as Stop.
		assertEquals(R.drawable.ic_stop_black_24dp, icon(R.id.iv_menu0));
		assertEquals(0, cf.selectedIndex); // the first bar is highlighted
		click(R.id.iv_menu0); // Stop
		assertFalse(act.player.active);
		assertEquals(-1, cf.selectedIndex);
		assertTrue(act.findViewById(R.id.iv_play).isEnabled());
		assertEquals(R.drawable.ic_settings_black_24dp, icon(R.id.iv_menu0));
		tapBar(0, false); // the grid takes clicks again
		assertEquals(0, cf.chordList.lastBarIndex);
		// A long press plays in a loop and shows the repeat icon.
		act.findViewById(R.id.iv_play).performLongClick(); // loop
		waitFor(() -> act.player.active);
		assertTrue(act.player.looping);
		assertEquals(R.drawable.ic_repeat_black_24dp, icon(R.id.iv_play));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
		assertEquals(1, cf.selectedIndex); // two bars of 2 s each at 120 bpm
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
		// 2500 + 2000 = 4500 ms is past the 4000 ms end, so the loop is half a second into bar 0
		// again.
		assertEquals(0, cf.selectedIndex); // the second pass highlights from the start again
		click(R.id.iv_menu0);
		assertEquals(R.drawable.ic_play_arrow_black_24dp, icon(R.id.iv_play));
	}

	@Test
	public void stopThenPlayASelectionAtOnceKeepsTheHighlightInIt() throws Exception {
		// Four bars, 8000 ms: at 4500 ms playback is in bar 2, which spans 4 to 6 s.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(8000, 0));
		chord(2, "Major");
		chord(7, "Major");
		chord(4, "m");
		chord(9, "7");
		click(R.id.iv_play);
		waitFor(() -> act.player.active);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4500));
		assertEquals(2, cf.selectedIndex);
		click(R.id.iv_menu0); // Stop
		menu(R.id.iv_edit, R.id.menu_select);
		tapBar(0, false);
		tapBar(1, false);
		click(R.id.iv_play);
		waitFor(() -> act.player.active);
		// Four seconds in 100 ms steps over the two selected bars; a highlight left from the
		// stopped run must never show index 2.
		for (int i = 0; i < 40; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			assertTrue(cf.selectedIndex < 2);
		}
	}

	@Test
	public void editMenuSelectCopyPasteTransposeDeletePresets() throws Exception {
		chord(0, "Major");
		chord(7, "Major");
		menu(R.id.iv_edit, R.id.menu_select);
		assertEquals(R.drawable.ic_check_box_black_24dp, icon(R.id.iv_edit));
		tapBar(0, false);
		tapBar(1, false);
		menu(R.id.iv_edit, R.id.menu_copy);
		// Copy ends select mode; paste appends the two copied bars, so bar 3 is the G.
		assertNull(cf.selectedItems);
		menu(R.id.iv_edit, R.id.menu_paste);
		assertEquals(4, cf.chordList.getBarCount());
		assertEquals(7, bar(3).chord.key1);
		// transpose the second bar (G) up three semitones, Sharp (the default): A#; then by 0, Flat: Bb
		menu(R.id.iv_edit, R.id.menu_select);
		tapBar(1, false);
		// With the picker at 14 the G (7) goes up 3 to 10, spelled A#; the second transpose leaves
		// the picker at its default.
		menu(R.id.iv_edit, R.id.menu_transpose);
		((NumberPicker) dialog().findViewById(R.id.picker)).setValue(14);
		ok();
		assertEquals(10, bar(1).chord.key1);
		assertTrue(ChordGroup.formatName(bar(1).chord, -1, 0).startsWith("A#"));
		menu(R.id.iv_edit, R.id.menu_transpose);
		((android.widget.RadioButton) dialog().findViewById(R.id.rb_flat)).setChecked(true);
		ok();
		assertTrue(ChordGroup.formatName(bar(1).chord, -1, 0).startsWith("Bb"));
		assertEquals(0, bar(0).chord.key1);
		// a chord the database lacks: nothing changes and the dialog names it
		menu(R.id.iv_edit, R.id.menu_unselect);
		ChordGroup none = new ChordGroup();
		none.key2 = -1;
		none.primaryName = "nope";
		none.secondaryName = "";
		// A group no chord row matches; the later check expects its key1 to stay 0.
		bar(2).chord = none;
		menu(R.id.iv_edit, R.id.menu_select);
		tapBar(2, false);
		menu(R.id.iv_edit, R.id.menu_transpose);
		ok();
		assertEquals(0, bar(2).chord.key1);
		assertTrue(message().contains("nope"));
		// Deleting the selected bar 2 leaves C, Bb, G: the pasted G moves to index 2.
		menu(R.id.iv_edit, R.id.menu_delete);
		assertEquals(3, cf.chordList.getBarCount());
		assertEquals(10, bar(1).chord.key1);
		assertEquals(7, bar(2).chord.key1);
		// Presets: ChordPrgsActivity's result appends the preset's bars
		menu(R.id.iv_edit, R.id.menu_presets);
		SQLiteDatabase prg = SQLiteDatabase.openDatabase(ctx.getDatabasePath("prg.db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
		Cursor c = prg.rawQuery("select cp from prg limit 1", null);
		assertTrue(c.moveToFirst());
		String preset = c.getString(0);
		c.close();
		// The preset is the cp text of a row in prg.db, passed back as the ChordPrgsActivity
		// result.
		answer(ChordPrgsActivity.class, new Intent().putExtra("from", 1005).putExtra("preset", preset));
		assertTrue(cf.chordList.getBarCount() > 3);
		// a preset that does not decode shows wrong_format and adds nothing
		int n = cf.chordList.getBarCount();
		menu(R.id.iv_edit, R.id.menu_presets);
		answer(ChordPrgsActivity.class, new Intent().putExtra("from", 1005).putExtra("preset", "AAAA"));
		assertEquals(n, cf.chordList.getBarCount());
		assertEquals(act.getString(R.string.wrong_format), message());
	}

	@Test
	public void songMenuOptionsFretboardVolumeScore() throws Exception {
		chord(0, "Major");
		chord(7, "Major");
		menu(R.id.iv_menu0, R.id.menu_song_setting);
		// answer returns the intent the app sent, which carried the current bpm 120; the reply
		// sets the title, tempo 30 from instrument, 3/4 and selected 90 on every bar.
		Intent sent = answer(SongInfoActivity.class, new Intent().putExtra("from", 1008).putExtra("title", "Tune")
				.putExtra("instrument", 30).putExtra("bpm", 90).putExtra("timesig", "3/4"));
		assertEquals(120, sent.getIntExtra("bpm", 0));
		assertEquals("Tune", cf.chordList.title);
		assertEquals(30, cf.chordList.tempo);
		for (ChordData b : cf.chordList.bars) {
			assertEquals(90, b.selected);
			assertEquals(3, b.tuning.beats);
		}
		chord(9, "m"); // new bars follow the new template
		assertEquals(90, bar(2).selected);
		menu(R.id.iv_menu0, R.id.menu_fretboard_b);
		assertEquals(View.VISIBLE, act.findViewById(R.id.layout_fretboard_b).getVisibility());
		menu(R.id.iv_menu0, R.id.menu_volume_a);
		((SeekBar) dialog().findViewById(R.id.seekBar)).setProgress(49);
		// Progress 49 gives fretMask 50: the stored value is one above the seek bar's.
		ok();
		assertEquals(50, act.fretMask);
		menu(R.id.iv_menu0, R.id.menu_preview);
		// The preview is prepared off the main thread; once SheetActivity is launched, temp.txt
		// starts with SF.
		waitFor(() -> shadowOf(act).peekNextStartedActivityForResult() != null);
		answer(SheetActivity.class, new Intent());
		byte[] txt = Files.readAllBytes(new File(act.getFilesDir(), "temp.txt").toPath());
		assertEquals("SF", new String(txt, 0, 2));
	}

	@Test
	public void fileMenuSaveNewOpenExport() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		chord(0, "Major");
		chord(7, "Major");
		menu(R.id.iv_storage, R.id.menu_save);
		((EditText) dialog().findViewById(R.id.et_edit)).setText("My song");
		ok();
		// Saving runs off the main thread; dirty clears when it ends, and savedTime then holds the
		// row id.
		waitFor(() -> !cf.dirty);
		long rowid = cf.chordList.savedTime;
		assertTrue(rowid > -1);
		assertEquals("My song", ((TextView) dialog().findViewById(R.id.tv_file)).getText().toString());
		// overwrite with an empty title field keeps the title
		chord(9, "m");
		menu(R.id.iv_storage, R.id.menu_save);
		Dialog d = dialog();
		((EditText) d.findViewById(R.id.et_edit)).setText("");
		// An empty title with overwrite keeps both the title and the row: savedTime is unchanged
		// and norae holds one row.
		d.findViewById(R.id.rb_overwrite).performClick();
		ok();
		waitFor(() -> !cf.dirty);
		assertEquals(rowid, cf.chordList.savedTime);
		NoraeDbHelper.getInstance(ctx);
		Cursor c = NoraeDbHelper.noraeDao.query("norae", new String[]{"title"}, null, null, null);
		assertEquals(1, c.getCount());
		c.moveToFirst();
		assertEquals("My song", c.getString(0));
		c.close();
		// New asks first when there are unsaved changes
		chord(0, "Major");
		menu(R.id.iv_storage, R.id.menu_new);
		// Unsaved bars make New ask first; OK clears the song to zero bars.
		ok();
		assertEquals(0, cf.chordList.getBarCount());
		// Open: NoraeActivity's choice is loaded
		menu(R.id.iv_storage, R.id.menu_open);
		answer(NoraeActivity.class, new Intent().putExtra("from", 1010).putExtra("rowid", rowid));
		// Opening loads on a worker thread, so the test waits for the three saved bars.
		waitFor(() -> cf.chordList.getBarCount() == 3);
		assertEquals("My song", cf.chordList.title);
		assertEquals(9, bar(2).chord.key1);
		// a saved song that does not decode: a toast on the UI thread
		ContentValues bad = new ContentValues();
		bad.put("title", "bad");
		bad.put("data", "AAAA");
		NoraeDbHelper.getInstance(ctx);
		long badId = NoraeDbHelper.noraeDao.db.insert("norae", null, bad);
		menu(R.id.iv_storage, R.id.menu_open);
		answer(NoraeActivity.class, new Intent().putExtra("from", 1010).putExtra("rowid", badId));
		// The failed decode reports by toast and leaves the current three bars.
		waitFor(() -> "Failed decoding song".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(3, cf.chordList.getBarCount());
		// Export to MIDI: when the media store refuses the file the error shows, else it is written
		Robolectric.setupContentProvider(Media.class, "media");
		// With full set, Media.insert returns null and the export shows cannot_save.
		Media.full = true;
		Dialog prev = dialog();
		menu(R.id.iv_storage, R.id.menu_export_to_midi);
		// Each export opens a new dialog; waiting for it to replace the previous one marks the
		// end.
		waitFor(() -> dialog() != prev);
		assertEquals(act.getString(R.string.cannot_save), message());
		Dialog failed = dialog();
		Media.full = false;
		menu(R.id.iv_storage, R.id.menu_export_to_midi);
		waitFor(() -> dialog() != failed);
		String name = ((TextView) dialog().findViewById(R.id.tv_file)).getText().toString();
		assertTrue(name.matches("\\d+\\.mid"));
		// Media.openFile put the bytes in the cache folder under the display name.
		byte[] mid = Files.readAllBytes(new File(ctx.getCacheDir(), name).toPath());
		assertEquals("MThd", new String(mid, 0, 4));
	}

	/** A media store that keeps inserted files in the cache folder, or refuses them when full. */
	public static final class Media extends ContentProvider {
		static boolean full;
		@Override public boolean onCreate() { return true; }
		@Override public Uri insert(Uri uri, ContentValues values) {
			// The display name becomes the Uri's last segment, which openFile uses as the file
			// name.
			return full ? null : Uri.withAppendedPath(uri, values.getAsString("_display_name"));
		}
		@Override public ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
			return ParcelFileDescriptor.open(new File(getContext().getCacheDir(), uri.getLastPathSegment()),
					ParcelFileDescriptor.MODE_CREATE | ParcelFileDescriptor.MODE_WRITE_ONLY);
		}
		/**
		 * The other provider calls do nothing.
		 */
		@Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
		@Override public String getType(Uri uri) { return null; }
		@Override public int delete(Uri uri, String s, String[] a) { return 0; }
		@Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
	}

	@Test
	public void permissionThenMigrationBeforeFileMenu() throws Exception {
		// an old song file in Chorditor/song, in the "SF" + CRC + length format
		chord(0, "Major");
		// The migrated row's title joins this title and the file name: Old(a.txt).
		byte[] data = cf.chordList.serialize(1234L, "Old", null);
		CRC32 crc = new CRC32();
		crc.update(data);
		File dir = new File(Environment.getExternalStorageDirectory(), "Chorditor/song");
		dir.mkdirs();
		File old = new File(dir, "a.txt");
		try (FileOutputStream out = new FileOutputStream(old)) {
			out.write(("SF" + String.format("%016x", crc.getValue()) + String.format(Locale.US, "%08d", data.length)).getBytes());
			out.write(data);
		}
		// A file with the header letters but no number after them is skipped, and the rest goes on.
		File bad = new File(dir, "b.txt");
		try (FileOutputStream out = new FileOutputStream(bad)) {
			out.write("SFnot a number at all".getBytes());
		}
		// Status 1 makes the next file menu request run the migration, after which it is 2.
		Settings.prefs.edit().putInt("migration_status", 1).apply();
		click(R.id.iv_storage);
		// The first storage tap asks for READ_EXTERNAL_STORAGE instead of opening the menu.
		ShadowActivity.PermissionsRequest req = shadowOf(act).getLastRequestedPermission();
		assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, req.requestedPermissions[0]);
		PopupWindow before = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(req.requestedPermissions);
		// The grant is delivered by calling the result callback directly.
		act.onRequestPermissionsResult(req.requestCode, req.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
		idle();
		assertTrue(act.progressDialog.isShowing()); // please wait, while the files move
		// The wait dialog shows while files move and is set to null when done.
		waitFor(() -> act.progressDialog == null);
		assertEquals(2, Settings.prefs.getInt("migration_status", -1));
		assertFalse(old.exists());
		// The unreadable file is left in place while a.txt is moved into the database.
		assertTrue(bad.exists());
		NoraeDbHelper.getInstance(ctx);
		Cursor c = NoraeDbHelper.noraeDao.query("norae", new String[]{"title"}, null, null, null);
		assertTrue(c.moveToFirst());
		assertEquals("Old(a.txt)", c.getString(0));
		c.close();
		PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertNotSame(before, menu);
		// After migration the file menu opens as a new popup of four rows.
		assertEquals(4, findList(menu.getContentView()).getAdapter().getCount()); // the file menu
	}
}
