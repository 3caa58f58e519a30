package app.data;

public final class PrgRecord {

	public interface PrgColumns {
		/**
		 * PrgDao inherits these names by implementing PrgColumns.
		 */
		public String[] ALL_COLUMNS = {"rowid", "fk", "dd"};
	}

	public long rowId;

	public String name;
}
