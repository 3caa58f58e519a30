/*
 * Drives the app from its launcher entry in a simulated 1080 × 1920 phone. launch() resolves the
 * launcher intent, runs the splash until it starts MainActivity and builds that activity from the
 * started intent. tap, click and menu act on the real views, and each idles the looper afterwards.
 * One test draws the first screen to a PNG. The other composes four bars, saves them, opens the
 * song list and comes back, checking the compose state survives the round trip.
 */
package com.midador.chorditor;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static com.midador.chorditor.TestState.dialog;
import static com.midador.chorditor.TestState.pickPopupRow;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.chord.view.ColumnBaseView;


import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

/** Issue 9: the app started from its launcher, as a user does, and the route through its screens. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi") // a 1080 x 1920 phone
public class UserRouteTest {

	/**
	 * Set only by launch(), so each test must call launch() before any helper that uses it.
	 */
	private MainActivity act;

	@Before
	public void setUp() {
		TestState.reset(); // a fresh install: no databases, no prefs, no stand-in answers left over
	}

	private static void idle(int ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** Launcher intent → SplashActivity, run until it starts MainActivity, which is started from that intent. */
	private void launch() {
		android.content.Context ctx = RuntimeEnvironment.getApplication();
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(ctx.getPackageName());
		// Resolving through the package manager checks that the manifest really names
		// SplashActivity as the launcher entry.
		ResolveInfo ri = ctx.getPackageManager().resolveActivity(launcher, 0);
		assertEquals(SplashActivity.class.getName(), ri.activityInfo.name);
		// setClassName makes the intent explicit, as the launcher's own intent is when it starts
		// the app.
		launcher.setClassName(ri.activityInfo.packageName, ri.activityInfo.name);
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
		Intent next = null;
		// At most 300 rounds of 100 ms, so the splash gets up to 30 s of simulated time to copy
		// its databases and move on.
		for (int i = 0; i < 300 && next == null; i++) {
			idle(100);
			next = shadowOf(splash).getNextStartedActivity();
		}
		assertNotNull("the splash started no screen", next);
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(splash.isFinishing());
		// MainActivity is built from the intent the splash started, so any extras the splash added
		// reach it.
		act = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		idle(10);
		System.out.println("Shown: " + act.getClass().getSimpleName());
	}

	/** Taps the item at pos of a list view, scrolling to it first as a user does. */
	private void tap(int listId, int pos) {
		ColumnBaseView v = act.findViewById(listId);
		// Up to three tries: the recycler may still be null before the first layout, and the row
		// at pos is only bound once it is scrolled into view. If it is still unbound after that,
		// the next line throws a NullPointerException.
		for (int i = 0; i < 3 && (v.recycler == null || v.recycler.findViewHolderForAdapterPosition(pos) == null); i++) {
			if (v.recycler != null) v.recycler.scrollToPosition(pos);
			idle(10);
		}
		v.recycler.findViewHolderForAdapterPosition(pos).itemView.performClick();
		idle(10);
	}

	private void click(int id) {
		act.findViewById(id).performClick();
		idle(10);
	}

	/** Opens the popup of a toolbar button and picks the row whose id is itemId. */
	private void menu(int button, long itemId) {
		click(button);
		pickPopupRow(itemId);
	}

	private static void waitFor(BooleanSupplier cond) throws InterruptedException {
		// Thread.sleep lets real time pass for work running off the main thread, and idle runs
		// whatever that work posted to the main looper. The loop allows at most 300 rounds, about
		// 6 s of real time.
		for (int i = 0; i < 300 && !cond.getAsBoolean(); i++) {
			Thread.sleep(20);
			idle(10);
		}
		// Checking once more after the loop makes a timeout fail the test instead of passing
		// silently.
		assertTrue(cond.getAsBoolean());
	}

	@Test
	public void launcherStartsTheApp() throws Exception {
		launch();
		View decor = act.getWindow().getDecorView();
		// 360 dp × 640 dp at xxhdpi (3 px per dp) gives exactly 1080 × 1920 px, matching the
		// @Config qualifiers.
		decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
		decor.layout(0, 0, 1080, 1920);
		Bitmap bmp = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bmp));
		// The path is relative to the working directory, which is the module root under Maven or
		// Gradle.
		File png = new File("target/screen.png");
		png.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(png)) {
			assertTrue(bmp.compress(Bitmap.CompressFormat.PNG, 100, out));
		}
		assertTrue(png.length() > 0);
	}

	@Test
	public void userRouteComposeSaveOpenBack() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // as on a phone; Open needs it
		launch();
		menu(R.id.iv_menu, R.id.menu_compose);
		assertTrue(act.composeMode);
		// The compose fragment is looked up by the tag "2".
		ComposeFragment cf = (ComposeFragment) act.getSupportFragmentManager().findFragmentByTag("2");
		// C, G, Am, F: key, name, then the first fingering adds a bar
		int[][] song = {{0, 0}, {10, 0}, {13, 1}, {7, 0}};
		for (int[] bar : song) {
			// For the first bar the key grid is already shown. After a bar has been added, back is
			// clicked until the grid is visible again.
			while (act.findViewById(R.id.view_basekey) == null || act.findViewById(R.id.view_basekey).getVisibility() != View.VISIBLE) {
				click(R.id.iv_back0); // the compose toolbar's back steps up to the key grid
			}
			tap(R.id.view_basekey, bar[0]);
			tap(R.id.view_chord_name, bar[1]);
			tap(R.id.view_chord_list, 0);
		}
		assertEquals(4, cf.chordList.getBarCount());
		for (int i = 0; i < 4; i++) {
			// Key-grid positions 0, 10, 13 and 7 must give key1 values 0, 7, 9 and 5 in that
			// order.
			assertEquals(new int[]{0, 7, 9, 5}[i], cf.chordList.getBar(i).chord.key1);
		}
		// Name position 1 of the third bar gives the primary name "m".
		assertEquals("m", cf.chordList.getBar(2).chord.primaryName);
		menu(R.id.iv_storage, R.id.menu_save);
		((EditText) dialog().findViewById(R.id.et_edit)).setText("My route");
		// OK starts the save, and the dirty flag clears once the save has finished, which waitFor
		// waits for.
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(10);
		waitFor(() -> !cf.dirty);
		// A second dialog then shows the saved title in tv_file, and its OK button is clicked next
		// to close it.
		assertEquals("My route", ((TextView) dialog().findViewById(R.id.tv_file)).getText().toString());
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		menu(R.id.iv_storage, R.id.menu_open);
		// Open starts the song list for a result. This only works once external storage is
		// reported as mounted, which the first line of the test arranges.
		Intent open = shadowOf(act).getNextStartedActivityForResult().intent;
		assertEquals(NoraeActivity.class.getName(), open.getComponent().getClassName());
		NoraeActivity norae = Robolectric.buildActivity(NoraeActivity.class, open).setup().get();
		idle(10);
		RecyclerView rv = norae.findViewById(R.id.rv_list);
		// reset() left no earlier songs, so the one just saved is the only row.
		assertEquals(1, rv.getAdapter().getItemCount());
		assertEquals("My route", ((TextView) rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_title)).getText().toString());

		norae.onBackPressed();
		idle(10);
		assertTrue(norae.isFinishing());
		// Separately built activities do not pass results to each other in Robolectric, so the
		// list's result is handed to MainActivity by hand.
		shadowOf(act).receiveResult(open, shadowOf(norae).getResultCode(), shadowOf(norae).getResultIntent());
		idle(10);
		assertFalse(act.isFinishing());
		assertTrue(act.composeMode);
		assertEquals(4, cf.chordList.getBarCount());
		// Coming back from the list without picking a song keeps the bars and the title that were
		// already loaded.
		assertEquals("My route", cf.chordList.title);
	}
}
