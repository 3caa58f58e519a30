/*
 * Drives the main screen in chord mode under Robolectric, with each test building the activity
 * only after its preferences and database rows are in place. The helpers chain together: cell lays
 * out a list view until the wanted item has a view holder, tap and click perform a click and then
 * drain the main looper, and openList uses both to walk from key to name to fingerings. count and
 * notes read the chord database directly, so what the screen shows can be checked against stored
 * rows. Shared state lives in static singletons such as Settings and ChordDbHelper.chordDao, which
 * the tests read and change in place.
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

import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.recyclerview.widget.RecyclerView;

import app.chord.view.ChordColumnView;
import app.chord.view.ChordListView;
import app.chord.view.ColumnBaseView;
import app.data.ChordDbHelper;
import app.player.Settings;
import app.ui.ChordViewFragment;
import app.ui.ResultDispatcher;
import app.ui.ReviewHelper;

import com.google.android.play.core.review.testing.FakeReviewManager;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The main screen in chord mode (issue 5, jobs 1-9), started as the splash screen leaves it. */
@RunWith(RobolectricTestRunner.class)
public class MainChordTest {

	/**
	 * Context returned by TestState.installDatabases, used for string resources and preferences.
	 */
	private Context ctx;
	/**
	 * Set by start; tests that never call start must not touch it.
	 */
	private MainActivity act;

	@Before
	public void setUp() throws Exception {
		ctx = TestState.installDatabases();
		// Settings.getInstance runs before Settings.prefs is used on the next line, because the
		// preferences are reached through that static field.
		Settings.getInstance(ctx);
		long now = System.currentTimeMillis();
		// The splash stores reviewts on the first run and iadts when it showed (or skipped) its ad.
		Settings.prefs.edit().putLong("reviewts", now).putLong("iadts", now).commit();
	}

	private void start() {
		// setup runs create, start and resume; idle then runs whatever those steps posted to the
		// main looper.
		act = Robolectric.buildActivity(MainActivity.class).setup().get();
		idle();
	}

	// ---- helpers ----

	private ChordViewFragment top() {
		// The chord view fragment is registered under the tag "0".
		return (ChordViewFragment) act.getSupportFragmentManager().findFragmentByTag("0");
	}

	/** The item view at pos of a list view, after laying the list out. */
	private View cell(int listId, int pos) {
		// Items only get view holders once the view is measured and laid out, so this loop gives
		// up to three layout passes at 320 by 400 and stops early once the item at pos is bound.
		ColumnBaseView v = act.findViewById(listId);
		for (int i = 0; i < 3 && (v.recycler == null || v.recycler.findViewHolderForAdapterPosition(pos) == null); i++) {
			v.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
			v.layout(0, 0, 320, 400);
			idle();
		}
		RecyclerView.ViewHolder h = v.recycler.findViewHolderForAdapterPosition(pos);
		return h.itemView;
	}

	private void tap(int listId, int pos) {
		cell(listId, pos).performClick();
		idle();
	}

	private void click(int id) {
		act.findViewById(id).performClick();
		idle();
	}

	/**
	 * table and where are placed into the query text as given, so callers pass whole SQL fragments
	 * such as rowid = 2 and pri > 1000; the single row of count(*) is read and the cursor is
	 * closed.
	 */
	private static long count(String table, String where) {
		Cursor c = ChordDbHelper.chordDao.db.rawQuery("select count(*) from " + table + " where " + where, null);
		c.moveToFirst();
		long n = c.getLong(0);
		c.close();
		return n;
	}

	/**
	 * Tests compare this value with join(...) of the fragment's notes, so a stored value such as
	 * 0,4,7 matches only a list that prints as 0,4,7.
	 */
	private static String notes(long chordRowId) {
		Cursor c = ChordDbHelper.chordDao.db.rawQuery("select notes from chord where rowid = ?",
				new String[]{String.valueOf(chordRowId)});
		c.moveToFirst();
		String s = c.getString(0);
		c.close();
		return s;
	}

	/**
	 * Joins with commas and no spaces, e.g. [0, 4, 7] gives "0,4,7"; an empty list gives "".
	 */
	private static String join(java.util.List<Integer> list) {
		StringBuilder sb = new StringBuilder();
		for (Integer i : list) sb.append(sb.length() > 0 ? "," : "").append(i);
		return sb.toString();
	}

	/** Opens key 3 (D), then its name at namePos. */
	private ChordListView openList(int namePos) {
		// Position 3 in the key grid is D; tapping it replaces the grid with the name grid.
		tap(R.id.view_basekey, 3);
		tap(R.id.view_chord_name, namePos);
		ChordListView list = act.findViewById(R.id.view_chord_list);
		// Lays the fingering list out so that callers can reach its rows straight away.
		cell(R.id.view_chord_list, 0);
		return list;
	}

	// ---- jobs ----

	@Test
	public void opensOnCMajorWithTheKeyGrid() {
		start();
		ChordViewFragment cv = top();
		assertEquals("C", cv.chordName);
		// The fragment's notes have to match the stored chord row the activity points at.
		assertEquals(notes(act.rowId), join(cv.chordList.notes));
		assertEquals(0, act.baseKey);
		cell(R.id.view_basekey, 0);
		ColumnBaseView grid = act.findViewById(R.id.view_basekey);
		// The key grid adapter is expected to hold 17 items.
		assertEquals(17, grid.recycler.getAdapter().getItemCount());
		assertFalse(act.findViewById(R.id.iv_back).isEnabled());
	}

	@Test
	public void keyNameAndFingeringLoadTheChord() {
		// Both the stored preference and the static field are set, so capo 2 holds whichever one
		// the screen reads while it starts.
		Settings.prefs.edit().putInt("capo", 2).commit();
		Settings.capo = 2;
		start();
		tap(R.id.view_basekey, 3);
		ChordColumnView names = act.findViewById(R.id.view_chord_name);
		assertEquals(View.INVISIBLE, act.findViewById(R.id.view_basekey).getVisibility());
		// With capo 2 the D cell lists the C shapes (k1 = 0) under D names.
		cell(R.id.view_chord_name, 0);
		// The first three names of the D cell are chord rows 1, 2 and 3.
		assertEquals(Arrays.asList(1L, 2L, 3L), Arrays.asList(names.chords.get(0).rowId,
				names.chords.get(1).rowId, names.chords.get(2).rowId));
		assertEquals("Dm", ((TextView) cell(R.id.view_chord_name, 1).findViewById(R.id.tv_name)).getText());
		tap(R.id.view_chord_name, 1);
		// Picking Dm is expected to lift the pri of group 2 above 1000.
		assertEquals(1, count("grp", "rowid = 2 and pri > 1000"));
		// A name grid laid out before its chords are set shows just its footer.
		ChordColumnView fresh = new ChordColumnView(act);
		android.view.ViewGroup chordLayout = act.findViewById(R.id.layout_chord);
		chordLayout.addView(fresh);
		// Two layout passes with no chords set; the only child expected afterwards is the footer.
		for (int i = 0; i < 2; i++) {
			fresh.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
			fresh.layout(0, 0, 320, 400);
			idle();
		}
		assertEquals(1, fresh.recycler.getChildCount());
		chordLayout.removeView(fresh);
		ChordListView list = act.findViewById(R.id.view_chord_list);
		cell(R.id.view_chord_list, 0);
		// The list opened from Dm shows the fingerings of group 2.
		assertEquals(2, list.groupId);
		tap(R.id.view_chord_list, 1);
		ChordViewFragment cv = top();
		assertEquals("Dm", cv.chordName);
		assertEquals(notes(act.rowId), join(cv.chordList.notes));
		// The fingering tapped at position 1 is a chord row in group 2.
		assertEquals(1, count("chord", "rowid = " + act.rowId + " and gid = 2"));
	}

	@Test
	public void backStepsAndGroupButton() {
		start();
		openList(0);
		assertFalse(act.findViewById(R.id.iv_group).isEnabled());
		// Each back press undoes one step, first the fingering list and then the name grid.
		click(R.id.iv_back);
		assertNull(act.findViewById(R.id.view_chord_list));
		assertEquals(View.VISIBLE, act.findViewById(R.id.view_chord_name).getVisibility());
		click(R.id.iv_back);
		assertNull(act.findViewById(R.id.view_chord_name));
		assertEquals(View.VISIBLE, act.findViewById(R.id.view_basekey).getVisibility());
		assertFalse(act.findViewById(R.id.iv_back).isEnabled());
		// The shown chord is D (group 7): the group button opens its fingerings.
		click(R.id.iv_group);
		ChordListView list = act.findViewById(R.id.view_chord_list);
		assertEquals(7, list.groupId);
		click(R.id.iv_back);
		// Without its group it says so and stays disabled.
		ChordDbHelper.chordDao.db.delete("grp", "rowid = 7", null);
		click(R.id.iv_group);
		assertEquals(ctx.getString(R.string.cannot_find_x, "D"), message());
		assertFalse(act.findViewById(R.id.iv_group).isEnabled());
	}

	@Test
	public void rotateAndHandAreRemembered() {
		start();
		int ori = Settings.orientation;
		// The orientation toggles between 0 and 1 as 1 - ori, e.g. 0 becomes 1, and is stored
		// under board_orientation.
		click(R.id.iv_rotate);
		assertEquals(1 - ori, Settings.orientation);
		assertEquals(1 - ori, Settings.prefs.getInt("board_orientation", -1));
		assertEquals(Settings.orientation == 1, top().chordView.vertical);
		int hand = Settings.hand;
		click(R.id.iv_hand);
		assertEquals(1 - hand, Settings.prefs.getInt("use_hand", -1));
		assertEquals(Settings.hand == 0, top().chordView.rightHand);
		// The hand icon is mirrored with scaleX -1 when hand is 0, and drawn as is when hand is 1.
		assertEquals(Settings.hand == 0 ? -1f : 1f, act.findViewById(R.id.iv_hand).getScaleX(), 0f);
	}

	@Test
	public void chordMenuCapoFindInfoCompose() {
		start();
		click(R.id.iv_menu);
		pickPopupRow(R.id.menu_capo);
		NumberPicker picker = dialog().findViewById(R.id.picker);
		// Capo 3 moves the default C shape up three semitones, C to C# to D to Eb, so the shown
		// name becomes Eb.
		picker.setValue(3);
		ok();
		assertEquals(3, Settings.prefs.getInt("capo", 0));
		// The default C shape now sounds as Eb.
		assertEquals("Eb", top().chordName);
		click(R.id.iv_menu);
		pickPopupRow(R.id.menu_find);
		// Find and info are each started for a result; getNext takes each request off the queue in
		// turn.
		assertEquals(FindActivity.class.getName(),
				shadowOf(act).getNextStartedActivityForResult().intent.getComponent().getClassName());
		click(R.id.iv_menu);
		pickPopupRow(R.id.menu_info);
		assertEquals(AppInfoActivity.class.getName(),
				shadowOf(act).getNextStartedActivityForResult().intent.getComponent().getClassName());
		click(R.id.iv_menu);
		pickPopupRow(R.id.menu_compose);
		assertTrue(act.composeMode);
		assertEquals(View.VISIBLE, act.findViewById(R.id.layout_toolbar_compose).getVisibility());
	}

	@Test
	public void longPressDeletesAndColumnsAreRemembered() {
		start();
		// Name position 1 under D is Dm, the user-made group 8.
		ChordListView list = openList(1); // Dm, group 8
		long first = act.rowId;
		cell(R.id.view_chord_list, 0).performLongClick();
		pickPopupRow(R.id.menu_delete);
		ok();
		assertEquals(0, count("chord", "rowid = " + first));
		// After the delete the activity points at another fingering.
		assertNotEquals(first, act.rowId);
		// The footer's Column dialog: the last choice is one more than the fitted count.
		int fitted = list.columnCount;
		// The last adapter item is the footer, whose click opens the menu holding the Column
		// entry.
		cell(R.id.view_chord_list, list.recycler.getAdapter().getItemCount() - 1).performClick();
		idle();
		pickPopupRow(R.id.menu_column);
		// Picks the third choice in the column dialog, which the test expects to be fitted + 1,
		// e.g. 4 when 3 columns fit.
		dialog().getListView().performItemClick(null, 2, 2);
		ok();
		assertEquals(fitted + 1, list.columnCount);
		assertTrue(Settings.prefs.getString("col_cl", "").contains(String.valueOf(fitted + 1)));
		// A name made by the user (not a plain key) is deleted with its fingerings.
		click(R.id.iv_back);
		cell(R.id.view_chord_name, 1).performLongClick();
		// The first row of the name's long-press menu deletes the name along with its fingerings.
		pickPopupRow(0);
		ok();
		assertEquals(0, count("grp", "rowid = 8"));
		assertEquals(0, count("chord", "gid = 8"));
	}

	@Test
	public void backAsksToExit() {
		start();
		// In chord mode the first back press only asks; confirming finishes the activity.
		act.onBackPressed();
		idle();
		assertEquals(ctx.getString(R.string.confirm_exit), message());
		ok();
		assertTrue(act.isFinishing());

		// With unsaved bars, and the song hidden, compose mode comes back behind the prompt.
		start();
		// A second activity is built here; act now points at it.
		act.setComposeMode(true);
		idle();
		openList(0);
		tap(R.id.view_chord_list, 0);
		// The compose fragment is registered under the tag "2"; tapping a fingering added exactly
		// one bar.
		assertEquals(1, ((ComposeFragment) act.getSupportFragmentManager().findFragmentByTag("2")).chordList.getBarCount());
		act.setComposeMode(false);
		idle();
		act.onBackPressed();
		idle();
		assertTrue(act.composeMode);
		assertEquals(ctx.getString(R.string.confirm_exit_without_saving), message());
	}

	@Test
	public void adGateRunsAtOnceOrAfterTheCountdown() {
		start();
		final int[] runs = {0};
		MainActivity.ActionCallback action = () -> runs[0]++;
		// setUp stamped iadts with the current time, so the gate runs the action straight away.
		act.runAfterAd(true, action); // iadts is less than five minutes old
		assertEquals(1, runs[0]);
		// An iadts of 0 is far older than any limit, so only premium lets the action run at once.
		Settings.prefs.edit().putLong("iadts", 0).commit();
		Settings.setPremium(true);
		act.runAfterAd(true, action);
		assertEquals(2, runs[0]);
		Settings.setPremium(false);
		// Without premium and with no ad loaded, the failure message shows and the action waits.
		act.runAfterAd(true, action);
		assertEquals(ctx.getString(R.string.failed_load_ads), message());
		assertEquals(2, runs[0]);
		// Ten seconds on the main looper let the countdown finish and turn the dialog's button
		// into Close.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		assertEquals(ctx.getString(R.string.close), dialog().getButton(DialogInterface.BUTTON_POSITIVE).getText());
		ok();
		// Closing the dialog runs the waiting action and stamps a new iadts.
		assertEquals(3, runs[0]);
		assertTrue(Settings.prefs.getLong("iadts", 0) > 0);
	}

	@Test
	public void reviewIsAskedAfter31DaysAndLaunchedOnAResult() throws Exception {
		// 32L makes the product a long, 32 × 24 × 3600 × 1000 = 2,764,800,000 ms, which is more
		// than int can hold; 32 days is past the 31-day limit.
		Settings.prefs.edit().putLong("reviewts", System.currentTimeMillis() - 32L * 24 * 3600 * 1000).commit();
		ReviewHelper helper = new ReviewHelper(ctx);
		// getField finds only public fields, so reviewManager is public here; setAccessible does
		// no harm.
		Field f = ReviewHelper.class.getField("reviewManager");
		f.setAccessible(true);
		f.set(helper, new FakeReviewManager(ctx));
		// The helper is installed before start so that the activity uses the one holding
		// FakeReviewManager.
		ReviewHelper.instance = helper;
		start();
		assertTrue(act.reviewDue);
		assertNotNull(helper.reviewInfo);
		// A canceled result with request code 0 goes through ResultDispatcher, which is what
		// launches the waiting review.
		new ResultDispatcher(0, act).onActivityResult(new ActivityResult(android.app.Activity.RESULT_CANCELED, null));
		idle();
		assertFalse(act.reviewDue);
		assertNull(helper.reviewInfo); // the launched flow has completed
	}
}
