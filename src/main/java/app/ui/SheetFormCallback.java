/*
 * Callback that stores the delivered song as the sheet screen's score only when the code is 0; any
 * other code leaves score as it was.
 */
package app.ui;

import app.player.Song;
import com.midador.chorditor.SheetActivity;

public final class SheetFormCallback implements SheetCallback {
    public final SheetActivity activity;

    public SheetFormCallback(SheetActivity sheetActivity) {
        this.activity = sheetActivity;
    }

    @Override // app.ui.SheetCallback
    public final void onResult(int i, Song song) {
        if (i == 0) {
            this.activity.score = song;
        }
    }
}
