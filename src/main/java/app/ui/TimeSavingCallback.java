/*
 * On fallback, stores the current time through settings.saveTime and then runs the wrapped action.
 * A null action means only the time is saved.
 */
package app.ui;

import com.midador.chorditor.MainActivity;

public final class TimeSavingCallback implements MainActivity.AdFallback {
    public final MainActivity activity;
    public final MainActivity.ActionCallback listener;
    public TimeSavingCallback(MainActivity activity, MainActivity.ActionCallback listener) {
        this.activity = activity;
        this.listener = listener;
    }
    @Override
    public void onFallback() {
        MainActivity activity = this.activity;
        MainActivity.ActionCallback r = this.listener;
        activity.settings.saveTime(System.currentTimeMillis());
        if (r != null) r.proceed();
    }
}
