/*
 * Records the index tapped in a single-choice dialog in the owner's selectedIndex, where
 * ColumnConfirmListener reads it on confirm.
 */
package app.chord.view;

import android.content.DialogInterface;

public final class ColumnChoiceListener implements DialogInterface.OnClickListener {

    public final ChordColumnView owner;

    public ColumnChoiceListener(ChordColumnView owner) {

        this.owner = owner;
    }
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        owner.selectedIndex = which;
    }
}
