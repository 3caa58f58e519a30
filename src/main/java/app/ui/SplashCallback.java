/*
 * Serves two unrelated callers through one target object. When the consent info update fails, it
 * sets the splash activity's loading flag and sends message 1001 to its handler. On proceed, it
 * starts FindActivity through the settings listener's activity launcher.
 */
package app.ui;

import android.content.Intent;

import app.consent.ConsentFormCallback;

import com.google.android.ump.ConsentInformation;
import com.google.android.ump.FormError;
import com.midador.chorditor.FindActivity;
import com.midador.chorditor.MainActivity;
import com.midador.chorditor.SettingsMenuListener;
import com.midador.chorditor.SplashActivity;

public final class SplashCallback implements ConsentInformation.OnConsentInfoUpdateFailureListener,
        MainActivity.ActionCallback {
    /**
     * The type of target depends on the method called: ConsentFormCallback for
     * onConsentInfoUpdateFailure, SettingsMenuListener for proceed.
     */
    private final Object target;

    public SplashCallback(Object obj) {
        target = obj;
    }

    @Override
    public final void onConsentInfoUpdateFailure(FormError error) {
        // As with a consent form error in ConsentCallback, this failure still sends 1001, so the
        // splash flow continues with loading set instead of stopping.
        SplashActivity activity = (SplashActivity)((ConsentFormCallback)target).activity;
        activity.loading = true;
        activity.handler.sendEmptyMessage(1001);
    }

    @Override
    public final void proceed() {
        SettingsMenuListener listener = (SettingsMenuListener)target;
        Intent intent = new Intent(listener.activity, FindActivity.class);
        listener.activity.activityLauncher.launch(intent);
    }
}
