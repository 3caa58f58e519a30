/*
 * Shows the given message in an alert over MainActivity, titled with the warning string resource.
 */
package app.ui;

import app.chord.view.AlertHelper;

import com.midador.chorditor.MainActivity;
import com.midador.chorditor.R;

public final class WarningDialogHelper {
    public final MainActivity activity;
    public WarningDialogHelper(MainActivity activity) {
        this.activity = activity;
    }
    public final void showWarning(String message) {
        AlertHelper.showMessage(activity, activity.getString(R.string.warning), message);
    }
}
