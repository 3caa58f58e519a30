package app.data;

import java.util.List;

/**
 * Both ids default to -1 until ChordDao.findChord fills them from a row.
 */
public final class Chord {

	// rowid for stored database
	public long rowId = -1L;

	// ChordGroup
	public long groupId = -1L;

	// フレットの最大値
	public int maxFret;

	// ノート位置
	public List<Integer> notes;

	// 指位置
	public List<Integer> fingers;
}
