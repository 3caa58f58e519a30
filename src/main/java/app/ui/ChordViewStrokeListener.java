/*
 * Holds the fragment that installs it as its diagram's string-stroke listener.
 */
package app.ui;

import app.chord.view.StringStrokeListener;

public final class ChordViewStrokeListener implements StringStrokeListener {
    public final ChordViewFragment fragment;

    public ChordViewStrokeListener(ChordViewFragment fragment) {
        this.fragment = fragment;
    }
}
