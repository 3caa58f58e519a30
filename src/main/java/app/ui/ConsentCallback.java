/*
 * Handles the consent form closing. A dismissal with an error sets the splash activity's loading
 * flag, while a clean dismissal stores consent as true in the shared settings. Either way, message
 * 1001 is sent to the splash handler.
 */
package app.ui;

import android.content.SharedPreferences;

import app.consent.ConsentFormCallback;
import com.google.android.ump.ConsentForm;
import com.google.android.ump.FormError;
import com.midador.chorditor.ConsentManager;
import com.midador.chorditor.SplashActivity;
import app.player.Settings;

public final class ConsentCallback implements ConsentForm.OnConsentFormDismissedListener {
    private final ConsentManager.ConsentCallback callback;

    public ConsentCallback(ConsentManager.ConsentCallback obj){
        callback = obj;
    }

    @Override
    public final void onConsentFormDismissed(FormError error) {
        // callback must be a ConsentFormCallback whose activity is a SplashActivity, or these
        // casts throw.
        SplashActivity activity = (SplashActivity)((ConsentFormCallback)callback).activity;
        if(error != null)
            activity.loading = true;
        else {
            SharedPreferences.Editor editor = Settings.prefs.edit();
            editor.putBoolean("consent", true);
            editor.apply();
        }
        activity.handler.sendEmptyMessage(1001); //  다음 절차 진행
    }
}
