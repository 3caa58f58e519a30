/*
 * Access object for the prg database, offering only BaseDao's query.
 */
package app.data;

import android.database.sqlite.SQLiteDatabase;

public final class PrgDao extends BaseDao implements PrgRecord.PrgColumns {

	public PrgDao(SQLiteDatabase db) {
		super(db);
	}

}
