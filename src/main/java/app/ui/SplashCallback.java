package app.ui;

import android.content.Intent;

import com.midador.chorditor.FindActivity;
import com.midador.chorditor.MainActivity;
import com.midador.chorditor.SettingsMenuListener;
import com.midador.chorditor.SplashActivity;
import consent.ConsentError;
import consent.ErrorListener;
import splash.SplashConsentListener;
import sync.Guard;
import work.Worker;

public final class SplashCallback implements ErrorListener,
        MainActivity.ActionCallback, Guard.Task {
    /**
     * The type of target depends on the method called: Worker for execute, SplashConsentListener
     * for onError, SettingsMenuListener for onAction.
     */
    private final Object target;

    public SplashCallback(Object obj) {
        target = obj;
    }

    @Override
    public final Object execute() {
        ((Worker)target).store.reset();
        // Always returns null; resetting the store is the only effect.
        return null;
    }

    @Override
    public final void onError(ConsentError error) {
        SplashActivity activity = (SplashActivity)((SplashConsentListener)target).activity;
        // A consent error still sets loading and sends 1001, the same as ConsentCallback does on
        // error, so the splash goes on.
        activity.loading = true;
        activity.handler.sendEmptyMessage(1001);
    }

    @Override
    public final void onAction() {
        SettingsMenuListener listener = (SettingsMenuListener)target;
        Intent intent = new Intent(listener.activity, FindActivity.class);
        listener.activity.activityLauncher.s(intent);
    }
}
