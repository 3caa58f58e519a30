/*
 * Task that makes sure the sheet screen has a score, counts the pages it renders to for the given
 * page index, and then posts a preview refresh to the UI thread.
 */
package app.ui;

import app.player.Song;
import app.player.SheetRenderer;
import com.midador.chorditor.SheetActivity;

public final class SheetLoadTask implements Runnable {
    public final int pageIndex;
    public final SheetActivity sheet;

    @Override // java.lang.Runnable
    public final void run() {
        SheetActivity sheetActivity = this.sheet;
        int pageIndex = this.pageIndex;
        if (sheetActivity.score == null) {
            Song.loadSong(sheetActivity.getBaseContext(), true, null, new SheetFormCallback(sheetActivity));
        }
        // The count is reset first, so a score that is still null leaves it at 0.
        sheetActivity.renderedPageCount = 0;
        Song song = sheetActivity.score;
        // score is checked again here because the load callback sets it only on code 0.
        if (song != null) {
            sheetActivity.renderedPageCount = new SheetRenderer(sheetActivity, song, sheetActivity.visibleStaves, sheetActivity.showLyrics, sheetActivity.showChords, pageIndex).exportPages(sheetActivity.adsText, -1).size();
        }
        sheetActivity.runOnUiThread(new SheetPreviewRunnable(sheetActivity));
    }

    public SheetLoadTask(SheetActivity sheetActivity, int i) {
        this.sheet = sheetActivity;
        this.pageIndex = i;
    }
}
