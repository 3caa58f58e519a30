/*
 * Dialog button handler that turns developer mode off by writing false to the "developer"
 * preference. The dialog and the button index are ignored.
 */
package app.ui;

import android.content.DialogInterface;
import android.content.SharedPreferences;

import app.player.Settings;

import com.midador.chorditor.EditChordNameActivity;

public final class DisableDeveloperListener implements DialogInterface.OnClickListener {
    public final EditChordNameActivity activity;

    public DisableDeveloperListener(EditChordNameActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        EditChordNameActivity activity = this.activity;
        // The return value is unused; the call makes sure the static Settings.prefs is ready
        // before it is read.
        Settings.getInstance(activity);
        SharedPreferences.Editor editor = Settings.prefs.edit();
        editor.putBoolean("developer", false);
        // apply() stores the value in memory at once and writes it to disk in the background.
        editor.apply();
    }
}
