package com.midador.chorditor;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;

/**
 * Test set-up: clears the app's static singletons, which outlive one test's application, and copies the
 * bundled databases as SplashActivity does.
 */
public final class TestState {

	public static Context reset() {
		for (String name : new String[]{"app.player.Settings", "app.data.ChordDbHelper", "app.data.NoraeDbHelper",
				"app.data.PrgDbHelper", "app.player.SoundBank"}) {
			try {
				for (Field f : Class.forName(name).getDeclaredFields()) {
					if (java.lang.reflect.Modifier.isStatic(f.getModifiers()) && !f.getType().isPrimitive()
							&& !java.lang.reflect.Modifier.isFinal(f.getModifiers())) {
						f.setAccessible(true);
						f.set(null, null);
					}
				}
			} catch (ReflectiveOperationException e) {
				throw new AssertionError(e);
			}
		}
		return RuntimeEnvironment.getApplication();
	}

	/** reset(), then the databases copied from the assets, as the splash screen leaves them. */
	public static Context installDatabases() throws Exception {
		Context context = reset();
		for (String db : new String[]{"chord.db", "prg.db"}) {
			File out = context.getDatabasePath(db);
			out.getParentFile().mkdirs();
			try (InputStream in = context.getAssets().open(db); OutputStream os = new FileOutputStream(out)) {
				in.transferTo(os);
			}
		}
		return context;
	}
}
