/*
 * Applies the column count chosen in the column dialog when its OK button is pressed.
 */
package app.chord.view;

import android.content.DialogInterface;

public final class ColumnConfirmListener2
		implements DialogInterface.OnClickListener {
	
	public final PatternListView patternView;
	public final String[] values;
	
	public ColumnConfirmListener2(
			PatternListView patternView, String[] values) {
		this.patternView = patternView;
		this.values = values;
	}
	
	@Override
	public final void onClick(
			DialogInterface dialogInterface, int which) {
		// pendingColumn indexes the choice strings, e.g. index 2 of {"1","2","3"} sets 3 columns.
		final int cols = Integer.parseInt(values[patternView.pendingColumn]);
		PatternListView.setColumnsFor(patternView, cols);
	}
}
