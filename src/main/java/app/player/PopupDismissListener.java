/*
 * Adapts PopupWindow's dismiss event to MenuCallback.onDismiss, for the popups that
 * PopupMenuHelper.show builds.
 */
package app.player;

import android.widget.PopupWindow;

/** Tells a MenuCallback that its popup closed. */
public final class PopupDismissListener implements PopupWindow.OnDismissListener {
	public final MenuCallback callback;

	public PopupDismissListener(MenuCallback callback) {
		this.callback = callback;
	}

	@Override
	public final void onDismiss() {
		callback.onDismiss();
	}
}
