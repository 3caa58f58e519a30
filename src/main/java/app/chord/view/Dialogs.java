package app.chord.view;

/** The callers' name for AlertHelper: its static dialogs, reached as Dialogs.x(...). */
public final class Dialogs extends AlertHelper {
	private Dialogs() {
	}
}
