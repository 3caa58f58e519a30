/*
 * Column lists for chord and grp queries: SQLite's * omits the implicit rowid, so sets that need
 * it name it first, and the join list aliases columns to bare names that ChordDao.findChord looks
 * up.
 */
package app.data;

public interface ChordColumns {
	String[] ROWID_ALL = {"rowid", "*"};
	String[] CHORD_BASIC_COLUMNS = {"rowid", "notes", "fingers"};
	/** Callers' names of the sets above. */
	String[] groupColumns = ROWID_ALL, PATTERN_COLUMNS = ROWID_ALL, PROJECTION = CHORD_BASIC_COLUMNS;
	String[] CHORD_JOIN_COLUMNS = {
			"chord.rowid as rowid",
			"chord.notes as notes",
			"chord.fingers as fingers",
			"grp.k1 as k1",
			"grp.k2 as k2",
			"chord.gid as gid",
			"chord.maxf as maxf",
	};
}
