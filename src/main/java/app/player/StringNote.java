/*
 * A mutable holder of one MIDI note; MidiWriter skips values outside 0..127.
 */
package app.player;

/**
 * One sounding string of a strum, as a MIDI note number.
 */
public final class StringNote {

	/** MIDI note number: the stored string note plus the capo. */
	public int note;

	public StringNote(int note) {
		this.note = note;
	}
}
