/*
 * Holds one chord group row and builds its display name from the root key, the primary suffix, an
 * optional slash bass and the secondary suffix.
 */
package app.data;

public final class ChordGroup {

	// rowid
	public long rowId;

	// 基準になるキー名 [0-11]
	public int key1;
	public int key2;

	// 主和音位相
	public int subBase1;
	public int subBase2;

	// ルート音の後に付けるコード名
	public String primaryName;
	public String secondaryName;

	// コード名を返す
	public static String formatName(ChordGroup group, int nK1, int disp) {

		int nKey = nK1;
		int nBase = group.subBase1;

		// 基準ノートを表示移調に従ってシフトする
		if (nKey < 0) {
			int base = app.music.MusicTheory.noteIndex(
					(disp > 0) ? (group.key1 + disp) % 12 : group.key1,
					nBase);
			nKey = base;
		}

		StringBuilder sb = new StringBuilder();

		sb.append(app.music.MusicTheory.keyNames[nKey]);
		if (group.primaryName != null && group.primaryName.isEmpty() == false) {
			sb.append(group.primaryName);
		}

		// key2 of -1 marks a chord without a separate bass note.
		if (group.key2 != -1) {
			// on-bass
			// 表示移調に合わせる
			sb.append("/");

			// 表示移調のパラメータと位相を判断して正しいインデクスを取得する
			int base = app.music.MusicTheory.noteIndex(
					(disp > 0) ? (group.key2 + disp) % 12 : group.key2,
					group.subBase2);
			sb.append(app.music.MusicTheory.keyNames[base]);
		}
		if (group.secondaryName != null && group.secondaryName.isEmpty() == false) {
			sb.append(group.secondaryName);
		}
		return sb.toString();
	}

	public static String toName(ChordGroup group, int nK1, int disp) {
		return formatName(group, nK1, disp);
	}

}
