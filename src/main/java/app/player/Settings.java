/*
 * Loads the app's preferences file once into static fields and reads and writes a few flags
 * through it. getInstance builds the single instance, and its constructor fills prefs with its
 * other names, capo, hand, orientation and the typeface. Every static reader and writer then goes
 * through prefs, so one used before the first getInstance finds prefs null. The many extra methods
 * only forward to isPremium, isAdAllowed, setPremium or setLastAdTime.
 */
package app.player;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;

/**
 * The app's settings: one SharedPreferences file, "chorditor", and the values read from it at
 * load time. The static fields are filled by the first getInstance call, so callers that read
 * them call getInstance first.
 */
public final class Settings {

	private static final String FILE_NAME = "chorditor";
	private static final String KEY_PREMIUM = "premium";

	private static Settings instance;

	/** The preferences file, set by the first getInstance call. */
	public static SharedPreferences prefs;
	/** Other names of prefs. */
	public static SharedPreferences pref, preferences;
	/** Capo 0..11, pref "capo". Also the display shift of chord names. */
	public static int capo;
	/** Pref "use_hand": 0 right-handed, 1 left-handed. */
	public static int hand;
	/** Pref "board_orientation": 1 vertical board, 0 horizontal. */
	public static int orientation;
	/** The music-notation font, or Typeface.DEFAULT when the asset cannot be loaded. */
	public static Typeface typeface;
	/** Another name of typeface. */
	public static Typeface digiTypeface;

	private Settings(Context context) {
		pref = preferences = prefs = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
		// Read once at load time; later writes to these prefs do not update the static fields.
		capo = prefs.getInt("capo", 0);
		hand = prefs.getInt("use_hand", 0);
		// A board orientation that was never stored reads as 1, the vertical board.
		orientation = prefs.getInt("board_orientation", 1);
		Typeface face;
		// Any failure to create the font, such as a missing asset, is caught, and after loading
		// typeface is never null.
		try {
			face = Typeface.createFromAsset(context.getAssets(), "fonts/midador.ttf");
		} catch (Exception e) {
			face = null;
		}
		digiTypeface = typeface = face != null ? face : Typeface.DEFAULT;
	}

	/**
	 * Returns the single instance, built from the application context on the first call, which
	 * also loads the static values. Safe to call from any thread.
	 */
	public static synchronized Settings getInstance(Context context) {
		if (instance == null) {
			// The application context is kept rather than the caller's, so the singleton does not
			// hold on to an activity; if getApplicationContext returns null, the given context is
			// used.
			Context app = context.getApplicationContext();
			instance = new Settings(app != null ? app : context);
		}
		return instance;
	}

	/** The stored premium (no ads) flag, false until set. */
	public static boolean isPremium() {
		return prefs.getBoolean(KEY_PREMIUM, false);
	}

	/** Stores the premium flag. */
	public static void setPremium(boolean premium) {
		// apply writes to disk in the background, but the new value is visible at once to the next
		// read of prefs.
		prefs.edit().putBoolean(KEY_PREMIUM, premium).apply();
	}

	/**
	 * The second permission to show ads, next to pref "canAd": pref "consent", written when the
	 * consent form was dismissed without error.
	 */
	public static boolean isAdAllowed() {
		return prefs.getBoolean("consent", false);
	}

	/** Stores the time of the last interstitial ad, in ms, as pref "iadts". */
	public static void setLastAdTime(long time) {
		prefs.edit().putLong("iadts", time).apply();
	}

	/** Other names of getInstance. */
	public static Settings from(Context context) {
		return getInstance(context);
	}

	public static Settings load(Context context) {
		return getInstance(context);
	}

	/** Other names of isPremium: every premium reader answers the stored flag. */
	public static boolean isAdFree() {
		return isPremium();
	}

	public static boolean isAdsRemoved() {
		return isPremium();
	}

	public static boolean hasFreeAccess() {
		return isPremium();
	}

	public static boolean shouldOpenEditor() {
		return isPremium();
	}

	public static boolean isPrivacyOptionRequired() {
		return isPremium();
	}

	/**
	 * Stores the premium flag, not pref "consent".
	 */
	public static void setConsent(boolean premium) {
		setPremium(premium);
	}

	/** Other names of isAdAllowed. */
	public static boolean isAdRequired() {
		return isAdAllowed();
	}

	public static boolean canInitAds() {
		return isAdAllowed();
	}

	public static boolean isProMigrated() {
		return isAdAllowed();
	}

	/** Other names of setLastAdTime. */
	public static void markIadTs(long time) {
		setLastAdTime(time);
	}

	public static void setLastInterstitialTime(long time) {
		setLastAdTime(time);
	}

	public static void saveTime(long time) {
		setLastAdTime(time);
	}
}
