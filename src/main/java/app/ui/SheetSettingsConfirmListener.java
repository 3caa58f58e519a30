/*
 * Dialog confirm handler that applies sheet settings from a picker and two checkboxes, then
 * restarts the export at page 1.
 */
package app.ui;

import android.content.DialogInterface;
import android.widget.CheckBox;
import android.widget.NumberPicker;

import com.midador.chorditor.SheetActivity;

public final class SheetSettingsConfirmListener implements DialogInterface.OnClickListener {
    public final SheetActivity activity;
    public final NumberPicker picker;
    public final CheckBox rightHandBox;
    public final CheckBox verticalBox;

    public SheetSettingsConfirmListener(SheetActivity sheetActivity, NumberPicker numberPicker, CheckBox checkBox, CheckBox checkBox2) {
        this.activity = sheetActivity;
        this.picker = numberPicker;
        this.rightHandBox = checkBox;
        this.verticalBox = checkBox2;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int which) {
        this.activity.visibleStaves = this.picker.getValue();
        // The names do not match what is set: rightHandBox sets showLyrics and verticalBox sets
        // showChords.
        this.activity.showLyrics = this.rightHandBox.isChecked();
        this.activity.showChords = this.verticalBox.isChecked();
        SheetActivity sheetActivity = this.activity;
        // These settings are passed to SheetRenderer, which produces the page count, so the
        // preview restarts at page 1 instead of keeping an index from the old layout.
        sheetActivity.previewPage = 1;
        SheetActivity.startExportTask(sheetActivity, 1);
    }
}
