/*
 * Maps a menu index through the ChordCodec tables into the activity's delta and label, then
 * redraws the pattern list for the compose fragment's selected chord.
 */
package app.ui;

import android.view.View;
import android.widget.TextView;

import app.music.ChordCodec;
import com.midador.chorditor.ComposeFragment;
import com.midador.chorditor.MainActivity;
import com.midador.chorditor.R;
import app.player.MenuCallback;
import app.chord.view.PatternListView;

/** Switches the pattern mode and refreshes the pattern list. */
public final class PatternModeListener implements MenuCallback {
    private final MainActivity activity;
    private final View view;

    public PatternModeListener(MainActivity s, View v) {
        activity = s;
        view = v;
    }

    @Override
    public final void onItemSelected(int i, long l){
        int mode = activity.delta;
        // Index i reads two parallel tables, modeValues for the stored mode and modeLabels for the
        // shown text, so the two must stay in the same order.
        int newmode = ChordCodec.modeValues[i];

        // Picking the mode already held in delta does nothing, so neither the label nor the list
        // is redrawn.
        if(mode != newmode){
            activity.delta = newmode;
            ((TextView)view).setText(ChordCodec.modeLabels[i]);

            // The fragment is looked up by tag "2"; if it is absent, only delta and the label
            // change.
            ComposeFragment cfm = (ComposeFragment)activity.getSupportFragmentManager()
                    .findFragmentByTag("2");
            if(cfm != null) {
                ChordData chord = cfm.getSelectedChord();
                // 63 is the pattern value used when no chord is selected; otherwise the chord's
                // upperNotes are converted by ChordCodec.toPattern.
                int chordVal = 63;
                if(chord != null)
                    chordVal = ChordCodec.toPattern(chord.upperNotes);

                PatternListView patternListView = (PatternListView)
                        activity.findViewById(R.id.view_pattern_list);
                if(patternListView != null)
                    patternListView.setPatternState(activity.delta, chordVal, 0);
            }
        }
    }

    @Override
    public final void onDismiss(){}
}
