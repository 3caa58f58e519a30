/*
 * Click handler that shows or hides the second name row in the chord name editor, following the
 * split checkbox.
 */
package app.ui;

import android.view.View;
import android.widget.LinearLayout;

import com.midador.chorditor.EditChordNameActivity;
import com.midador.chorditor.R;

public final class ChordNameVisibilityListener implements View.OnClickListener {
    public final EditChordNameActivity activity;

    public ChordNameVisibilityListener(EditChordNameActivity editChordNameActivity) {
        this.activity = editChordNameActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        EditChordNameActivity editChordNameActivity = this.activity;
        // Visibility 0 is VISIBLE and 4 is INVISIBLE, so an unchecked box hides the row but keeps
        // its space in the layout.
        boolean checked = editChordNameActivity.cb_split.isChecked();
        ((LinearLayout) editChordNameActivity.findViewById(R.id.layout_name2)).setVisibility(checked ? 0 : 4);
    }
}
