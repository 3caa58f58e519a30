/*
 * Both methods are reached through PopupItemListener and PopupDismissListener when a popup row is
 * clicked or the popup closes.
 */
package app.player;

/** Receives the chosen item of a popup menu and its dismissal. */
public interface MenuCallback {
	/** position is the row; id is the menu id given to PopupMenuHelper (the row for a plain adapter). */
	void onItemSelected(int position, long id);

	void onDismiss();
}
