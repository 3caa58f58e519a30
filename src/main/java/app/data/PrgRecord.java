/*
 * Row holder for prg data and the column list used to select its rowid, fk and dd columns.
 */
package app.data;

public final class PrgRecord {

	public interface PrgColumns {
		public String[] ALL_COLUMNS = {"rowid", "fk", "dd"};
	}

	/** Another name of PrgColumns.ALL_COLUMNS. */
	public interface Columns {
		String[] ALL = PrgColumns.ALL_COLUMNS;
	}

	public long rowId;

	public String name;
}
