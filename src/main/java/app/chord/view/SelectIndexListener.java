/*
 * Records the picked item index as the owner's columnChoice, which ConfirmChoiceListener later
 * reads to choose a column count.
 */
package app.chord.view;

import android.content.DialogInterface;

public final class SelectIndexListener implements DialogInterface.OnClickListener {

    public final ChordListView owner;

    public SelectIndexListener(ChordListView view) {
        owner = view;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        owner.columnChoice = which;
    }
}
