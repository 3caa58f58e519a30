/*
 * Parses and prints a time signature as beats and a beat unit counted in pattern units. The string
 * constructor and toString map the denominators 2, 4 and 8 to 32, 16 and 8 and back, so "3/8"
 * survives a round trip, while "6/16" comes back as "6/4".
 */
package app.player;

/**
 * A time signature. beatUnit holds 8 for /8, 16 for /4 and 32 for /2.
 */
public final class TimeSignature {
	public byte beatUnit;
	public byte     beats;

	public TimeSignature(String string) {
		String[] arrays = string.split("/");

		// The cast wraps values above 127 to negative, and a non-numeric part throws
		// NumberFormatException.
		beats = (byte)Integer.parseInt(arrays[0]);

		String temp = arrays[1];
		byte base = 16;
		// Denominators other than 4, 8 or 2 fall back to 16. The input must contain "/".
		if(!temp.equals("4")) {
			if(temp.equals("8")) {
				base = 8;
			}
			else if(temp.equals("2")) {
				base = 32;
			}
		}

		beatUnit = base;
	}

	public TimeSignature(TimeSignature duration) {
		beats = duration.beats;
		beatUnit = duration.beatUnit;
	}

	public TimeSignature() {
		beats = 4;
		beatUnit = 16;
	}

	@Override
	public final String toString() {
		String res = String.valueOf(this.beats) + "/";
		String beat = "4";
		// Any other unit prints as "4".
		switch(beatUnit) {
			case 8: {
				beat = "8";
				break;
			}
			case 32: {
				beat = "2";
				break;
			}
		}

		res += beat;
		return res;
	}
}
