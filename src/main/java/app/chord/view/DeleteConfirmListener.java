/*
 * Deletes a saved pattern when the delete dialog is confirmed, then reloads and redraws the
 * pattern grid.
 */
package app.chord.view;

import android.content.DialogInterface;

import app.player.PatternData;

public final class DeleteConfirmListener
		implements DialogInterface.OnClickListener {
	
	public final PatternListView patternView;
	public final PatternData pattern;
	
	public DeleteConfirmListener(
			PatternListView patternView, PatternData pattern) {
		this.patternView = patternView;
		this.pattern = pattern;
	}
	
	@Override
	public final void onClick(DialogInterface dialogInterface, int i) {
		// The row is matched by rowid; the reload keeps the current delta, mask and selection, and
		// the selection falls back to 0 if it is now past the end.
		patternView.database.db.delete("pattern", "rowid = ?",
				new String[]{String.valueOf(pattern.rowId)});
		PatternListView.PatternAdapter adapter
				= PatternListView.adapterOf(patternView);
		adapter.loadPatterns(
				patternView.delta,
				patternView.mask,
				patternView.selectedIndex);
		adapter.notifyDataSetChanged();
	}
}
