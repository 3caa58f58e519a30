/*
 * Hosts a ChordEditView in a plain AppCompatActivity, loads it with a hand-built bar, gives it an
 * exact 600x800 layout so the tab view has a width, then checks the chord title, what the tab
 * draws onto a recording Rec canvas, and that the lyrics dialog writes its text back into both the
 * bar and the label.
 */
package app.chord.view;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import app.data.ChordGroup;
import app.player.TimeSignature;
import app.ui.ChordData;
import com.midador.chorditor.R;
import com.midador.chorditor.TestState;
import com.midador.views.ViewsTest.Rec;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Issue 3 job 5: a bar's editor shows the chord, its tab sized to the bar, and takes lyrics. */
@RunWith(RobolectricTestRunner.class)
public class ViewsTest {

	@Test
	public void barEditorShowsChordTabSizedToBarAndTakesLyrics() throws Exception {
		TestState.installDatabases();
		AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
		ChordData bar = new ChordData();
		bar.chord = new ChordGroup();
		bar.chord.key2 = -1;
		bar.chord.primaryName = "m";
		bar.chord.key1 = 9;
		bar.mode = 64;
		bar.tuning = new TimeSignature();
		bar.upperNotes.addAll(Arrays.asList(-1, 45, 52, 57, 60, 64));
		bar.lowerNotes.addAll(Arrays.asList(-1, -1, 2, 3, 1, -1));
		// One pattern entry: 16 above the low byte and mask 0x3e in it; 64 / 16 gives 4 strums,
		// and 0x3e has five bits set, which yields the 4 * 5 circles expected below.
		bar.extraNotes.add(16 << 8 | 0x3e);
		ChordEditView editor = new ChordEditView(activity);
		editor.setInitEditCu(bar);
		activity.setContentView(editor);
		editor.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		editor.layout(0, 0, 600, 800);
		// Runs work posted to the main looper during layout before anything is read.
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals("Am", editor.chordNameView.getText().toString());
		assertEquals(0, editor.tabView.mode);
		assertTrue(editor.tabView.metrics.width > 0);
		// One quarter strum repeated over the 64-unit bar: four duration labels, four sets of dots.
		Rec c = new Rec();
		editor.tabView.onDraw(c);
		assertEquals(4, c.texts.size());
		assertEquals(4 * 5, c.circles.size());
		assertEquals(activity.getString(R.string.lyrics), editor.lyricsView.getText().toString());

		editor.lyricsView.performClick();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.et_edit)).setText("la la");
		// The positive button is what writes the edit back; the idle lets any posted update reach
		// the label.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("la la", bar.name);
		assertEquals("la la", editor.lyricsView.getText().toString());
	}
}
