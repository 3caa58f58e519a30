/*
 * Builds the file menu. With openOnly it holds only Open; otherwise it holds Open, New, Save and
 * Export to MIDI.
 */
package app.ui;

import android.app.Activity;

import com.midador.chorditor.R;

public final class FileMenuItems extends MenuItems {
    public FileMenuItems(Activity act, boolean openOnly) {
        int menu_count = 0;
        // This value only sizes the arrays; the last line resets it to the number of entries
        // filled.
        itemCount = openOnly ? 1 : 5;
        itemIcons   = new int[itemCount];
        itemTitles  = new String[itemCount];
        itemIds     = new int[itemCount];

        itemIds[menu_count] = R.id.menu_open;
        itemIcons[menu_count] = R.drawable.ic_folder_open_black_24dp;
        itemTitles[menu_count] = act.getString(R.string.open);
        ++menu_count;

        if (!openOnly) {
            itemIds[menu_count] = R.id.menu_new;
            itemIcons[menu_count] = R.drawable.ic_add_black_24dp;
            itemTitles[menu_count] = act.getString(R.string.new_song);
            ++menu_count;

            itemIds[menu_count] = R.id.menu_save;
            itemIcons[menu_count] = R.drawable.ic_save_black_24dp;
            itemTitles[menu_count] = act.getString(R.string.save);
            ++menu_count;

            itemIds[menu_count] = R.id.menu_export_to_midi;
            itemIcons[menu_count] = R.drawable.ic_straighten_black_24dp;
            itemTitles[menu_count] = act.getString(R.string.export_to_midi);
            ++menu_count;
        }
        // openOnly ends with 1 entry and the full menu with 4.
        itemCount = menu_count;
    }
}
