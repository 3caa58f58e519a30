/*
 * When the capo dialog is confirmed, a changed picker value is stored in Settings.capo and saved
 * in preferences under "capo". The last chord is then reloaded, and if the chord view fragment
 * tagged "0" is showing, it reloads its chord from the activity's current row, group, base key and
 * name. An unchanged value writes and reloads nothing.
 */
package app.ui;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.NumberPicker;

import androidx.fragment.app.FragmentManager;

import app.player.Settings;
import com.midador.chorditor.MainActivity;

public final class CapoPickerListener implements DialogInterface.OnClickListener {
    public final MainActivity mainActivity;
    public final NumberPicker picker;

    @Override
    public void onClick(DialogInterface dialog, int which) {
        int newCapo = this.picker.getValue();
        int currentCapo = Settings.capo;
        if (newCapo != currentCapo) {
            this.mainActivity.settings.getClass();
            Settings.capo = newCapo;
            SharedPreferences.Editor prefs = Settings.prefs.edit();
            prefs.putInt("capo", newCapo);
            // apply() saves in the background, but Settings.capo already holds the new value, so
            // code that runs next reads it at once.
            prefs.apply();

            FragmentManager fragmentManager = this.mainActivity.getSupportFragmentManager();
            // The last chord is loaded before fragment "0" is reloaded, and that fragment is
            // reloaded only when chordView.isVisible() is true.
            this.mainActivity.loadLastChord();

            ChordViewFragment chordView = (ChordViewFragment) fragmentManager.findFragmentByTag("0");
            if (chordView != null && chordView.isVisible()) {
                // The activity's baseKey is cast to int because loadChord takes an int key.
                chordView.loadChord(this.mainActivity.rowId, this.mainActivity.groupId, (int) this.mainActivity.baseKey, this.mainActivity.chordName);
            }
        }
    }

    public CapoPickerListener(MainActivity mainActivity, NumberPicker picker) { this.mainActivity = mainActivity; this.picker = picker; }
}
