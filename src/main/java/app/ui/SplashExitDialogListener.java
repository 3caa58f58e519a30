/*
 * Closes SplashActivity when the dialog is clicked, whichever button was pressed.
 */
package app.ui;

import android.content.DialogInterface;

import com.midador.chorditor.SplashActivity;

public final class SplashExitDialogListener implements DialogInterface.OnClickListener {

    public final SplashActivity activity;

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.finish();
    }

    public SplashExitDialogListener(SplashActivity activity) {
        this.activity = activity;
    }
}
