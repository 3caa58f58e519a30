/*
 * Receives the choice from a pattern cell's popup menu and forwards delete or edit to the adapter
 * as a long-click event.
 */
package app.chord.view;

import android.view.View;

import app.player.MenuCallback;
import com.midador.chorditor.R;

public final class PatternMenuListener implements MenuCallback {
	
	public final PatternListView.PatternHolder holder;
	public final View view;
	public final int position;
	
	public PatternMenuListener(
			PatternListView.PatternHolder holder, View view, int position) {
		this.holder = holder;
		this.view = view;
		this.position = position;
	}
	
	@Override
	public final void onItemSelected(int index, long id) {
		int key = (int)id;
		// Any other id is ignored.
		if (key == R.id.menu_delete || key == R.id.menu_edit)
			holder.listener.onValueChanged(position, key, true);
	}
	
	@Override
	public final void onDismiss() {
		// Rebinding on dismiss removes the cyan highlight from the long-pressed cell, including
		// when nothing was chosen.
		PatternListView.PatternAdapter adapter
				= PatternListView.adapterOf(holder.patternView);
		adapter.notifyDataSetChanged();
	}
}
