package app.data;

public final class NoraeRecord {

	public interface NoraeColumns {
		/**
		 * SELECT * alone omits rowid, so rowid is listed explicitly.
		 */
		String[] ALL_COLUMNS = {"rowid", "*"};
		String[] TITLE_COLUMNS = {"rowid", "ts", "title"};
	}

	public long rowId;  // For sqlite database
	public String data;
	public String title;
	public long timestamp;
}
