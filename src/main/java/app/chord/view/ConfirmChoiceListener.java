/*
 * On confirm, parses the entry of choices at the owner's columnChoice as an integer and applies it
 * as the column count through ChordListView.applyLayoutCols.
 */
package app.chord.view;

import android.content.DialogInterface;

public final class ConfirmChoiceListener implements DialogInterface.OnClickListener {

    public final ChordListView owner;
    public final String[] choices;

    public ConfirmChoiceListener(ChordListView view, String[] params) {
        owner = view;
        choices = params;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int id) {
        ChordListView view = owner;
        String[] params = choices;
        ChordListView.applyLayoutCols(view, Integer.parseInt(params[view.columnChoice]));
    }
}
