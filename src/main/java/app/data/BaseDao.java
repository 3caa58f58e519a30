package app.data;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public abstract class BaseDao {

	public SQLiteDatabase db;

	public BaseDao(SQLiteDatabase db) {
		this.db = db;
	}

	/**
	 * No grouping or having; a null order leaves row order to SQLite.
	 */
	public final Cursor query(String tableName, String[] columns,
			String where, String[] whereArg,
			String order) {
		return this.db.query(tableName, columns, where, whereArg, null, null, order);
	}

}
