/*
 * Renders the activity's score page by page with a SheetRenderer built from its stave, lyrics and
 * chord choices, and stores each page as its own MediaStore image row whose bytes go through the
 * resolver's output stream. Names collect only for pages whose writes got under way, and the list,
 * empty or not, is posted to SheetSaveTask on the UI thread.
 */
package app.ui;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import app.player.SheetRenderer;
import com.midador.chorditor.R;
import com.midador.chorditor.SheetActivity;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Locale;

/**
 * The score export from API 30 on, run on a worker thread: every page (20 at most) goes through
 * MediaStore into Pictures/<app name> as "<seconds>_<page>.png"; SheetSaveTask then shows the
 * names saved, or cannot_save when there are none.
 */
public final class SheetExportRunnable implements Runnable {
    public final SheetActivity activity;

    public SheetExportRunnable(SheetActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        SheetActivity sa = this.activity;
        ArrayList<String> names = new ArrayList<>();
        // One timestamp for the whole run, so its pages share a prefix: <secs>_1.png, <secs>_2.png
        // and so on.
        int secs = (int) (System.currentTimeMillis() / 1000L);
        if (sa.score != null && sa.score.getBarCount() > 0) {
            SheetRenderer renderer = new SheetRenderer(sa.getApplicationContext(), sa.score,
                    sa.visibleStaves, sa.showLyrics, sa.showChords, 0);
            ContentResolver resolver = sa.getContentResolver();
            Uri images = MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY);
            int page = 1;
            while (true) {
                // A new fixed-size bitmap per page; drawPage reports whether another page follows
                // this one.
                Bitmap pic = Bitmap.createBitmap(840, 1090, Bitmap.Config.ARGB_8888);
                boolean more = renderer.drawPage(new Canvas(pic), sa.adsText, page);
                String name = String.format(Locale.US, "%d_%d.png", secs, page);
                ContentValues values = new ContentValues();
                values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
                values.put(MediaStore.MediaColumns.MIME_TYPE, "image/png");
                values.put(MediaStore.MediaColumns.RELATIVE_PATH,
                        Environment.DIRECTORY_PICTURES + "/" + sa.getString(R.string.app_name));
                Uri uri = resolver.insert(images, values);
                // A page that cannot be stored ends the export, keeping the pages already listed.
                if (uri == null) break;
                try (OutputStream out = resolver.openOutputStream(uri)) {
                    if (out == null) break;
                    // PNG is lossless, so compress ignores the quality argument of 0.
                    pic.compress(Bitmap.CompressFormat.PNG, 0, out);
                    // Added only once a stream was opened and compress ran without an IOException.
                    names.add(name);
                } catch (IOException e) {
                    Log.e("Sheet", e.toString());
                    break;
                }
                // Stops after the last page or after page 20: a 25-page score saves pages 1 to 20
                // and drops the rest.
                if (!more || page >= 20) break;
                page++;
            }
        }
        sa.runOnUiThread(new SheetSaveTask(sa, names));
    }
}
