package app.ui;

import android.content.SharedPreferences;

import com.midador.chorditor.ConsentManager;
import com.midador.chorditor.SplashActivity;
import consent.ConsentError;
import consent.ConsentPrompt;
import app.player.Settings;
import splash.SplashConsentListener;

public final class ConsentCallback implements ConsentPrompt.DismissListener {
    private final ConsentManager.Callback callback;

    public ConsentCallback(ConsentManager.Callback obj){
        callback = obj;
    }

    @Override
    public final void onDismissed(ConsentError error) {
        SplashActivity activity = (SplashActivity)((SplashConsentListener)callback).activity;
        // On error, only loading is set and consent is not stored. Both paths send 1001, so the
        // splash continues either way.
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
