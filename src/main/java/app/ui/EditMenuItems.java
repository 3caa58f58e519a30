/*
 * Builds the compose editor's menu from its selection state. When selectedItems is non-null,
 * selection mode offers Unselect, plus Copy, Transpose and Delete once anything is selected.
 * Otherwise it offers Presets, Paste when pendingItems holds entries, and Select and Delete when
 * the song has bars. Each branch fills at most four entries, which matches the array size.
 */
package app.ui;

import android.app.Activity;

import com.midador.chorditor.ComposeFragment;
import com.midador.chorditor.R;

public final class EditMenuItems extends MenuItems {
    public EditMenuItems(Activity act, ComposeFragment editor) {
        int menu_count = 0;
        // 4 only sets the array size here; the real count is written at the end.
        itemCount = 4;
        itemIcons   = new int[itemCount];
        itemTitles  = new String[itemCount];
        itemIds     = new int[itemCount];

        // A non-null list means selection mode even when it is empty. In that case Unselect is the
        // only entry and the count is 1.
        if (editor.selectedItems != null) {
            itemIds[menu_count]     = R.id.menu_unselect;
            itemIcons[menu_count]   = R.drawable.ic_check_box_outline_blank_black_24dp;
            itemTitles[menu_count]  = act.getString(R.string.unselect);
            ++menu_count;

            if (editor.selectedItems.size() > 0) {
                itemIds[menu_count]     = R.id.menu_copy;
                itemIcons[menu_count]   = R.drawable.ic_content_copy_black_24dp;
                itemTitles[menu_count]  = act.getString(R.string.copy);
                ++menu_count;

                itemIds[menu_count]     = R.id.menu_transpose;
                itemIcons[menu_count]   = R.drawable.ic_swap_vert_black_24dp;
                itemTitles[menu_count]  = act.getString(R.string.transpose);
                ++menu_count;

                itemIds[menu_count] = R.id.menu_delete;
                itemIcons[menu_count] = R.drawable.ic_delete_black_24dp;
                itemTitles[menu_count] = act.getString(R.string.delete);
                ++menu_count;
            }
        } else {
            // not selecting item now
            itemIds[menu_count]     = R.id.menu_presets;
            itemIcons[menu_count]   = R.drawable.ic_business_center_black_24dp;
            itemTitles[menu_count]  = act.getString(R.string.presets);
            ++menu_count;

            // pendingItems is read without a null check, so it must exist whenever no selection is
            // active.
            if (editor.pendingItems.size() > 0) {
                itemIds[menu_count]     = R.id.menu_paste;
                itemIcons[menu_count]   = R.drawable.ic_content_paste_black_24dp;
                itemTitles[menu_count]  = act.getString(R.string.paste);
                ++menu_count;
            }

            // Select and Delete need at least one bar to act on.
            if (editor.chordList.getBarCount() > 0) {
                itemIds[menu_count]     = R.id.menu_select;
                itemIcons[menu_count] = R.drawable.ic_check_box_black_24dp;
                itemTitles[menu_count] = act.getString(R.string.select);
                ++menu_count;

                itemIds[menu_count]     = R.id.menu_delete;
                itemIcons[menu_count]   = R.drawable.ic_delete_black_24dp;
                itemTitles[menu_count]  = act.getString(R.string.delete);
                ++menu_count;
            }
        }
        // For example, with no selection, nothing pending and 3 bars, the entries are Presets,
        // Select and Delete, so the count is 3.
        itemCount = menu_count;
    }
}
