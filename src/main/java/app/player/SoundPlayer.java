/*
 * Lazily creates the process-wide SoundBank.instance while holding the lock on SoundBank.class, so
 * concurrent constructions share one bank, and each SoundPlayer keeps a reference to it.
 */
package app.player;

import android.content.Context;

/**
 * Gives a view the string samples: holds the shared SoundBank, creating it on first use.
 */
public final class SoundPlayer {

	/** The shared bank; its pool plays sampleIds[string][0 or 1]. */
	public final SoundBank bank;

	public SoundPlayer(Context context) {
		synchronized (SoundBank.class) {
			if (SoundBank.instance == null) {
				Context app = context.getApplicationContext();
				SoundBank.instance = new SoundBank(app != null ? app : context);
			}
			bank = SoundBank.instance;
		}
	}
}
