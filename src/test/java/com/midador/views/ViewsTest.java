/*
 * Checks three custom views by recording their draw calls instead of reading pixels. Rec overrides
 * the Canvas primitives and keeps their coordinates and colours. The tests compare these with the
 * positions the views' own layout objects compute, such as gridlayout.pointAt, FView.layout and
 * BTTabView.metrics. Touches are sent as a down and an up at one point through tap(). Only the
 * fretboard test needs the installed databases, because EditChordActivity loads a stored chord.
 */
package com.midador.views;

import static org.junit.Assert.*;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.midador.chorditor.EditChordActivity;
import com.midador.chorditor.R;
import com.midador.chorditor.TestState;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Issue 3 jobs 1, 3 and 4: the chord diagram, the fretboard with its open/mute row, the strum tab. */
@RunWith(RobolectricTestRunner.class)
public class ViewsTest {

	/** Records what a view draws: circles and rects as {x, y, x2/r, y2, colour}, texts as "t@x,y". */
	public static final class Rec extends Canvas {
		/**
		 * Circles are stored as {x, y, radius, colour, 1 if filled else 0}, rects as corners
		 * sorted to min/max plus colour, and lines as {x1, y1, x2, y2, colour}.
		 */
		public final List<float[]> circles = new ArrayList<>(), rects = new ArrayList<>(), lines = new ArrayList<>();
		public final List<String> texts = new ArrayList<>();
		public int paths;

		public Rec() {
			// The bitmap only gives Canvas a surface; the overridden calls never draw on it.
			super(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888));
		}

		@Override public void drawCircle(float x, float y, float r, Paint p) {
			circles.add(new float[]{x, y, r, p.getColor(), p.getStyle() == Paint.Style.FILL ? 1 : 0});
		}
		@Override public void drawRect(float l, float t, float r, float b, Paint p) {
			rects.add(new float[]{Math.min(l, r), Math.min(t, b), Math.max(l, r), Math.max(t, b), p.getColor()});
		}
		@Override public void drawLine(float x1, float y1, float x2, float y2, Paint p) {
			lines.add(new float[]{x1, y1, x2, y2, p.getColor()});
		}
		@Override public void drawText(String t, float x, float y, Paint p) {
			// Coordinates are rounded, so a test must round its expected point the same way to
			// match the string.
			texts.add(t + "@" + Math.round(x) + "," + Math.round(y));
		}
		@Override public void drawPath(Path path, Paint p) {
			// Paths are only counted, because their shape cannot be read back cheaply.
			paths++;
		}
	}

	static void tap(View v, float x, float y) {
		long t = SystemClock.uptimeMillis();
		// Both events share the down time t, and the up comes 50 ms later, which a view treats as
		// a short tap.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
	}

	@Test
	public void diagramDrawsDotsMarksBarreAndFingersWhereGridMetricsPutsThem() {
		Context ctx = TestState.reset();
		for (int k = 0; k < 4; k++) {
			// k runs through all four layouts: 0 is right-handed and vertical, 1 left-handed and
			// vertical, 2 right-handed and horizontal, 3 left-handed and horizontal.
			boolean right = (k & 1) == 0, vertical = k < 2;
			GView g = new GView(ctx);
			g.setRightHand(right);
			g.setVertical(vertical);
			g.gridlayout.measure(300, 400);
			// C major x32010, high E first: open, fret 1, open, 2, 3, muted.
			g.setChordData(Arrays.asList(64, 60, 55, 52, 48, -1), Arrays.asList(-1, 1, -1, 2, 3, -1));
			Rec c = new Rec();
			g.drawBoard(c);
			int[] frets = {0, 1, 0, 2, 3, -1};
			// Only strings 0 to 4 get a dot, because string 5 is muted and is checked for its X
			// below.
			for (int s = 0; s < 5; s++) {
				Point p = g.gridlayout.pointAt(s, frets[s], vertical, right);
				boolean dot = false;
				for (float[] d : c.circles) {
					// A dot must be a filled CYAN circle centred exactly on the grid point. An
					// outline circle or another colour does not count.
					dot |= d[0] == p.x && d[1] == p.y && d[4] == 1 && (int) d[3] == Color.CYAN;
				}
				assertTrue("dot of string " + s + " case " + k, dot);
			}
			Point m = g.gridlayout.pointAt(5, -1, vertical, right);
			int cross = 0;
			for (float[] l : c.lines) {
				// The X is found by its two strokes, whose midpoints both round to the mute point.
				if (Math.round((l[0] + l[2]) / 2) == m.x && Math.round((l[1] + l[3]) / 2) == m.y) cross++;
			}
			assertEquals("muted X, case " + k, 2, cross);
			for (int s : new int[]{1, 3, 4}) {
				Point p = g.gridlayout.pointAt(s, frets[s], vertical, right);
				String digit = String.valueOf(Arrays.asList(-1, 1, -1, 2, 3, -1).get(s));
				// Finger digits are drawn only on fretted strings 1, 3 and 4. Each is centred on
				// the dot horizontally, with its baseline fingerTextSize / 3 below the dot's
				// centre.
				assertTrue(c.texts.contains(digit + "@" + p.x + "," + Math.round(p.y + g.gridlayout.fingerTextSize / 3)));
			}

			// F major barre: finger 1 across all strings at fret 1.
			g.setChordData(Arrays.asList(65, 60, 57, 53, 48, 41), Arrays.asList(1, 1, 2, 4, 3, 1));
			c = new Rec();
			g.drawBoard(c);
			Point a = g.gridlayout.pointAt(0, 1, vertical, right), b = g.gridlayout.pointAt(5, 1, vertical, right);
			boolean barre = false;
			for (float[] r : c.rects) {
				// The barre must be one rect of this colour that covers the points of both string
				// 0 and string 5 at fret 1.
				barre |= r[4] == 0x8000FFFF && r[0] <= Math.min(a.x, b.x) && r[2] >= Math.max(a.x, b.x)
						&& r[1] <= Math.min(a.y, b.y) && r[3] >= Math.max(a.y, b.y);
			}
			assertTrue("barre, case " + k, barre);
		}
	}

	@Test
	public void fretboardTapSetsFretOpenMuteRowTogglesAndFingerButtonSetsFinger() throws Exception {
		// The activity loads chord row 1 of group 1 from chord.db, so the databases must already
		// be copied.
		Context ctx = TestState.installDatabases();
		Intent intent = new Intent(ctx, EditChordActivity.class)
				.putExtra("gid", 1L).putExtra("chord_rowid", 1L).putExtra("chord_name", "C");
		EditChordActivity activity = Robolectric.buildActivity(EditChordActivity.class, intent).setup().get();
		FView f = activity.findViewById(R.id.fview);
		O6View o = activity.findViewById(R.id.o6view);
		for (View v : new View[]{f, o}) {
			// The width is fixed at 750, and the height is left for each view to choose.
			v.measure(View.MeasureSpec.makeMeasureSpec(750, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
			v.layout(0, 0, 750, v.getMeasuredHeight());
		}
		// The states read 1 for open, 0 for fretted and -1 for muted, high E first, which matches
		// C x32010.
		assertArrayEquals(new int[]{1, 0, 1, 0, 0, -1}, o.stringStates);

		// String 0 (high E, open in C) drawn at width - 1 spacing; fret 2 is row 1 without a capo.
		FView.FretboardLayout l = f.layout;
		float step = l.fretHeight + l.fretGap;
		// Each fret row takes one step. The y value lies between step and 2 × step, so the tap
		// falls in row 1.
		tap(f, l.width - l.stringSpacing, step + l.fretHeight + l.fretGap / 2);
		assertEquals(2, f.getStringFretArray()[0]);
		// Setting a new fret clears that string's finger to -1.
		assertEquals(-1, f.getFingerArray()[0]);
		assertEquals(0, o.stringStates[0]);

		// The finger button applies to string 0, the last one tapped on the fretboard.
		activity.findViewById(R.id.iv_finger_2).performClick();
		assertEquals(2, f.getFingerArray()[0]);

		// String 5 (muted): the row makes it open, then muted again, and the fretboard follows.
		tap(o, o.stringX(5), o.getHeight() / 2f);
		assertEquals(1, o.stringStates[5]);
		assertEquals(0, f.getStringFretArray()[5]);
		tap(o, o.stringX(5), o.getHeight() / 2f);
		assertEquals(-1, o.stringStates[5]);
		assertEquals(-1, f.getStringFretArray()[5]);
	}

	@Test
	public void tabMovesCursorOnTapAndDrawsTies() {
		BTTabView t = new BTTabView(TestState.reset());
		t.mode = 2;
		// A low byte of 0 marks a tie; the other entries carry 1 and 2.
		t.setDatas(new ArrayList<>(Arrays.asList(16 << 8 | 1, 16 << 8, 16 << 8 | 2)));
		t.layout(0, 0, 900, 100);
		// After setDatas the cursor stands after the last of the three entries.
		assertEquals(3, t.getCursor());
		// One pixel past columnX[1] lands in column 1.
		tap(t, t.metrics.columnX[1] + 1, 50);
		assertEquals(1, t.getCursor());
		Rec c = new Rec();
		t.onDraw(c);
		// The single tie between its two neighbours is drawn as exactly one path.
		assertEquals(1, c.paths);
		int red = 0;
		for (float[] d : c.circles) red += (int) d[3] == 0xffff0000 ? 1 : 0;
		assertEquals(2, red);

		// A tie that stands first has no note to join: nothing to draw, and no crash.
		t.setDatas(new ArrayList<>(Arrays.asList(16 << 8, 16 << 8 | 1)));
		c = new Rec();
		t.onDraw(c);
		assertEquals(0, c.paths);

		// A repeat fill longer than the 49 columns, all of which fit: it stops at the last one.
		t.mode = 0;
		t.total = 60 * 16;
		t.setDatas(new ArrayList<>(Arrays.asList(16 << 8 | 1)));
		c = new Rec();
		t.onDraw(c);
		// 60 × 16 asks for more than the 49 columns, but only one text per column is drawn.
		assertEquals(49, c.texts.size());
	}
}
