/*
 * Callback for a selected pattern, with its view and position.
 */
package app.chord.view;

import android.view.View;

public interface PatternSelectCallback {
	void onPatternSelected(
			View view, int position, int fromPattern);
}
