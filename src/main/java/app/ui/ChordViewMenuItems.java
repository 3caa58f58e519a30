/*
 * Builds the chord-view menu in this order: Compose, Capo only when hasCapo is true, then Find and
 * Info. The result is three or four entries.
 */
package app.ui;

import android.app.Activity;

import com.midador.chorditor.R;

public final class ChordViewMenuItems extends MenuItems {
    public ChordViewMenuItems(Activity act, boolean hasCapo) {
        int menu_count = 0;
        // Four is the most entries this menu can hold. Without a capo the last slot stays 0 or
        // null.
        itemIcons = new int[4];
        itemTitles = new String[4];
        itemIds = new int[4];

        itemIds[menu_count]     = R.id.menu_compose;
        itemIcons[menu_count]   = R.drawable.ic_border_color_black_24dp;
        itemTitles[menu_count]  = act.getString(R.string.compose);
        ++menu_count;
        if (hasCapo) {
            itemIds[menu_count]     = R.id.menu_capo;
            itemIcons[menu_count]   = R.drawable.ic_scanner_black_24dp;
            itemTitles[menu_count]  = act.getString(R.string.capo);
            ++menu_count;
        }
        itemIds[menu_count]     = R.id.menu_find;
        itemIcons[menu_count]   = R.drawable.ic_search_black_24dp;
        itemTitles[menu_count]  = act.getString(R.string.find);
        ++menu_count;
        itemIds[menu_count]     = R.id.menu_info;
        itemIcons[menu_count]   = R.drawable.ic_info_outline_black_24dp;
        itemTitles[menu_count]  = act.getString(R.string.info);
        ++menu_count;

        // Code that reads these entries must use itemCount rather than the array length, which is
        // always 4 here.
        itemCount = menu_count;
    }
}
