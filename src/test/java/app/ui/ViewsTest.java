/*
 * Hosts ChordViewFragment in a bare FragmentActivity with a 320x400 layout, feeds its GView a
 * synthetic down, move and up drag, and inspects the playbacks ShadowSoundPool recorded for each
 * string sample plus GView.stringColorOverrides before and after two seconds.
 */
package app.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Point;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;

import app.player.Settings;
import com.midador.chorditor.R;
import com.midador.chorditor.TestState;
import com.midador.views.GView;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSoundPool;

/** Issue 3 job 2: strumming the chord panel's diagram plays and tints each crossed string. */
@RunWith(RobolectricTestRunner.class)
public class ViewsTest {

	@Test
	public void strumPlaysEachCrossedStringAtItsPitchAndTintsItForTwoSeconds() throws Exception {
		Context ctx = TestState.installDatabases();
		Settings.getInstance(ctx);
		FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		FrameLayout root = new FrameLayout(activity);
		root.setId(View.generateViewId());
		activity.setContentView(root);
		ChordViewFragment panel = ChordViewFragment.newInstance(1, 1, 0, "C");
		activity.getSupportFragmentManager().beginTransaction().add(root.getId(), panel, "0").commitNow();
		root.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 320, 400);
		shadowOf(Looper.getMainLooper()).idle();

		// A drag across the vertical right-handed board, along fret row 1, crosses every string.
		GView g = panel.chordView;
		// Only the y of fret row 1 is used; x runs from 1 to width - 1, crossing every string
		// column.
		Point p = g.gridlayout.pointAt(0, 1, true, true);
		long t = SystemClock.uptimeMillis();
		// obtain(downTime, eventTime, action, x, y, metaState); the move and up arrive 20 and 40
		// ms after the down.
		g.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, p.y, 0));
		g.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, g.getWidth() - 1, p.y, 0));
		g.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, g.getWidth() - 1, p.y, 0));
		shadowOf(Looper.getMainLooper()).idle();

		// C major x32010 over open strings 64 59 55 50 45 40 (high E first): semitones above each sample.
		ShadowSoundPool pool = shadowOf(panel.soundPlayer.bank.pool);
		int[] samples = {R.raw.s1, R.raw.s2, R.raw.s3, R.raw.s4, R.raw.s5, R.raw.s6};
		// x32010 read from high E is 0, 1, 0, 2, 3, x: each fret number is the semitone shift, and
		// the muted sixth string plays nothing.
		int[] shift = {0, 1, 0, 2, 3, 0};
		assertFalse(pool.wasResourcePlayed(R.raw.s6));
		for (int s = 0; s < 5; s++) {
			List<ShadowSoundPool.Playback> plays = pool.getResourcePlaybacks(samples[s]);
			assertEquals(1, plays.size());
			// The rate is 1.059463, about 2^(1/12), raised to the shift, e.g. 3 semitones gives
			// about 1.1892.
			assertEquals(Math.pow(1.059463024139404, shift[s]), plays.get(0).rate, 1e-4);
			// 0xff00ffff is opaque cyan in ARGB; the muted string keeps 0, no override.
			assertEquals(0xff00ffff, g.stringColorOverrides[s]);
		}
		assertEquals(0, g.stringColorOverrides[5]);
		// After two seconds of main-looper time every override is back to 0.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		for (int s = 0; s < 6; s++) assertEquals(0, g.stringColorOverrides[s]);
	}
}
