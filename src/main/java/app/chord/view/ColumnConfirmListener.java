/*
 * On OK, parses the selChoices entry at the owner's selectedIndex as a column count and applies it
 * through applyLayoutCols; the entries must be integer strings.
 */
package app.chord.view;

import android.content.DialogInterface;

public final class ColumnConfirmListener implements DialogInterface.OnClickListener {

    public final ChordColumnView owner;
    public final String selChoices[];

    public ColumnConfirmListener(ChordColumnView owner, String[] selChoices) {
        this.owner = owner;
        this.selChoices = selChoices;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        ChordColumnView.applyLayoutCols(owner, Integer.parseInt(selChoices[owner.selectedIndex]));
    }
}
