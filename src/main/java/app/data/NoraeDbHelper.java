/*
 * Opens norae.db once and shares the helper, the database and a NoraeDao in static fields;
 * getInstance rebuilds all of them whenever the database or helper field is null, and close clears
 * the database field so the next call reopens it.
 */
package app.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public final class NoraeDbHelper extends SQLiteOpenHelper {

	public static NoraeDao noraeDao = null;
	/** Another name of noraeDao. */
	public static NoraeDao songTable;
	public static NoraeDbHelper instance;
	public static SQLiteDatabase database;

	public synchronized static NoraeDbHelper getInstance(Context context) {
		if (database == null || instance == null) {
			instance = new NoraeDbHelper(context);
			try {
				// A failed open is only logged, leaving database null so the next getInstance
				// retries.
				database = instance.getWritableDatabase();
				noraeDao = new NoraeDao(database);
				songTable = noraeDao;
			} catch (SQLiteException e) {
				Log.e("DBNorae", e.toString());
			}
		}
		return instance;
	}

	public NoraeDbHelper(Context context) {
		// database name, 
		// DB version
		super(context, "norae.db", null, 1);
	}

	@Override
	public final void close() {
		SQLiteDatabase.releaseMemory();
		if (database != null) database.close();
		database = null;
		super.close();
	}

	@Override
	public final void onCreate(SQLiteDatabase db) {
		// data is NOT NULL, so a record saved with null data makes the write fail.
		db.execSQL("CREATE TABLE IF NOT EXISTS norae (" +
				"ts INTEGER, " +
				"title TEXT, " +
				"data TEXT NOT NULL)");
	}

	@Override
	public final void onUpgrade(SQLiteDatabase database, int oldVersion,
			int newVersion) {
	}

}
