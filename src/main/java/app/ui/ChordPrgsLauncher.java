/*
 * Carries out an action by building an intent for ChordPrgsActivity from the activity the edit
 * menu listener holds. The intent is launched through that activity's activityLauncher rather than
 * through startActivity.
 */
package app.ui;

import android.content.Intent;

import com.midador.chorditor.ChordPrgsActivity;
import com.midador.chorditor.EditMenuListener;
import com.midador.chorditor.MainActivity;

public final class ChordPrgsLauncher implements MainActivity.ActionCallback {
    public final EditMenuListener activity;
    public ChordPrgsLauncher(EditMenuListener activity) {
        this.activity = activity;
    }
    @Override
    public void proceed() {
        Intent intent = new Intent(activity.activity, ChordPrgsActivity.class);
        activity.activity.activityLauncher.launch(intent);
    }
}
