/*
 * Sends a ListPopupWindow row click to a MenuCallback.
 */
package app.player;

import android.view.View;
import android.widget.AdapterView;

import androidx.appcompat.widget.ListPopupWindow;

/** Hands a popup row's position and id to its MenuCallback, then closes the popup. */
public final class PopupItemListener implements AdapterView.OnItemClickListener {
	public final ListPopupWindow popup;
	public final MenuCallback callback;

	public PopupItemListener(ListPopupWindow popup, MenuCallback callback) {
		this.popup = popup;
		this.callback = callback;
	}

	@Override
	public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Runs before dismiss, so onItemSelected always comes before the onDismiss that
		// PopupDismissListener sends for the same popup.
		callback.onItemSelected(position, id);
		popup.dismiss();
	}
}
