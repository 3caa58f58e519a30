/*
 * Renders the sheet activity's score into page images, asks the media scanner to index them, and
 * then posts BackgroundTask with code 2 and the list of file names to the UI thread. The renderer
 * takes the activity's current staves and lyric and chord switches.
 */
package app.ui;

import android.media.MediaScannerConnection;

import app.data.FileUtil;
import app.player.SheetRenderer;

import com.midador.chorditor.SheetActivity;

import java.util.ArrayList;

public final class ScanImagesRunnable implements Runnable {
    public final SheetActivity sheetActivity;
    public final int pageIndex;

    public ScanImagesRunnable(SheetActivity sheetActivity, int pageIndex) {
        this.sheetActivity = sheetActivity;
        this.pageIndex = pageIndex;
    }

    @Override
    public final void run() {
        SheetActivity sa = this.sheetActivity;
        int index = this.pageIndex;

        SheetRenderer sr = new SheetRenderer(sa.getApplicationContext(), sa.score, sa.visibleStaves, sa.showLyrics, sa.showChords, 0);
        // exportPages returns bare file names, which are resolved below against the
        // "Chorditor/image" folder.
        ArrayList<String> files = sr.exportPages(sa.adsText, index);

        // The scan is skipped when no pages were written, but the UI task is posted in either
        // case.
        if (files.size() > 0) {
            String[] paths = new String[files.size()];
            int count = 0;
            for (String name : files) {
                paths[count] = FileUtil.externalFile("Chorditor/image", name).getAbsolutePath();
                ++count;
            }
            MediaScannerConnection.scanFile(sa, paths, null, null);
        }

        // BackgroundTask receives code 2 and the list of file names, even when that list is empty.
        sa.runOnUiThread(new BackgroundTask(sa, 2, files));
    }
}
