package app.chord.view;

/**
 * Set on a GView to have its strokes played; GView hands each stroked string to the chord panel
 * the listener belongs to (ChordViewStrokeListener).
 */
public interface StringStrokeListener {
}
