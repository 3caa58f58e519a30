/*
 * Deferred action around a ready-built intent: proceed() passes it unchanged to the main
 * activity's result launcher, so the caller chooses the target and extras.
 */
package app.ui;

import android.content.Intent;

import com.midador.chorditor.MainActivity;

public final class IntentLauncher implements MainActivity.ActionCallback {
    public final MainActivity activity;
    public final Intent intent;

    public IntentLauncher(MainActivity mainActivity, Intent intent) {
        this.activity = mainActivity;
        this.intent = intent;
    }

    @Override // com.midador.chorditor.MainActivity.ActionCallback
    public final void proceed() {
        MainActivity mainActivity = this.activity;
        Intent intent = this.intent;
        mainActivity.activityLauncher.launch(intent);
    }
}
