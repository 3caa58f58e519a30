/*
 * Tests the screens that compose mode opens for a result: presets, saved songs, song options, the
 * score screen and the file picker. setUp turns premium on, enters compose mode and keeps the
 * compose fragment, so every test begins in the editor. Each screen is driven by the same pair of
 * calls: started peeks at the main activity's pending request and builds that activity with the
 * same intent, and back checks that the screen finished, removes the request and delivers its
 * result to the main activity. waitFor polls the main looper for work that finishes on other
 * threads, such as loading a song or rendering a score.
 */
package com.midador.chorditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.midador.chorditor.TestState.dialog;
import static com.midador.chorditor.TestState.findList;
import static com.midador.chorditor.TestState.message;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import app.data.NoraeDbHelper;
import app.data.PrgDbHelper;
import app.player.Settings;
import app.ui.ReloadSongDialogListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Locale;
import java.util.function.BooleanSupplier;
import java.util.zip.CRC32;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** Issue 8: presets, saved songs, song options, the score screen and the file picker. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    /**
     * Context returned by TestState.installDatabases.
     */
    private Context ctx;
    private MainActivity main;
    /**
     * The editor fragment, tagged "2", that results are delivered to.
     */
    private ComposeFragment compose;

    @Before
    public void setUp() throws Exception {
        ctx = TestState.installDatabases();
        Settings.getInstance(ctx);
        // Premium is on for every test in this class, and premium runs the ad gate's action at
        // once, as MainChordTest shows.
        Settings.setPremium(true);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.setComposeMode(true);
        idle();
        // Compose mode has to be on before the fragment tagged "2" can be found.
        compose = (ComposeFragment) main.getSupportFragmentManager().findFragmentByTag("2");
    }

    private static void idle() {
        // Runs only tasks that are already due; the looper clock does not move.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until cond holds, so worker threads can post back. */
    private static void waitFor(BooleanSupplier cond) throws InterruptedException {
        // At most 500 passes of a 10 ms sleep, so a condition gets about five seconds of real time
        // before the final assertion fails the test.
        for (int i = 0; i < 500 && !cond.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle();
        }
        assertTrue(cond.getAsBoolean());
    }

    /** Starts the activity the main screen launched for a result. */
    private <T extends Activity> T started(Class<T> cls) {
        // peek leaves the request queued so that back can later take it with getNext; the two
        // calls come in pairs.
        Intent i = shadowOf(main).peekNextStartedActivityForResult().intent;
        assertEquals(cls.getName(), i.getComponent().getClassName());
        T a = Robolectric.buildActivity(cls, i).setup().get();
        idle();
        return a;
    }

    /** Hands a finished screen's result back to the main screen. */
    private void back(Activity a) {
        ShadowActivity s = shadowOf(a);
        // The screen has to finish before its result is delivered; a screen that is still open
        // fails here.
        assertTrue(a.isFinishing());
        Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
        // Delivers the screen's own result code and intent against the original request, as the
        // system would.
        shadowOf(main).receiveResult(request, s.getResultCode(), s.getResultIntent());
        idle();
    }

    private static View row(Activity a, int pos) {
        // A 480 by 2000 exact layout is tall enough to bind every row these tests use before a
        // holder is looked up.
        RecyclerView rv = a.findViewById(R.id.rv_list);
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 2000);
        return rv.findViewHolderForAdapterPosition(pos).itemView;
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static void ok() {
        // Presses the positive button of the most recent dialog.
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** One stored progression's song payload. */
    private String preset(String name) {
        // getInstance is called first so that prgDao is open; the dd column holds the
        // progression's name and cp holds its song payload.
        PrgDbHelper.getInstance(ctx);
        try (Cursor c = PrgDbHelper.prgDao.db.rawQuery("SELECT cp FROM prg WHERE dd = ?", new String[]{name})) {
            c.moveToFirst();
            return c.getString(0);
        }
    }

    @Test
    public void presetAppendsItsBars() {
        // Opening presets is expected to start ChordPrgsActivity for a result.
        new EditMenuListener(main, compose).onItemSelected(0, R.id.menu_presets);
        ChordPrgsActivity a = started(ChordPrgsActivity.class);
        assertEquals(6, ((RecyclerView) a.findViewById(R.id.rv_list)).getAdapter().getItemCount());
        assertEquals("12-bar blues in A", text(row(a, 0), R.id.tv_prgs));
        View am = row(a, 1);
        assertEquals("Am - F - C - G", text(am, R.id.tv_prgs));
        am.performClick();
        // Choosing a preset finishes the screen with from set to 1005 in the result intent.
        assertEquals(1005, shadowOf(a).getResultIntent().getIntExtra("from", 0));
        back(a);
        // Am - F - C - G becomes four bars in the editor.
        assertEquals(4, compose.chordList.getBarCount());
    }

    @Test
    public void savedSongsOpenNewestFirstAndDelete() throws Exception {
        NoraeDbHelper.getInstance(ctx);
        String[] titles = {"old", "mid", "new"};
        // ts values of 1000, 2000 and 3000 make "new" the newest, so it is expected at row 0 and
        // "old" at row 2.
        for (int i = 0; i < 3; i++) {
            ContentValues v = new ContentValues();
            v.put("ts", 1000L * (i + 1));
            v.put("title", titles[i]);
            v.put("data", preset("C - G - Am - F"));
            NoraeDbHelper.noraeDao.db.insert("norae", null, v);
        }
        // Clicking the dialog's first item is expected to start NoraeActivity for a result.
        new ReloadSongDialogListener(main.new SongCallback() {
            @Override public void onItemSelected(int position, long id) { }
            @Override public void onDismiss() { }
        }).onClick(null, 0);
        NoraeActivity a = started(NoraeActivity.class);
        assertEquals("new", text(row(a, 0), R.id.tv_title));
        assertEquals("old", text(row(a, 2), R.id.tv_title));
        // Delete stays hidden until at least one row is checked.
        assertFalse(a.optionsMenu.findItem(R.id.menu_delete).isVisible());

        // Several rows: the count is asked, then both go.
        row(a, 0).findViewById(R.id.iv_icon_check).performClick();
        row(a, 1).findViewById(R.id.iv_icon_check).performClick();
        assertTrue(a.optionsMenu.findItem(R.id.menu_delete).isVisible());
        shadowOf(a).clickMenuItem(R.id.menu_delete);
        assertEquals(a.getString(R.string.delete_x_item_q, 2), message());
        ok();
        assertFalse(a.optionsMenu.findItem(R.id.menu_delete).isVisible());
        assertEquals(1, ((RecyclerView) a.findViewById(R.id.rv_list)).getAdapter().getItemCount());
        // One row: its title is asked.
        row(a, 0).findViewById(R.id.iv_icon_check).performClick();
        shadowOf(a).clickMenuItem(R.id.menu_delete);
        assertEquals(a.getString(R.string.delete_x_q, "old"), message());
        ok();
        try (Cursor c = NoraeDbHelper.noraeDao.db.rawQuery("SELECT count(*) FROM norae", null)) {
            c.moveToFirst();
            assertEquals(0, c.getInt(0));
        }

        // Opening: the chosen song is loaded into the editor.
        ContentValues v = new ContentValues();
        v.put("ts", 5000L);
        v.put("title", "kept");
        v.put("data", preset("Am - F - C - G"));
        // insert returns the new rowid, which the picked row has to give back as the rowid extra.
        long rowid = NoraeDbHelper.noraeDao.db.insert("norae", null, v);
        // Takes the request from the first NoraeActivity, which was never delivered back, so that
        // started sees the new one.
        shadowOf(main).getNextStartedActivityForResult();
        new ReloadSongDialogListener(main.new SongCallback() {
            @Override public void onItemSelected(int position, long id) { }
            @Override public void onDismiss() { }
        }).onClick(null, 0);
        NoraeActivity b = started(NoraeActivity.class);
        row(b, 0).performClick();
        assertEquals(rowid, shadowOf(b).getResultIntent().getLongExtra("rowid", -1));
        back(b);
        // The song loads away from the main thread, so the test waits for its title to reach the
        // editor.
        waitFor(() -> "kept".equals(compose.chordList.title));
        assertEquals(4, compose.chordList.getBarCount());
    }

    @Test
    public void songOptionsAreChangedAndApplied() {
        compose.chordList.title = "t0";
        new FretboardMenuListener(main, compose).onItemSelected(0, R.id.menu_song_setting);
        SongInfoActivity a = started(SongInfoActivity.class);
        assertEquals("t0", ((TextView) a.findViewById(R.id.et_edit)).getText().toString());
        assertEquals("4/4", text(a.getWindow().getDecorView(), R.id.tv_timesig));
        assertEquals("120", text(a.getWindow().getDecorView(), R.id.tv_bpm));
        // A new song shows instruments[25] as its instrument.
        assertEquals(a.instruments[25], text(a.getWindow().getDecorView(), R.id.tv_instrument));

        ((TextView) a.findViewById(R.id.et_edit)).setText("My song");
        a.findViewById(R.id.layout_timesig).performClick();
        ListView list = dialog().getListView();
        // Position 4 of the time signature list is 6/8.
        list.performItemClick(null, 4, 4);
        ok();
        assertEquals("6/8", text(a.getWindow().getDecorView(), R.id.tv_timesig));
        a.findViewById(R.id.layout_bpm).performClick();
        NumberPicker picker = dialog().findViewById(R.id.picker);
        // The tempo picker runs from 30 to 200.
        assertEquals(30, picker.getMinValue());
        assertEquals(200, picker.getMaxValue());
        picker.setValue(90);
        ok();
        a.findViewById(R.id.layout_instr).performClick();
        // Picks the first instrument so the row's text changes to instruments[0].
        dialog().getListView().performItemClick(null, 0, 0);
        ok();
        assertEquals(a.instruments[0], text(a.getWindow().getDecorView(), R.id.tv_instrument));
        shadowOf(a).clickMenuItem(R.id.menu_done);
        back(a);
        assertEquals("My song", compose.chordList.title);
        // After Done the editor is expected to hold tempo 0 and currentWidth 90, the value picked
        // for bpm.
        assertEquals(0, compose.chordList.tempo);
        assertEquals(90, compose.currentWidth);
        // currentParams prints as the time signature, here 6/8.
        assertEquals("6/8", compose.currentParams.toString());
    }

    /** Opens the score of a four-bar song from the main screen's preview item. */
    private SheetActivity openScore() throws Exception {
        new EditMenuListener(main, compose).onItemSelected(0, R.id.menu_presets);
        ChordPrgsActivity p = started(ChordPrgsActivity.class);
        // Row 1 is Am - F - C - G, which gives the four-bar song.
        row(p, 1).performClick();
        back(p);
        new FretboardMenuListener(main, compose).onItemSelected(0, R.id.menu_preview);
        // The preview starts the score screen only after background work, so the test waits for
        // the request to show up.
        waitFor(() -> shadowOf(main).peekNextStartedActivityForResult() != null);
        SheetActivity a = started(SheetActivity.class);
        // The score is ready once progressDialog has been cleared.
        waitFor(() -> a.progressDialog == null);
        return a;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void scoreRendersAndReRendersThroughItsDialogs() throws Exception {
        SheetActivity a = openScore();
        assertNotNull(a.score);
        // The preview shows the rendered page: its size, and the staff's dark pixels.
        android.graphics.Bitmap page = ((android.graphics.drawable.BitmapDrawable) a.sheetView.getDrawable()).getBitmap();
        assertEquals(840, page.getWidth());
        assertEquals(1090, page.getHeight());
        int dark = 0;
        // Walks the column x = 400 over rows 110 to 155 and counts pixels whose low byte, the blue
        // channel, is below 0x80; at least five dark pixels are expected where the staff is drawn.
        for (int y = 110; y < 156; y++) dark += (page.getPixel(400, y) & 0xff) < 0x80 ? 1 : 0;
        assertTrue(dark >= 5);

        shadowOf(a).clickMenuItem(R.id.menu_preview_size);
        NumberPicker pages = dialog().findViewById(R.id.picker);
        // The page picker's maximum equals pageCount.
        assertEquals(a.pageCount, pages.getMaxValue());
        ok();
        waitFor(() -> a.progressDialog == null);

        shadowOf(a).clickMenuItem(R.id.menu_visibility);
        AlertDialog d = dialog();
        ((NumberPicker) d.findViewById(R.id.picker)).setValue(2);
        ((CheckBox) d.findViewById(R.id.cb_lyrics)).setChecked(false);
        ok();
        waitFor(() -> a.progressDialog == null);
        assertEquals(2, a.visibleStaves);
        assertFalse(a.showLyrics);
        assertNotNull(a.sheetView.getDrawable());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void scoreSavesEveryPageAndReturns() throws Exception {
        SheetActivity a = openScore();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // Registers the byte stream behind the images URI ending in /1, so that the first saved
        // page can be read back from png.
        Uri images = android.provider.MediaStore.Images.Media.getContentUri("external_primary");
        shadowOf(a.getContentResolver()).registerOutputStream(Uri.parse(images + "/1"), png);
        shadowOf(a).clickMenuItem(R.id.menu_save);
        // Saving runs in the background; the check passes once progress is gone and the result
        // dialog is showing.
        waitFor(() -> a.progressDialog == null && ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing());
        TextView names = dialog().findViewById(R.id.tv_file);
        // One file is listed as digits, then _1.png, then a newline, one line for each saved page.
        assertTrue(names.getText().toString().matches("\\d+_1\\.png\\n"));
        byte[] bytes = png.toByteArray();
        // The saved PNG decodes to the same 840-pixel width as the preview page.
        assertEquals(840, android.graphics.BitmapFactory.decodeByteArray(bytes, 0, bytes.length).getWidth());
        ok();
        // Confirming finishes the screen with from set to 1003.
        assertEquals(1003, shadowOf(a).getResultIntent().getIntExtra("from", 0));
        back(a);
    }

    @Test
    public void filePickerListsReturnsAndDeletes() throws Exception {
        // Mounted storage lets the picker list the song folder.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File dir = new File(Environment.getExternalStorageDirectory(), "Chorditor/song");
        dir.mkdirs();
        byte[] song = preset("G - D - Em - C").getBytes();
        CRC32 crc = new CRC32();
        crc.update(song);
        File newer = new File(dir, "newer.txt");
        try (OutputStream out = new FileOutputStream(newer)) {
            // The header is SF, the CRC32 as 16 hex digits and the payload length as 8 zero-padded
            // digits, e.g. 42 bytes gives 00000042, followed by the payload itself.
            out.write(String.format(Locale.US, "SF%016x%08d", crc.getValue(), song.length).getBytes());
            out.write(song);
        }
        File older = new File(dir, "older.txt");
        try (OutputStream out = new FileOutputStream(older)) {
            // 1536 zero bytes, shown as 1.5 kB because 1536 / 1024 = 1.5.
            out.write(new byte[1536]);
        }
        // One minute older than newer.txt, so it sorts second with the newest first.
        older.setLastModified(newer.lastModified() - 60000);
        // A .mid file is not listed, which leaves two rows.
        new File(dir, "skip.mid").createNewFile();

        main.activityLauncher.launch(new Intent(main, OpenFileActivity.class));
        OpenFileActivity a = started(OpenFileActivity.class);
        assertEquals(2, a.recyclerView.getAdapter().getItemCount());
        assertEquals("newer.txt", text(row(a, 0), R.id.tv_file));
        assertEquals("1.5 kB", text(row(a, 1), R.id.tv_size));
        assertFalse(text(row(a, 1), R.id.tv_date).isEmpty());

        // Long-press, Delete, confirm.
        row(a, 1).performLongClick();
        // The long-press menu opens in a popup window whose list is found with TestState.findList.
        ListView sheet = findList(shadowOf((android.app.Application) ctx).getLatestPopupWindow().getContentView());
        // Passes R.id.menu_delete as the item id, which the sheet uses to pick its action.
        sheet.performItemClick(null, 0, R.id.menu_delete);
        assertEquals(a.getString(R.string.delete_name_x, "older.txt"), ((TextView) dialog().findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        ok();
        assertFalse(older.exists());
        assertEquals(1, a.recyclerView.getAdapter().getItemCount());

        row(a, 0).performClick();
        // Picking a file finishes the screen with its absolute path in the file extra.
        assertEquals(newer.getAbsolutePath(), shadowOf(a).getResultIntent().getStringExtra("file"));
        back(a);
        // The file is read in the background; its four chords have to reach the editor as four
        // bars.
        waitFor(() -> compose.chordList.getBarCount() == 4);

        // A song folder that cannot be listed, here a file in its place, lists nothing.
        newer.delete();
        new File(dir, "skip.mid").delete();
        dir.delete();
        // A plain file now stands where the song folder was, so listing it yields no entries.
        dir.createNewFile();
        main.activityLauncher.launch(new Intent(main, OpenFileActivity.class));
        assertEquals(0, started(OpenFileActivity.class).recyclerView.getAdapter().getItemCount());
    }
}
