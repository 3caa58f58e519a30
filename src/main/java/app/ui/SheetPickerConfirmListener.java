/*
 * Dialog confirm handler that saves the picked number as the preview page and starts the export
 * task for that page.
 */
package app.ui;

import android.content.DialogInterface;
import android.widget.NumberPicker;

import com.midador.chorditor.SheetActivity;

public final class SheetPickerConfirmListener implements DialogInterface.OnClickListener {
    public final SheetActivity activity;
    public final NumberPicker picker;

    public SheetPickerConfirmListener(SheetActivity sheetActivity, NumberPicker numberPicker) {
        this.activity = sheetActivity;
        this.picker = numberPicker;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int which) {
        this.activity.previewPage = this.picker.getValue();
        SheetActivity sheetActivity = this.activity;
        // The task is given the value just stored, so the field and the export use the same page.
        SheetActivity.startExportTask(sheetActivity, sheetActivity.previewPage);
    }
}
