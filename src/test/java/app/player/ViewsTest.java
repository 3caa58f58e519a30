/*
 * Robolectric tests of PopupMenuHelper and SheetRenderer. The popup test clicks a list row and
 * checks what reaches the callback; the renderer tests build songs with the song helper and read
 * either the temp.png that exportPages writes or the texts a Rec canvas records, matched by a name
 * followed by @.
 */
package app.player;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.data.ChordGroup;
import app.ui.ChordData;
import com.midador.chorditor.R;
import com.midador.chorditor.TestState;
import com.midador.views.ViewsTest.Rec;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** Issue 3 jobs 6 and 7: the popup menu and the score renderer. */
@RunWith(RobolectricTestRunner.class)
public class ViewsTest {

	@Test
	public void popupMenuShowsItemsAndHandsChosenIdToCallback() {
		TestState.reset();
		AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
		Button anchor = new Button(activity);
		activity.setContentView(anchor);
		shadowOf(Looper.getMainLooper()).idle();
		// Position, id and dismiss count; the -1 starts show a missing selection.
		final long[] got = {-1, -1, 0};
		PopupMenuHelper.show(activity, anchor, new int[]{R.drawable.ic_delete_black_24dp, R.drawable.ic_edit_24dp},
				new String[]{"Delete", "Edit"}, new int[]{R.id.menu_delete, R.id.menu_edit}, 2, new MenuCallback() {
					@Override public void onItemSelected(int position, long id) {
						got[0] = position;
						got[1] = id;
					}
					@Override public void onDismiss() {
						got[2]++;
					}
				});
		shadowOf(Looper.getMainLooper()).idle();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		ListView list = (ListView) popup.getContentView();
		ListAdapter adapter = list.getAdapter();
		assertEquals(2, adapter.getCount());
		android.view.View row = adapter.getView(1, null, list);
		assertEquals("Edit", ((TextView) row.findViewById(R.id.tv_text)).getText().toString());
		// The row's adapter id goes along, as a real tap would pass it.
		list.performItemClick(row, 1, adapter.getItemId(1));
		shadowOf(Looper.getMainLooper()).idle();
		// Second row, its menu id, and one dismiss, as picking closes the popup.
		assertArrayEquals(new long[]{1, R.id.menu_edit, 1}, got);
		assertFalse(popup.isShowing());
	}

	/**
	 * Each bar is 64 units with the same notes, pattern and lyrics; key1 and subBase1 are the only
	 * inputs varied.
	 */
	static Song song(int bars, int key1, int subBase1) {
		Song song = new Song();
		song.title = "Sheet test";
		for (int i = 0; i < bars; i++) {
			ChordData bar = new ChordData();
			bar.chord = new ChordGroup();
			bar.chord.key1 = key1;
			bar.chord.key2 = -1;
			bar.chord.subBase1 = subBase1;
			bar.chord.primaryName = "";
			bar.chord.secondaryName = "";
			bar.mode = 64;
			bar.selected = 90;
			bar.name = "la";
			bar.tuning = new TimeSignature();
			bar.upperNotes.addAll(Arrays.asList(-1, 48, 52, 55, 60, 64));
			bar.lowerNotes.addAll(Arrays.asList(-1, 3, 2, -1, 1, -1));
			bar.extraNotes.add(16 << 8 | 0x3e);
			song.addBar(bar);
		}
		return song;
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void rendererDrawsPagesAndWritesPreviewPng() throws Exception {
		Context ctx = TestState.reset();
		Settings.getInstance(ctx);
		// 60 one-measure bars at four a row need more than one page.
		SheetRenderer renderer = new SheetRenderer(ctx, song(60, 0, 0), 4, true, true, 1);
		// Returns page labels starting with "1" and "2" and leaves a page image as temp.png in the
		// files folder.
		ArrayList pages = renderer.exportPages(null, -1);
		assertTrue(pages.size() > 1);
		assertEquals(Arrays.asList("1", "2"), pages.subList(0, 2));
		File png = new File(ctx.getFilesDir(), "temp.png");
		byte[] bytes = java.nio.file.Files.readAllBytes(png.toPath());
		// The fixed eight-byte PNG signature.
		assertArrayEquals(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'}, Arrays.copyOf(bytes, 8));
		Bitmap page = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
		assertEquals(840, page.getWidth());
		assertEquals(1090, page.getHeight());
		// The first staff's five lines cross x = 400 between y 116 and 151.
		int dark = 0;
		// The low byte of the pixel is blue; below 0x80 counts as dark. Rows 110 to 155 bracket
		// the staff with margin, and five lines need at least five dark rows.
		for (int y = 110; y < 156; y++) dark += (page.getPixel(400, y) & 0xff) < 0x80 ? 1 : 0;
		assertTrue(dark >= 5);
	}

	@Test
	public void rendererDrawsOneDiagramPerDistinctChord() {
		Context ctx = TestState.reset();
		Settings.getInstance(ctx);
		// Two bars of the same sharp-spelled chord: two titles above the staff, one diagram below.
		Song song = song(2, 1, 1);
		String name = ChordGroup.formatName(song.getBar(0).chord, -1, 0);
		Rec canvas = new Rec();
		new SheetRenderer(ctx, song, 4, true, true, 1).drawPage(canvas, null, 1);
		int n = 0;
		for (String t : canvas.texts) n += t.startsWith(name + "@") ? 1 : 0;
		// Both bars format to the same name, so one distinct chord gets one diagram.
		assertEquals(3, n);

		// The first bar's group has no second name: still one diagram, and no crash.
		song.getBar(0).chord.secondaryName = null;
		canvas = new Rec();
		// A null secondaryName now differs from the second bar's empty string, yet the count stays
		// the same.
		new SheetRenderer(ctx, song, 4, true, true, 1).drawPage(canvas, null, 1);
		n = 0;
		for (String t : canvas.texts) n += t.startsWith(name + "@") ? 1 : 0;
		assertEquals(3, n);

		// The same bass key spelled two ways gives two chords, each with its diagram.
		song = song(2, 0, 0);
		song.getBar(0).chord.key2 = song.getBar(1).chord.key2 = 8;
		// Both bars have key2 = 8; subBase2 = 1 spells bar 1's bass the other way, so the names
		// differ.
		song.getBar(1).chord.subBase2 = 1;
		String[] names = {ChordGroup.formatName(song.getBar(0).chord, -1, 0), ChordGroup.formatName(song.getBar(1).chord, -1, 0)};
		assertNotEquals(names[0], names[1]);
		canvas = new Rec();
		new SheetRenderer(ctx, song, 4, true, true, 1).drawPage(canvas, null, 1);
		for (String each : names) {
			n = 0;
			for (String t : canvas.texts) n += t.startsWith(each + "@") ? 1 : 0;
			// Each name: one title and one diagram.
			assertEquals(each, 2, n);
		}
	}

	@Test
	public void timeSignatureChangingMidMeasureOpensTheNextMeasure() {
		Context ctx = TestState.reset();
		Settings.getInstance(ctx);
		// A half-note bar in 4/4, then a bar in 3/4: the 3/4 bar starts the second measure.
		Song song = song(2, 0, 0);
		// 32 is half of a 64-unit 4/4 measure and 48 is three 16-unit quarters, a full 3/4
		// measure.
		song.getBar(0).mode = 32;
		song.getBar(1).mode = 48;
		song.getBar(1).tuning = new TimeSignature("3/4");
		Rec canvas = new Rec();
		// Lyrics and chords off; a text starting 3@ is taken as the drawn 3/4.
		new SheetRenderer(ctx, song, 4, false, false, 1).drawPage(canvas, null, 1);
		String three = null;
		for (String t : canvas.texts) three = t.startsWith("3@") ? t : three;
		assertNotNull("3/4 drawn", three);
	}
}
