/*
 * Resets what one test leaves behind and gives the screen tests their shared moves. reset() nulls
 * the static fields of the named classes by reflection, clears the app singletons and banner state
 * it can reach directly, and sets the billing and consent answers back to their defaults.
 * installDatabases() builds on reset() and then puts the asset databases in place, so it must not
 * be followed by another reset(). The UI helpers work on whatever popup or dialog Robolectric saw
 * last and idle the main looper after each click, so posted callbacks have run before the next
 * assertion.
 */
package com.midador.chorditor;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.time.Duration;

/**
 * Test set-up: clears the app's static singletons, which outlive one test's application, resets the
 * stand-ins' answers, and copies the
 * bundled databases as SplashActivity does; and the UI helpers the screen tests share.
 */
public final class TestState {

	public static Context reset() {
		// Only these classes get the reflective sweep; singletons outside them are cleared one by
		// one below.
		for (String name : new String[]{"app.player.Settings", "app.data.ChordDbHelper", "app.data.NoraeDbHelper",
				"app.data.PrgDbHelper", "app.player.SoundBank"}) {
			try {
				for (Field f : Class.forName(name).getDeclaredFields()) {
					// Only static, non-final, reference-typed fields are nulled: a primitive
					// cannot take null, and setting a final field throws. So a static counter of
					// primitive type or a final cache in these classes keeps its value from test
					// to test.
					if (java.lang.reflect.Modifier.isStatic(f.getModifiers()) && !f.getType().isPrimitive()
							&& !java.lang.reflect.Modifier.isFinal(f.getModifiers())) {
						f.setAccessible(true);
						f.set(null, null);
					}
				}
			} catch (ReflectiveOperationException e) {
				// A missing class or an inaccessible field fails the test at set-up instead of
				// letting it run on stale state.
				throw new AssertionError(e);
			}
		}
		BillingManager.instance = null;
		ConsentManager.instance = null;
		InterstitialManager.instance = null;
		app.ui.ReviewHelper.instance = null;
		BannerActivity.slotCache.clear();
		// -1 is the slot index before any banner slot has been chosen.
		BannerActivity.currentSlotIndex = -1;
		BannerAdListener.clickCount = 0;
		com.android.billingclient.api.StandInBilling.reset();
		// Consent answers NOT_REQUIRED for both status and privacy options, so the app starts
		// without asking for consent unless a test sets another answer.
		com.google.android.ump.StandInConsent.answer(com.google.android.ump.ConsentInformation.ConsentStatus.NOT_REQUIRED,
				com.google.android.ump.ConsentInformation.PrivacyOptionsRequirementStatus.NOT_REQUIRED);
		return RuntimeEnvironment.getApplication();
	}

	/** reset(), then the databases copied from the assets, as the splash screen leaves them. */
	public static Context installDatabases() throws Exception {
		// reset() comes first, so no helper still holds a database opened by an earlier test when
		// the file is replaced.
		Context context = reset();
		for (String db : new String[]{"chord.db", "prg.db"}) {
			File out = context.getDatabasePath(db);
			// On a fresh install the databases folder may not exist yet, and FileOutputStream does
			// not create parent folders.
			out.getParentFile().mkdirs();
			try (InputStream in = context.getAssets().open(db); OutputStream os = new FileOutputStream(out)) {
				// FileOutputStream truncates, so a copy left by an earlier test is overwritten,
				// not appended to.
				in.transferTo(os);
			}
		}
		return context;
	}

	// ---- UI helpers ----

	/** Idles the main looper for 10 ms. */
	public static void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
	}

	/** The first ListView in v's tree, depth first; null if none. */
	public static ListView findList(View v) {
		// The search is depth first and pre-order: v itself is checked before its children, and
		// the first match in child order wins.
		if (v instanceof ListView) return (ListView) v;
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				ListView l = findList(((ViewGroup) v).getChildAt(i));
				if (l != null) return l;
			}
		}
		return null;
	}

	/** Picks the row of the popup shown last whose item id is itemId, then idles; fails if there is none. */
	public static void pickPopupRow(long itemId) {
		PopupWindow w = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		// If no popup has been shown, w is null and this line throws instead of reaching fail().
		ListView list = findList(w.getContentView());
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (list.getAdapter().getItemId(i) == itemId) {
				// A null row view is passed because only the position and id are used to dispatch
				// the click.
				list.performItemClick(null, i, itemId);
				idle();
				return;
			}
		}
		fail("no menu row " + itemId);
	}

	/** The dialog shown last. */
	public static AlertDialog dialog() {
		// The cast throws ClassCastException if the last dialog is not an androidx AlertDialog,
		// such as a platform one.
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	/** The message text of the dialog shown last. */
	public static String message() {
		// The standard android.R.id.message view only holds text when the dialog was given a plain
		// message rather than a custom layout.
		return ((TextView) dialog().findViewById(android.R.id.message)).getText().toString();
	}

	/** Clicks the positive button of the dialog shown last, then idles. */
	public static void ok() {
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}
}
