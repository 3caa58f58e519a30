/*
 * Reads chords and chord groups from the chord and grp tables and converts between stored text and
 * Java values. Each finder runs one parameterized query through BaseDao.query, copies the first
 * row into a new object by column name, closes the cursor and returns null when nothing matches.
 * The static helpers parse comma-separated integers, map the word major to and from an empty
 * string, and flatten a pattern into pattern table columns.
 */
package app.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.player.PatternData;

import java.util.ArrayList;

public final class ChordDao extends BaseDao implements ChordColumns {

	public ChordDao(SQLiteDatabase db) {
		super(db);
	}

	/**
	 * Keys match the pattern table in ChordDbHelper.onCreate: priority goes to pri, beats to delta
	 * and lengthMask to dmask, and the pattern list is stored as the single string ChordCodec.join
	 * returns.
	 */
	public static ContentValues toContentValues(PatternData pattern) {

		ContentValues values = new ContentValues();

		values.put("memo", pattern.memo);
		values.put("type", pattern.type);

		values.put("pri", pattern.priority);
		values.put("delta", pattern.beats);
		values.put("mask", pattern.mask);
		values.put("dmask", pattern.lengthMask);
		values.put("patterns", app.music.ChordCodec.join(pattern.patterns));
		return values;
	}

	/**
	 * Null and major in any letter case both become empty, so findGroup stores no suffix for them;
	 * other text comes back unchanged.
	 */
	public static String emptyIfMajor(String text) {
		if (text == null || text.toLowerCase().equals("major")) {
			return "";
		}
		return text;
	}

	/**
	 * Null, empty and any casing of major all give the canonical Major, e.g. MAJOR gives Major.
	 */
	public static String majorIfEmpty(String text) {
		if (text == null || text.length() == 0 || text.toLowerCase().equals("major")) {
			return "Major";
		}
		return text;
	}

	/**
	 * Splits on commas and parses each piece, so 3,0,2 gives [3, 0, 2]; null gives null, while an
	 * empty string or a piece with spaces makes Integer.parseInt throw NumberFormatException.
	 */
	public static ArrayList parseIntList(String text) {
		if (text == null) {
			return null;
		}
		ArrayList numbers = new ArrayList();
		String[] strings = text.split(",");
		for (String string : strings) {
			numbers.add(Integer.parseInt(string));
		}
		return numbers;
	}

	public static ArrayList parseArray(String text) {
		return parseIntList(text);
	}

	public final Chord findChord(long chordId) {
		// The left join still returns the chord when its gid matches no grp row.
		Cursor c = this.query(
				"chord left join grp on chord.gid = grp.rowid",
				ChordColumns.CHORD_JOIN_COLUMNS,
				"chord.rowid = ?",
				new String[]{String .valueOf(chordId)},
				null);

		final Chord chord ;
		if (c.moveToFirst()) {
			int idxRowId = c.getColumnIndex("rowid");
			int idxGid = c.getColumnIndex("gid");
			int idxMaxf = c.getColumnIndex("maxf");
			int idxNotes = c.getColumnIndex("notes");
			int idxFingers = c.getColumnIndex("fingers");
			int idxK1 = c.getColumnIndex("k1");
			int idxK2 = c.getColumnIndex("k2");

			chord = new Chord();
			chord.rowId = c.getLong(idxRowId);
			chord.groupId = c.getLong(idxGid);
			chord.maxFret = c.getInt(idxMaxf);
			chord.notes = parseIntList(c.getString(idxNotes));
			chord.fingers = parseIntList(c.getString(idxFingers));
			c.getInt(idxK1);
			c.getInt(idxK2);
		} else {
			chord = null;
		}
		c.close();
		return chord;
	}

	public final ChordGroup findGroup(long groupId) {
		Cursor c = this.query(
				"grp",
				ChordColumns.ROWID_ALL,
				"rowid = ?",
				new String[]{String.valueOf(groupId)},
				null);

		final ChordGroup group;
		if (c.moveToFirst()) {
			int idxRowId = c.getColumnIndex("rowid");
			int idxK1 = c.getColumnIndex("k1");
			int idxK2 = c.getColumnIndex("k2");
			int idxSb1 = c.getColumnIndex("sb1");
			int idxSb2 = c.getColumnIndex("sb2");
			int idxName1 = c.getColumnIndex("name1");
			int idxName2 = c.getColumnIndex("name2");
			int idxCount = c.getColumnIndex("count");
			int idxType = c.getColumnIndex("type");
			int idxPri = c.getColumnIndex("pri");

			group = new ChordGroup();
			group.rowId = c.getLong(idxRowId);
			group.key1 = c.getInt(idxK1);
			group.key2 = c.getInt(idxK2);
			group.subBase1 = c.getInt(idxSb1);
			group.subBase2 = c.getInt(idxSb2);
			group.primaryName = emptyIfMajor(c.getString(idxName1));
			group.secondaryName = emptyIfMajor(c.getString(idxName2));
			c.getInt(idxCount);
			c.getInt(idxType);
			c.getInt(idxPri);
		} else {
			group = null;
		}
		c.close();
		return group;
	}
}
