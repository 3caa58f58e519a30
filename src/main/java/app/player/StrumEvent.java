package app.player;

import java.util.List;

/**
 * One strum of a played song, made by Song.buildStrumEvents: the notes sound together for count
 * units (16 a quarter note, 30 MIDI ticks each).
 */
public final class StrumEvent {

	/** The notes of the strum. */
	public List<StringNote> notes;
	/** Length in units; a following tie adds to it. */
	public int count;
	/** Length in ms, for the playback highlight. */
	public long time;
	/** Index of the bar in the list the events were built from. */
	public int barIndex;
}
