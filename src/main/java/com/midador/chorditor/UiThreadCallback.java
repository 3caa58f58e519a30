/*
 * Forwards each onResult, with the url given at construction, to the activity's UI thread by
 * wrapping it in a ResultRunnable, so the result is handled there whichever thread calls it.
 */
package com.midador.chorditor;

import android.app.Activity;

import app.player.Song;
import app.ui.ResultRunnable;
import app.ui.SheetCallback;

public final class UiThreadCallback implements SheetCallback {
    public final MainActivity activity;
    public final String url;

    @Override
    public final void onResult(int code, Song song) {
        Activity host = activity;
        host.runOnUiThread(new ResultRunnable(this, code, song, url));
    }

    public UiThreadCallback(MainActivity activity, String url) {
        this.activity = activity;
        this.url = url;
    }
}
