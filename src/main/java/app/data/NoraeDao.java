/*
 * Saves NoraeRecord rows into the norae table; insert and saveRecord forward to save.
 */
package app.data;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

public final class NoraeDao extends BaseDao implements NoraeRecord.NoraeColumns {

	public NoraeDao(SQLiteDatabase db) {
		super(db);
	}

	public final long save(NoraeRecord record, boolean hasRowId, long timestamp) {

		ContentValues values = new ContentValues();
		if (hasRowId) {
			values.put("rowid", record.rowId);
		}

		record.timestamp = timestamp;
		values.put("ts", timestamp);
		values.put("title", record.title);
		values.put("data", record.data);
		// replace overwrites the row with the same rowid when hasRowId is set, otherwise SQLite
		// assigns one; the new rowid, or -1 on failure, is returned but not stored in record.
		long result = this.database.replace("norae", null, values);
		return result;
	}

	public final long insert(NoraeRecord record, boolean hasRowId, long timestamp) {
		return save(record, hasRowId, timestamp);
	}

	public final long saveRecord(NoraeRecord record, boolean hasRowId, long timestamp) {
		return save(record, hasRowId, timestamp);
	}
}
