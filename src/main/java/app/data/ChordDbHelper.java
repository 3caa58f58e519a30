/*
 * Opens chord.db once per process and keeps the helper, the open database and a ChordDao over it
 * in static fields. getInstance builds them whenever the database or helper field is null, and
 * close clears the database field so the next getInstance starts over.
 */
package app.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public final class ChordDbHelper extends SQLiteOpenHelper {

	public static ChordDao chordDao;
	/** Another name of chordDao. */
	public static ChordDao dao;
	public static ChordDbHelper instance;
	public static SQLiteDatabase database;

	public static synchronized ChordDbHelper getInstance(Context context) {
		if (ChordDbHelper.database == null || ChordDbHelper.instance == null) {
			instance = new ChordDbHelper(context);
			try {
				// If opening fails the error is only logged, database stays null and the DAO
				// fields keep their previous values, so the next call tries again.
				database = instance.getWritableDatabase();

				chordDao = new ChordDao(database);
				dao = chordDao;

			} catch (SQLiteException e) {
				Log.e("DBChord", e.toString());
			}
		}
		return instance;
	}

	public ChordDbHelper(Context context) {
		// database name, 
		// DB version
		super(context, "chord.db", null, 1);
	}

	@Override
	public final void close() {
		SQLiteDatabase.releaseMemory();
		if (ChordDbHelper.database != null) ChordDbHelper.database.close();
		ChordDbHelper.database = null;
		super.close();
	}

	@Override
	public final void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS" + " pattern (" +
				"type INTEGER NOT NULL, " +
				"memo TEXT, " + // パターン名
				"pri INTEGER NOT NULL, " +
				"delta INTEGER NOT NULL, " +
				"dmask INTEGER NOT NULL, " +
				"mask INTEGER NOT NULL, " +
				"patterns TEXT NOT NULL" + ")");
	}

	@Override
	public final void onUpgrade(SQLiteDatabase db, int old, int _new) {
	}
}
