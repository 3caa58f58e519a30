/*
 * On confirm, deletes the group at position from table grp together with every chord whose gid is
 * that group's rowid, then drops the entry from the list and the adapter.
 */
package app.chord.view;

import android.content.DialogInterface;

import app.data.BaseDao;

public final class GroupDeleteListener implements DialogInterface.OnClickListener {

    public final ChordColumnView owner;
    public final int position;

    public GroupDeleteListener(ChordColumnView owner, int position) {
        this.owner = owner;
        this.position = position;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        ChordColumnView.ChordAdapter adapter = ChordColumnView.adapterOf(owner);
        BaseDao dao = owner.dataSource;
        long rowId = owner.chords.get(position).rowId;
        // remove the group together with its chords in one transaction
        dao.db.beginTransaction();
        int count;
        try {
            count = dao.db.delete("grp", "rowid = ?", new String[] {String.valueOf(rowId)});
            dao.db.delete("chord", "gid = ?", new String[] {String.valueOf(rowId)});
            dao.db.setTransactionSuccessful();
        } finally {
            // endTransaction commits only if setTransactionSuccessful was reached, so an exception
            // from either delete undoes both.
            dao.db.endTransaction();
        }
        // count is the number of grp rows removed; when it is zero, the list and the adapter stay
        // unchanged.
        if (count > 0) {
            owner.chords.remove(position);
            adapter.notifyItemRemoved(position);
        }
    }
}
