/*
 * Collects note-on and note-off events for a one-track MIDI file in memory and turns them into the
 * file on write. setHeader stores tempo, program, meter and velocity. Each addNotes call appends
 * one strum, and the delta time is carried forward in pendingTicks, so a rest or gap lands on the
 * next event written. write wraps the collected events with the meta events, then emits the MThd
 * and MTrk chunks in one pass. The event buffer is never cleared, so one instance builds one file.
 */
package app.midi;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

import app.player.StringNote;

/**
 * Builds a standard MIDI file (format 0, one track, 480 ticks a quarter note) from strums: call
 * setHeader, then addNotes for each strum or rest, then write.
 */
public final class MidiWriter {

	/** Ticks per quarter note. A pattern unit (16 a quarter) is 30 ticks. */
	private static final int TICKS_PER_QUARTER = 480;

	/**
	 * Holds only the strum events; write puts the time signature, tempo and program change in
	 * front of them.
	 */
	private final ByteArrayOutputStream events = new ByteArrayOutputStream();
	private int bpm = 120;
	private int program = 25;
	private int beats = 4;
	private int log2Denominator = 2;
	private int velocity = 127;
	/** Ticks since the last written event. */
	private long pendingTicks;

	/**
	 * The context is not used; a new writer starts at 120 BPM, program 25, 4/4 (log2 of 4 is 2)
	 * and velocity 127.
	 */
	public MidiWriter(Context context) {
	}

	/**
	 * Sets the tempo in beats per minute, the General MIDI program (0-127), the time signature as
	 * beats and log2 of the denominator, and the note velocity, clamped to 1..127.
	 */
	public void setHeader(int bpm, int program, int beats, int log2Denominator, int velocity) {
		// A non-positive tempo falls back to 120, which also keeps the division 60000000 / bpm in
		// write from dividing by zero.
		this.bpm = bpm > 0 ? bpm : 120;
		// Masking wraps rather than clamps: program 130 becomes 2.
		this.program = program & 0x7f;
		this.beats = beats & 0xff;
		this.log2Denominator = log2Denominator & 0xff;
		this.velocity = Math.max(1, Math.min(127, velocity));
	}

	public void setup(int bpm, int program, int beats, int log2Denominator, int velocity) {
		setHeader(bpm, program, beats, log2Denominator, velocity);
	}

	/**
	 * Adds one strum: every note starts now and lasts ticks. An empty list is a rest that only
	 * moves time on. Pitches outside 0..127 are skipped.
	 */
	public void addNotes(long ticks, List<StringNote> notes) {
		if (ticks < 0) {
			ticks = 0;
		}
		int count = 0;
		if (notes != null) {
			for (StringNote n : notes) {
				if (n != null && n.note >= 0 && n.note <= 127) {
					// Only the first note-on carries the pending delta; the others follow at delta
					// 0, so all strings of the strum start together.
					writeVarLen(events, count == 0 ? pendingTicks : 0);
					events.write(0x90);
					events.write(n.note);
					events.write(velocity);
					count++;
				}
			}
		}
		// With no playable note the length is banked, so a 480-tick rest followed by a strum gives
		// that strum's first note-on a delta of 480.
		if (count == 0) {
			pendingTicks += ticks;
			return;
		}
		boolean first = true;
		for (StringNote n : notes) {
			if (n != null && n.note >= 0 && n.note <= 127) {
				// The first note-off comes ticks after the note-ons and the rest follow at delta
				// 0; ticks 480 ends the strum one quarter note later.
				writeVarLen(events, first ? ticks : 0);
				events.write(0x80);
				events.write(n.note);
				events.write(0);
				first = false;
			}
		}
		// The note-offs used up the banked time, so the next event counts from here.
		pendingTicks = 0;
	}

	public void addEvents(long ticks, List<StringNote> notes) {
		addNotes(ticks, notes);
	}

	/**
	 * Writes the file to out and closes it. Returns false for a null stream or on an I/O error.
	 */
	public boolean write(OutputStream out) {
		if (out == null) {
			return false;
		}
		try {
			ByteArrayOutputStream track = new ByteArrayOutputStream();
			// Time signature: beats, log2 denominator, 24 clocks a click, 8 32nds a quarter.
			track.write(new byte[]{0, (byte) 0xff, 0x58, 4, (byte) beats, (byte) log2Denominator, 24, 8});
			// Microseconds per quarter note; at 120 BPM this is 500000, written as three
			// big-endian bytes.
			int tempo = 60000000 / bpm;
			track.write(new byte[]{0, (byte) 0xff, 0x51, 3,
					(byte) (tempo >> 16), (byte) (tempo >> 8), (byte) tempo});
			track.write(new byte[]{0, (byte) 0xc0, (byte) program});
			events.writeTo(track);
			// Time still banked after the last strum becomes the delta of end-of-track, so a
			// trailing rest still lengthens the file.
			writeVarLen(track, pendingTicks);
			track.write(new byte[]{(byte) 0xff, 0x2f, 0});

			ByteArrayOutputStream file = new ByteArrayOutputStream();
			file.write(new byte[]{'M', 'T', 'h', 'd', 0, 0, 0, 6, 0, 0, 0, 1,
					(byte) (TICKS_PER_QUARTER >> 8), (byte) TICKS_PER_QUARTER});
			file.write(new byte[]{'M', 'T', 'r', 'k'});
			// The chunk length covers only the track bytes, which is why the whole track is built
			// before the header is written.
			writeInt(file, track.size());
			track.writeTo(file);
			file.writeTo(out);
			out.flush();
			return true;
		} catch (IOException e) {
			return false;
		} finally {
			// out is closed on every path, success included, so the caller must not reuse it.
			try {
				out.close();
			} catch (IOException ignored) {
			}
		}
	}

	public boolean save(OutputStream out) {
		return write(out);
	}

	public boolean writeTo(OutputStream out) {
		return write(out);
	}

	private static void writeInt(ByteArrayOutputStream out, int value) {
		// Big-endian, most significant byte first; ByteArrayOutputStream.write keeps only the low
		// 8 bits of each shifted value.
		out.write(value >> 24);
		out.write(value >> 16);
		out.write(value >> 8);
		out.write(value);
	}

	/** Writes a MIDI variable-length quantity (at most 0x0FFFFFFF). */
	private static void writeVarLen(ByteArrayOutputStream out, long value) {
		// Emits 7-bit groups from high to low, skips leading zero groups and sets the continuation
		// bit on all but the last. For 480 (0x1E0) the groups are 3 and 0x60, giving 0x83 0x60;
		// zero gives the single byte 0.
		long v = Math.max(0, Math.min(value, 0x0fffffffL));
		int shift = 21;
		boolean started = false;
		for (; shift > 0; shift -= 7) {
			int group = (int) (v >> shift) & 0x7f;
			if (group != 0 || started) {
				out.write(group | 0x80);
				started = true;
			}
		}
		out.write((int) v & 0x7f);
	}
}
