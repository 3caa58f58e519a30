package app.ui;

import android.content.DialogInterface;

import com.midador.chorditor.MainActivity;
import com.midador.chorditor.SplashActivity;

/**
 * kind decides how target is cast. Kind 0 needs a MainActivity.AdFallback, and any other kind
 * needs a SplashActivity, or the cast throws.
 */
public final class DialogClickDispatcher implements DialogInterface.OnClickListener, DialogInterface.OnCancelListener {
    public final int kind;
    public final Object target;

    public DialogClickDispatcher(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    /** A dialog closed with Back or a tap outside does what its Cancel button does. */
    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        onClick(dialogInterface, DialogInterface.BUTTON_NEGATIVE);
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        switch (kind) {
            case 0:
                ((MainActivity.AdFallback) target).onFallback();
                return;
            default:
                SplashActivity self = (SplashActivity) target;
                // exiting, set by onBackPressed, and adShown are cleared before scheduleNext runs.
                self.exiting = false;
                self.adShown = false;
                self.scheduleNext();
        }
    }
}
