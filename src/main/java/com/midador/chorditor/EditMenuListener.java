/*
 * Carries out the edit menu of the compose screen against a ComposeFragment's song and selection.
 * Copy fills the fragment's pending clipboard from the selection, and paste adds it back through
 * addChords. Delete removes either the selected bars or a single current bar. It then repairs
 * lastBarIndex, scrolls, refreshes the adapter, marks the song dirty and notifies the selection
 * listener. Transpose and presets open a dialog or launcher that do the actual work. Every action
 * ends by updating the edit icon from whether a selection list exists.
 */
package com.midador.chorditor;

import android.view.View;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.RadioButton;

import androidx.appcompat.app.AlertDialog;

import app.chord.view.ChordEditView;
import app.chord.view.AlertHelper;
import app.player.MenuCallback;
import app.player.Song;
import app.ui.ChordData;
import app.ui.ChordPrgsLauncher;
import app.ui.TransposeListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class EditMenuListener implements MenuCallback {
    public final MainActivity activity;
    public final ComposeFragment editor;

    public EditMenuListener(MainActivity mainActivity, ComposeFragment composeFragment) {
        this.activity = mainActivity;
        this.editor = composeFragment;
    }

    /** Applies the selected edit menu action (copy, paste, transpose, etc.) on the compose editor. */
    @Override
    public void onItemSelected(int menuId, long itemId) {
        // Only itemId, narrowed to int, is compared with menu resource ids; menuId is not
        // consulted.
        if ((int) itemId == R.id.menu_unselect) {
            this.editor.setSelectionMode(false, true);
        } else if ((int) itemId == R.id.menu_select) {
            this.editor.setSelectionMode(true, true);
        } else if ((int) itemId == R.id.menu_copy) {
            ComposeFragment editor = this.editor;
            // Clearing first makes a copy replace the earlier clipboard contents rather than
            // append to them.
            editor.pendingItems.clear();
            for (ChordData item : editor.selectedItems) {
                editor.pendingItems.add(item.copy());
            }
            editor.setSelectionMode(false, true);
        } else if ((int) itemId == R.id.menu_transpose) {
            MainActivity mainActivity = this.activity;
            int flag = MainActivity.defaultFlag;
            AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity);
            View view = mainActivity.getLayoutInflater().inflate(R.layout.dlg_transpose, null);
            // Picker value i shows steps[i], so the range 0..22 covers -11..+11. Value 11 shows
            // "0", and value 14 shows "+3".
            String[] steps = {"-11", "-10", "-9", "-8", "-7", "-6", "-5", "-4", "-3", "-2", "-1", "0", "+1", "+2",
                    "+3", "+4", "+5", "+6", "+7", "+8", "+9", "+10", "+11"};
            RadioButton sharpButton = (RadioButton) view.findViewById(R.id.rb_sharp);
            NumberPicker picker = (NumberPicker) view.findViewById(R.id.picker);
            picker.setMinValue(0);
            picker.setMaxValue(22);
            picker.setWrapSelectorWheel(false);
            picker.setDisplayedValues(steps);
            picker.setValue(11);
            builder.setTitle(R.string.transpose);
            // TransposeListener receives the sharp button and the picker, and reads them only when
            // OK is pressed.
            builder.setPositiveButton(android.R.string.ok, new TransposeListener(mainActivity, sharpButton, picker));
            builder.setNegativeButton(android.R.string.cancel, null);
            AlertDialog dialog = builder.create();
            dialog.setView(view);
            dialog.show();
        } else if ((int) itemId == R.id.menu_delete) {
            ComposeFragment composeFragment = this.editor;
            Song song = composeFragment.chordList;
            List<ChordData> bars = song.bars;
            int barIndex = song.lastBarIndex;
            ArrayList arrayList = composeFragment.selectedItems;
            boolean deleted = false;
            // With no selection, the bar open in the ChordEditView is removed if that view exists,
            // otherwise the bar at lastBarIndex. For example, with 3 bars and lastBarIndex 0, bar
            // 0 is removed, barIndex becomes -1 and is then raised to 0 because 2 bars remain.
            if (arrayList == null || arrayList.size() <= 0) {
                ChordEditView chordEditView = (ChordEditView) composeFragment.getView().findViewById(R.id.edit_cu_view);
                if (chordEditView != null) {
                    bars.remove(chordEditView.getEditCu().index);
                    barIndex--;
                    deleted = true;
                } else if (barIndex >= 0) {
                    bars.remove(barIndex);
                    barIndex--;
                    deleted = true;
                }
                if (barIndex < 0 && bars.size() > 0) {
                    barIndex = 0;
                }
            } else {
                // Selected chords are sorted with ChordComparator before each chord's order is
                // used as the index to remove.
                Collections.sort(composeFragment.selectedItems, new ComposeFragment.ChordComparator());
                for (ChordData chord : composeFragment.selectedItems) {
                    bars.remove(chord.order);
                }
                // Nulling the selection ends selection mode; the icon update below tests for this
                // null.
                composeFragment.selectedItems = null;
                // Clamps barIndex to the last remaining index. For example, barIndex 4 with 3 bars
                // left becomes 2, and an emptied song gives -1.
                barIndex = barIndex + 1 > bars.size() ? bars.size() - 1 : barIndex;
                deleted = true;
            }
            if (deleted) {
                composeFragment.chordList.lastBarIndex = barIndex;
                composeFragment.scrollToPosition(barIndex);
                composeFragment.getChordAdapter().notifyDataSetChanged();
                composeFragment.dirty = true;
                int barsCount = composeFragment.chordList.getBarCount();
                // No current chord is passed when barIndex is out of range, for example -1 after
                // every bar is deleted.
                ChordData cu = (barIndex < 0 || barsCount <= barIndex) ? null : composeFragment.chordList.getBar(barIndex);
                composeFragment.listener.onSelectionChanged(0, cu, barsCount);
            }
        } else if ((int) itemId == R.id.menu_paste) {
            ComposeFragment composeFragment = this.editor;
            // addChords returning -1 means the paste would exceed the allowed bar count, so the
            // user gets a warning.
            if (composeFragment.addChords(composeFragment.pendingItems) == -1) {
                AlertHelper.showMessage(this.activity, this.activity.getString(R.string.warning), this.activity.getString(R.string.exceeded_max));
            }
        } else if ((int) itemId == R.id.menu_presets) {
            MainActivity mainActivity = this.activity;
            ChordPrgsLauncher launcher = new ChordPrgsLauncher(this);
            int flag = MainActivity.defaultFlag;
            mainActivity.runAfterAd(true, launcher);
        }
        ((ImageView) this.activity.findViewById(R.id.iv_edit))
                .setImageResource(this.editor.selectedItems != null ? R.drawable.ic_check_box_black_24dp : R.drawable.ic_edit_24dp);
    }

    @Override
    public void onDismiss() {
    }
}
