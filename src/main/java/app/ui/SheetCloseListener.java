/*
 * Dialog button handler that ends the sheet screen and returns an OK result with a from extra of
 * 1003 to its caller.
 */
package app.ui;

import android.content.DialogInterface;
import android.content.Intent;

import com.midador.chorditor.SheetActivity;

public final class SheetCloseListener implements DialogInterface.OnClickListener {
    public final SheetActivity activity;

    public SheetCloseListener(SheetActivity sheetActivity) {
        this.activity = sheetActivity;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int which) {
        this.activity.getClass();
        Intent intent = new Intent();
        intent.putExtra("from", 1003);
        // -1 is Activity.RESULT_OK.
        this.activity.setResult(-1, intent);
        this.activity.finish();
    }
}
