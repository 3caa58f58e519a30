/*
 * In-memory form of a norae row plus column sets; ALL_COLUMNS names rowid because * omits it, and
 * TITLE_COLUMNS leaves out data.
 */
package app.data;

public final class NoraeRecord {

	public interface NoraeColumns {
		String[] ALL_COLUMNS = {"rowid", "*"};
		String[] TITLE_COLUMNS = {"rowid", "ts", "title"};
	}

	/** Another name of NoraeColumns.ALL_COLUMNS. */
	public interface Columns {
		String[] ALL = NoraeColumns.ALL_COLUMNS;
	}

	public long rowId;  // For sqlite database
	public String data;
	public String title;
	public long timestamp;
}
