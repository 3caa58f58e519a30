/*
 * When a delete confirmation is accepted, deletes the given rowids from the "norae" table, then
 * drops the checked entries from NoraeActivity's RowAdapter. The ids come from the constructor,
 * and the adapter's checked array picks the list items to remove, so both must describe the same
 * selection. The list changes only when at least one database row was really removed.
 */
package app.ui;

import android.content.DialogInterface;

import app.data.BaseDao;
import app.data.NoraeDbHelper;
import com.midador.chorditor.NoraeActivity;
import com.midador.chorditor.R;

import java.util.Arrays;

public final class DeleteNoraeDialogListener implements DialogInterface.OnClickListener {

    public final NoraeActivity.RowAdapter adapter;
    public final long[] ids;

    @Override
    public void onClick(DialogInterface dialog, int which) {
        NoraeActivity.RowAdapter adapter = this.adapter;
        long[] ids = this.ids;
        adapter.activity.database.getClass();
        BaseDao dao = NoraeDbHelper.noraeDao;
        dao.getClass();
        int deleted = 0;
        // A null id array deletes nothing and so leaves the list unchanged.
        if (ids != null) {
            int count = ids.length;
            // Several ids are deleted in one transaction; if a delete throws before
            // setTransactionSuccessful, endTransaction in the finally block rolls them all back.
            if (count != 1) {
                dao.database.beginTransaction();
                try {
                    int len = ids.length;
                    int i = 0;
                    while (i < len) {
                        long id = ids[i];
                        String where = "rowid = ?";
                        String[] args = { String.valueOf(id) };
                        // Only deletes that removed a row are counted, so ids already gone add 0;
                        // for example, ids {4, 9} where only row 9 exists give deleted = 1.
                        deleted += dao.database.delete("norae", where, args) > 0 ? 1 : 0;
                        i++;
                    }
                    dao.database.setTransactionSuccessful();
                } finally {
                    dao.database.endTransaction();
                }
            } else {
                long id = ids[0];
                String where = "rowid = ?";
                String[] args = { String.valueOf(id) };
                deleted = dao.database.delete("norae", where, args) > 0 ? 1 : 0;
            }
        }
        if (deleted > 0) {
            int i;
            int size = adapter.items.size();
            // The walk runs from the end so that removing index i does not shift the items still
            // to be checked.
            for (i = size - 1; i >= 0; i--) {
                boolean checked = adapter.checked[i];
                if (checked) {
                    adapter.items.remove(i);
                }
            }
            // The checked flags are cleared only when items remain, while the count and the delete
            // menu item are reset either way.
            if (adapter.items.size() > 0) {
                Arrays.fill(adapter.checked, false);
            }
            adapter.checkedCount = 0;
            adapter.activity.optionsMenu.findItem(R.id.menu_delete).setVisible(false);
            adapter.notifyDataSetChanged();
        }
    }

    public DeleteNoraeDialogListener(NoraeActivity.RowAdapter adapter, long[] ids) {
        this.adapter = adapter;
        this.ids = ids;
    }
}
