/*
 * Builds the song menu and always ends it with Info. While the editor is editing it holds only
 * Options and Info. Otherwise it holds Fretboard A and Options, then, when bars exist, one of
 * Volume A or Fretboard B followed by Musical Score, and then Info.
 */
package app.ui;

import android.app.Activity;

import com.midador.chorditor.ComposeFragment;
import com.midador.chorditor.R;

public final class SongMenuItems extends MenuItems {
    public SongMenuItems(Activity act, ComposeFragment editor, boolean hasVolume) {
        // Five is the largest case: not editing, with bars.
        itemIcons   = new int[5];
        itemTitles  = new String[5];
        itemIds     = new int[5];
        int menu_count = 0;
        if (editor.isEditing()) {
            itemIds[menu_count]     = R.id.menu_song_setting;
            itemIcons[menu_count]   = R.drawable.ic_settings_black_24dp;
            itemTitles[menu_count]  = act.getString(R.string.options);
            ++menu_count;
        } else {
            itemIds[menu_count]     = R.id.menu_fretboard_a;
            itemIcons[menu_count]   = R.drawable.ic_fretboard_24;
            itemTitles[menu_count]  = act.getString(R.string.fretboard_a);
            ++menu_count;

            itemIds[menu_count]     = R.id.menu_song_setting;
            itemIcons[menu_count]   = R.drawable.ic_settings_black_24dp;
            itemTitles[menu_count]  = act.getString(R.string.options);
            ++menu_count;

            if (editor.chordList.getBarCount() > 0) {
                // hasVolume decides whether the third slot holds Volume A or Fretboard B, so only
                // one of the two ever appears.
                if (hasVolume) {
                    itemIds[menu_count]     = R.id.menu_volume_a;
                    itemIcons[menu_count]   = R.drawable.ic_baseline_volume_up_24;
                    itemTitles[menu_count]  = act.getString(R.string.volume_a);
                } else {
                    itemIds[menu_count]     = R.id.menu_fretboard_b;
                    itemIcons[menu_count]   = R.drawable.ic_fretboard_24;
                    itemTitles[menu_count] = act.getString(R.string.fretboard_b);
                }
                ++menu_count;

                // The score entry is added only when there are bars.
                itemIds[menu_count]     = R.id.menu_preview;
                itemIcons[menu_count]   = R.drawable.ic_queue_music_black_24dp;
                itemTitles[menu_count] = act.getString(R.string.musical_score);
                ++menu_count;
            }
        }
        itemIds[menu_count]     = R.id.menu_info;
        itemIcons[menu_count]   = R.drawable.ic_info_outline_black_24dp;
        itemTitles[menu_count]  = act.getString(R.string.info);
        ++menu_count;

        // For example, not editing with 0 bars gives Fretboard A, Options and Info, so the count
        // is 3; editing always gives 2.
        itemCount = menu_count;
    }
}
