/*
 * Opens prg.db once per process and keeps the helper, its database and a PrgDao in static fields,
 * rebuilt by getInstance whenever the helper or database field is null.
 */
package app.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public final class PrgDbHelper extends SQLiteOpenHelper {

	public static PrgDao prgDao = null;
	public static PrgDbHelper instance;
	public static SQLiteDatabase database;

	public static synchronized PrgDbHelper getInstance(Context context) {
		if (PrgDbHelper.database == null || PrgDbHelper.instance == null) {
			instance = new PrgDbHelper(context);
			try {
				// On SQLiteException the error is only logged and database stays null, so a later
				// call retries.
				database = instance.getWritableDatabase();
				prgDao = new PrgDao(database);
			} catch (SQLiteException e) {
				Log.e("DBPrg", e.toString());
			}
		}
		return instance;
	}

	public PrgDbHelper(Context context) {
		// database name, 
		// DB version
		super(context, "prg.db", null, 1);
	}

	@Override
	public final void close() {
		// Clearing the static field after closing makes the next getInstance open a fresh
		// connection.
		SQLiteDatabase.releaseMemory();
		if (PrgDbHelper.database != null) PrgDbHelper.database.close();
		PrgDbHelper.database = null;
		super.close();
	}

	@Override
	public final void onCreate(SQLiteDatabase db) {
	}

	@Override
	public final void onUpgrade(SQLiteDatabase database, int oldVersion,
			int newVersion) {
	}

}
