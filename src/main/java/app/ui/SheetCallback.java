/*
 * Callback that receives a result code and a song; SheetFormCallback treats code 0 as success.
 */
package app.ui;

import app.player.Song;

public interface SheetCallback {
    void onResult(int i, Song song);
}
