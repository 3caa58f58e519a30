/*
 * Base for the table access objects: it keeps one SQLiteDatabase under two field names, offers a
 * query wrapper with no grouping or having clause, and forwards static calls to the ChordDao
 * string and list helpers so any subclass can reach them.
 */
package app.data;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public abstract class BaseDao {

	public SQLiteDatabase database;
	/** Another name of database. */
	public SQLiteDatabase db;

	/**
	 * Both fields get the same reference, so code using either name sees one connection.
	 */
	public BaseDao(SQLiteDatabase db) {
		database = db;
		this.db = db;
	}

	public final Cursor query(String tableName, String[] columns,
			String where, String[] whereArg,
			String order) {
		return this.database.query(tableName, columns, where, whereArg, null, null, order);
	}

	/** Callers' names for ChordDao's static helpers. */
	public static String normalize(String text) {
		return ChordDao.majorIfEmpty(text);
	}

	public static String majorIfEmpty(String text) {
		return ChordDao.majorIfEmpty(text);
	}

	public static String decode(String text) {
		return ChordDao.emptyIfMajor(text);
	}

	public static String parseName(String text) {
		return ChordDao.emptyIfMajor(text);
	}

	public static java.util.ArrayList parseIntList(String text) {
		return ChordDao.parseIntList(text);
	}

	public static android.content.ContentValues toValues(app.player.PatternData pattern) {
		return ChordDao.toContentValues(pattern);
	}
}
