/*
 * Sets the given text on the ChordViewFragment's chord name view, like DeferredActionRunnable kind
 * 0 but with text that is already formatted.
 */
package app.ui;

public final class SetTextRunnable implements Runnable {

    public final ChordViewFragment owner;
    public final String text;

    public SetTextRunnable(ChordViewFragment owner, String text) {
        this.owner = owner;
        this.text = text;
    }

    @Override
    public void run() {
        owner.chordNameView.setText(text);
    }
}
