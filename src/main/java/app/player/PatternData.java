/*
 * Holds one strum pattern and builds the built-in ones. listFor offers up to three candidates for
 * a chord length, each made by make. make repeats one strum step across the length, splits steps
 * over 255 units into tied entries, and sets in lengthMask each measure length the pattern divides
 * evenly. Callers set the public fields directly.
 */
package app.player;

import java.util.ArrayList;
import java.util.List;

import app.music.ChordCodec;

/**
 * A strum pattern: a row of the pattern table, or a built-in one. Each entry of patterns is
 * (length << 8) | stringMask, with the length in units (16 a quarter note); a mask of 0 ties.
 */
public final class PatternData {

	/** Table rowid, -1 for a built-in or unsaved pattern. */
	public long rowId = -1L;
	/** 1 for a user-saved pattern, 0 for a built-in one. */
	public int type;
	/** Name, may be null. */
	public String memo;
	/** Sort order, highest first. */
	public int priority;
	/** The pattern's own length in units, the sum of its entry lengths (column delta). */
	public int beats;
	/** OR of the string masks of the entries. */
	public int mask;
	/** Bits over ChordCodec.measureLengths of the chord lengths the pattern fits (column dmask). */
	public int lengthMask;
	/** The entries, (length << 8) | stringMask. */
	public List<Integer> patterns = new ArrayList<>();

	/**
	 * Built-in patterns for a chord of length units that sounds the strings in mask, never
	 * empty: one strum over the whole length, then quarter strums (16 units each) when the length
	 * is a multiple of 16, then eighth strums when it is a multiple of 8.
	 */
	public static ArrayList<PatternData> listFor(int length, int mask) {
		ArrayList<PatternData> list = new ArrayList<>();
		int strings = mask & 0x3f;
		// A non-positive length falls back to 64, a whole note.
		if (length <= 0) {
			length = 64;
		}
		// listFor(64, m) gives one 64-unit strum, four 16-unit strums and eight 8-unit strums;
		// listFor(24, m) gives the single strum and three 8-unit strums, because 24 is not a
		// multiple of 16.
		list.add(make(length, length, strings));
		// The strict > keeps a 16- or 8-unit chord from getting a copy of its single strum.
		if (length > 16 && length % 16 == 0) {
			list.add(make(length, 16, strings));
		}
		if (length > 8 && length % 8 == 0) {
			list.add(make(length, 8, strings));
		}
		return list;
	}

	public static ArrayList<PatternData> findMatching(int length, int mask) {
		return listFor(length, mask);
	}

	/** The first built-in pattern for a chord of length units: one strum over the whole length. */
	public static PatternData defaultFor(int length, int mask) {
		return listFor(length, mask).get(0);
	}

	/** Evenly repeated strums of step units filling length, each on the strings in mask. */
	private static PatternData make(int length, int step, int mask) {
		PatternData p = new PatternData();
		// An entry holds at most 255 units, so longer strums are split into tied parts.
		for (int left = length; left > 0; ) {
			int len = Math.min(step, left);
			// Only the first part of a step strums and later parts tie; a single 300-unit strum
			// becomes 255 << 8 | mask followed by 45 << 8.
			for (int part = len, first = 1; part > 0; first = 0) {
				int n = Math.min(part, 255);
				p.patterns.add(n << 8 | (first == 1 ? mask : 0));
				part -= n;
			}
			left -= len;
		}
		p.mask = mask;
		p.beats = length;
		for (int i = 0; i < ChordCodec.measureLengths.length; i++) {
			// A bit is set when the pattern repeats a whole number of times in that measure; a
			// 32-unit pattern sets the bits for 96, 64 and 32, giving 1|2|8 = 11.
			if (ChordCodec.measureLengths[i] % length == 0) {
				p.lengthMask |= 1 << i;
			}
		}
		p.type = 0;
		p.rowId = -1L;
		return p;
	}
}
