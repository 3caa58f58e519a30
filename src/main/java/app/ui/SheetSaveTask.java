/*
 * Follow-up to a save attempt: it dismisses the wait dialog, then shows the result list in a
 * message dialog, or a cannot-save warning when the list is empty.
 */
package app.ui;

import com.midador.chorditor.R;
import com.midador.chorditor.SheetActivity;

import java.util.ArrayList;
import java.util.List;

public final class SheetSaveTask implements Runnable {
    public final List notes;
    public final SheetActivity sheet;

    public SheetSaveTask(SheetActivity sheetActivity, ArrayList arrayList) {
        this.sheet = sheetActivity;
        this.notes = arrayList;
    }

    @Override // java.lang.Runnable
    public final void run() {
        SheetActivity sheetActivity = this.sheet;
        List list = this.notes;
        int i = SheetActivity.DEFAULT_FLAG;
        // The wait dialog is dismissed first in both branches, before any other dialog is shown.
        sheetActivity.dismissWaitDialog();
        if (list.size() > 0) {
            sheetActivity.showMessageDialog(null, list);
        } else {
            app.chord.view.AlertHelper.showAlert(sheetActivity, sheetActivity.getString(R.string.warning), sheetActivity.getString(R.string.cannot_save));
        }
    }
}
