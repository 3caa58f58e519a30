/*
 * Static tables and helpers that link a chord's per-string notes, pattern entries and duration
 * symbols. toMask reduces a notes list to the string mask a pattern entry carries. countNotes sums
 * the length bytes of entries. format spells a unit length with the parallel durations and symbols
 * arrays. The static block fills modeLabels through format, so durations and symbols must already
 * be set, which their earlier declaration ensures. The extra array and method names refer to the
 * same objects, so a write through one name is seen through the others.
 */
package app.music;

import java.util.List;

/**
 * Guitar string tables and the pattern encoding. A chord's notes list has one MIDI note per
 * string, index 0 = 1st string (high E) to 5 = 6th string (low E), as the chord views draw them,
 * -1 for a muted string. A
 * pattern entry is (length << 8) | stringMask, where the length is in units (16 a quarter note)
 * and bit i of the mask stands for notes[i]; a mask of 0 ties or rests.
 *
 * Duration symbols are single letters: an upper-case letter is a plain note value (W whole,
 * H half, Q quarter, E eighth, S 16th, T 32nd, X 64th), the lower-case letter the dotted value
 * and the circled letter the double-dotted value.
 */
public final class ChordCodec {

	private ChordCodec() {
	}

	/** Open-string MIDI notes, E4 B3 G3 D3 A2 E2. A stored note is open string + fret. */
	public static final int[] openStrings = {64, 59, 55, 50, 45, 40};
	/** Other names of openStrings. */
	public static final int[] tuning = openStrings, baseNotes = openStrings, stringBase = openStrings;

	/** The pattern mask bit of each string: bit i = notes[i]. */
	public static final int[] stringMasks = {1, 2, 4, 8, 16, 32};
	/** Other names of stringMasks. */
	public static final int[] STRING_MASKS = stringMasks, stringBits = stringMasks;

	/** Lengths of the whole to 32nd note buttons of the pattern editor. */
	public static final int[] noteValues = {64, 32, 16, 8, 4, 2};

	/**
	 * The chord lengths a pattern can fill, paired in this order with the pattern's length-mask
	 * bits 1, 2, 4 ... 512.
	 */
	public static final int[] measureLengths = {96, 64, 48, 32, 24, 16, 12, 8, 56, 40};

	/** The ten chord-length choices, in the order of measureLengths. */
	public static final int[] modeValues = {96, 64, 48, 32, 24, 16, 12, 8, 56, 40};

	/** limits[0] is the default chord length. */
	public static final int[] limits = {64};

	/** Note lengths in units, strictly descending and ending with 1. */
	public static final int[] durations = {96, 64, 56, 48, 32, 28, 24, 16, 14, 12, 8, 7, 6, 4, 3, 2, 1};

	/** One distinct character per entry of durations. */
	public static final String[] symbols = {
			"w", "W", "\u24BD", "h", "H", "\u24C6", "q", "Q", "\u24BA", "e", "E", "\u24C8", "s", "S",
			"t", "T", "X"};

	/** Labels of modeValues, in the same order. */
	public static final String[] modeLabels = new String[modeValues.length];
	/** Another name of modeLabels. */
	public static final String[] DELTA_LABELS = modeLabels;

	static {
		for (int i = 0; i < modeValues.length; i++) {
			// Each label is the greedy spelling of the length; 56, for example, maps to symbols[2]
			// alone.
			modeLabels[i] = format(modeValues[i]);
		}
	}

	/** OR of the mask bits of the strings that sound (note >= 0). */
	public static int toMask(List<Integer> notes) {
		int mask = 0;
		if (notes == null) {
			return mask;
		}
		// Entries past the sixth and null entries are ignored. [-1,48,52,55,60,64] gives
		// 2|4|8|16|32 = 62, with the muted first string left out.
		for (int i = 0; i < notes.size() && i < stringMasks.length; i++) {
			Integer note = notes.get(i);
			if (note != null && note >= 0) {
				mask |= stringMasks[i];
			}
		}
		return mask;
	}

	public static int toPattern(List<Integer> notes) {
		return toMask(notes);
	}

	public static int encode(List<Integer> notes) {
		return toMask(notes);
	}

	/** Comma-joined values without spaces or brackets, e.g. "-1,48,52,55,60,64". */
	public static String join(List<Integer> values) {
		StringBuilder sb = new StringBuilder();
		if (values == null) {
			// A null list gives an empty string, the same as an empty list.
			return "";
		}
		for (int i = 0; i < values.size(); i++) {
			if (i > 0) {
				sb.append(',');
			}
			// A null entry is appended as the text "null".
			sb.append(values.get(i));
		}
		return sb.toString();
	}

	public static String encodeNotes(List<Integer> values) {
		return join(values);
	}

	/** Total length in units of a list of pattern entries. */
	public static int countNotes(List<Integer> patterns) {
		int total = 0;
		if (patterns == null) {
			return total;
		}
		for (Integer p : patterns) {
			// Shift binds tighter than &, so this reads the length byte; an entry of 16 << 8 | 63
			// adds 16. Entries must be non-null to unbox.
			total += p >> 8 & 0xff;
		}
		return total;
	}

	/** Symbol text for a length in units, split greedily into the longest durations. */
	public static String format(int length) {
		StringBuilder sb = new StringBuilder();
		int rest = length;
		// i advances only when the current duration is too large, so a duration can repeat. 40
		// gives 32 then 8, which is "HE". Because durations ends with 1, every positive length is
		// fully spelled; zero or a negative length gives an empty string.
		for (int i = 0; i < durations.length && rest > 0; ) {
			if (durations[i] <= rest) {
				sb.append(symbols[i]);
				rest -= durations[i];
			} else {
				i++;
			}
		}
		return sb.toString();
	}

	public static String formatTotal(int length) {
		return format(length);
	}

	/** Symbol text for the length of one pattern entry. */
	public static String unitName(int length) {
		return format(length);
	}
}
