/*
 * Dialog button handler that only reads a static flag, so pressing the button simply dismisses the
 * dialog.
 */
package app.ui;

import android.content.DialogInterface;

import com.midador.chorditor.MainActivity;

public final class ReadOnlyClickListener implements DialogInterface.OnClickListener {
    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int which) {
        int i = MainActivity.defaultFlag;
    }
}
