/*
 * Deletes the given chord's row from the chord table by rowid and refreshes the owning list when a
 * row was removed.
 */
package app.chord.view;

import android.content.DialogInterface;

import app.data.Chord;
import app.data.ChordDao;

public final class DeleteChordListener implements DialogInterface.OnClickListener {

    public final ChordListView owner;
    public final Chord chord;

    public DeleteChordListener(ChordListView view, Chord selected) {
        owner = view;
        chord = selected;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int id) {
        ChordDao database = owner.database;
        long rowId = chord.rowId;

        database.db.beginTransaction();
        int deleted;
        try {
            String[] args = {String.valueOf(rowId)};
            deleted = database.db.delete("chord", "rowid = ?", args);
            database.db.setTransactionSuccessful();
        } finally {
            // Ending the transaction commits only if it was marked successful, so a failing delete
            // is rolled back and its exception propagates.
            database.db.endTransaction();
        }

        if (deleted > 0) {
            owner.selectListener.getClass();
            owner.refresh();
        }
    }
}
