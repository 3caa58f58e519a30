/*
 * Records the tapped choice of the column dialog in pendingColumn, for ColumnConfirmListener2 to
 * read on OK.
 */
package app.chord.view;

import android.content.DialogInterface;

public final class ColumnSelectListener
		implements DialogInterface.OnClickListener {
	
	public final PatternListView patternView;
	
	public ColumnSelectListener(PatternListView patternView) {
		this.patternView = patternView;
	}
	
	@Override
	public final void onClick(DialogInterface dialogInterface, int which)
	{
		patternView.pendingColumn = which;
	}
}
