/*
 * Maps between the 17 spelled key names and the 12 pitch classes. keySemitones gives the pitch
 * class of a name index. noteIndex goes back through SHARP_INDEX or FLAT_INDEX, chosen by the
 * spelling flag from subBaseOf, so noteIndex(keySemitones[i], subBaseOf(i)) returns i for every
 * index; Db gives 1 and 1, which returns 2. keyBackground picks a colour resource from the first
 * letter of a chord name.
 */
package app.music;

import com.midador.chorditor.R;

/**
 * The 17-name key index used for chord roots and the key grid: the naturals with the sharp and
 * the flat spelling of each black key, C, C#, Db, D ... Bb, B.
 */
public final class MusicTheory {

	private MusicTheory() {
	}

	/** Key names by index 0..16. */
	public static final String[] keyNames = {
			"C", "C#", "Db", "D", "D#", "Eb", "E", "F", "F#", "Gb", "G", "G#", "Ab", "A", "A#", "Bb", "B"};

	/** Pitch class 0..11 of each key index. */
	public static final int[] keySemitones = {0, 1, 1, 2, 3, 3, 4, 5, 6, 6, 7, 8, 8, 9, 10, 10, 11};
	/** Other names of keyNames and keySemitones. */
	public static final String[] noteNames = keyNames, NOTE_NAMES = keyNames;
	public static final int[] keyValues = keySemitones;

	/** Key index of each pitch class, sharp spelling for the black keys. */
	private static final int[] SHARP_INDEX = {0, 1, 3, 4, 6, 7, 8, 10, 11, 13, 14, 16};
	/** Key index of each pitch class, flat spelling for the black keys. */
	private static final int[] FLAT_INDEX = {0, 2, 3, 5, 6, 7, 9, 10, 12, 13, 15, 16};

	/** Spelling flag of a key index: 1 for the flat names Db, Eb, Gb, Ab, Bb, else 0. */
	public static int subBaseOf(int index) {
		if (index < 0 || index >= keyNames.length) {
			return 0;
		}
		// Only the flat names end in a lower-case b; "B" is upper case, so index 16 counts as 0.
		return keyNames[index].endsWith("b") ? 1 : 0;
	}

	/**
	 * Key index of a pitch class: for a black key the flat name when subBase is 1, else the sharp
	 * name; a natural ignores subBase. The inverse of keySemitones and subBaseOf.
	 */
	public static int noteIndex(int semitone, int subBase) {
		// The double modulo brings any int into 0..11, so -1 gives 11 and then B; any subBase
		// other than 1 uses the sharp spelling.
		int pc = (semitone % 12 + 12) % 12;
		return subBase == 1 ? FLAT_INDEX[pc] : SHARP_INDEX[pc];
	}

	public static int baseKeyOf(int semitone, int subBase) {
		return noteIndex(semitone, subBase);
	}

	/** Background colour for a chord cell, by the first letter of its name; 0 for none. */
	public static int keyBackground(char letter) {
		// Only upper-case natural letters match; lower-case letters and other characters fall to
		// the default.
		switch (letter) {
			case 'C': return R.color.base_k0;
			case 'D': return R.color.base_k1;
			case 'E': return R.color.base_k2;
			case 'F': return R.color.base_k3;
			case 'G': return R.color.base_k4;
			case 'A': return R.color.base_k5;
			case 'B': return R.color.base_k6;
			default: return 0;
		}
	}

	public static int backgroundFor(char letter) {
		return keyBackground(letter);
	}
}
