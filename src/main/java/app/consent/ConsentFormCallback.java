/*
 * Carries the SplashActivity that the consent flow resumes with; the final activity field, set
 * once by the constructor, is its only state.
 */
package app.consent;

import com.midador.chorditor.ConsentManager;
import com.midador.chorditor.SplashActivity;

/**
 * The splash's consent callback. ConsentCallback (the consent form's answer) and SplashCallback
 * (a failed update) read its activity and carry on the splash themselves.
 */
public final class ConsentFormCallback implements ConsentManager.ConsentCallback {
    public final SplashActivity activity;

    public ConsentFormCallback(SplashActivity activity) {
        this.activity = activity;
    }
}
