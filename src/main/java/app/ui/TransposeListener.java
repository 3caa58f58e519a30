/*
 * Transposes the compose fragment's selected chords when the dialog is confirmed. For each
 * selected item, a new ChordGroup is built with both keys shifted by the picker offset modulo 12
 * and with the chosen sharp or flat spelling. The chord table is then queried for a fingering of
 * that group, and a match yields a copy of the item with new notes and patterns. If every chord is
 * found, the copies replace the originals in chordList.bars by their order index, become the new
 * selection, mark the fragment dirty and refresh the list. At the first miss the loop stops,
 * nothing is replaced, and a message names the chord that was not found.
 */
package app.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.widget.NumberPicker;
import android.widget.RadioButton;

import app.chord.view.AlertHelper;
import app.data.BaseDao;
import app.data.Chord;
import app.data.ChordColumns;
import app.data.ChordDao;
import app.data.ChordGroup;
import app.player.PatternData;
import app.music.ChordCodec;
import com.midador.chorditor.ComposeFragment;
import com.midador.chorditor.MainActivity;
import com.midador.chorditor.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class TransposeListener implements DialogInterface.OnClickListener {
    public final MainActivity mainActivity;
    public final RadioButton radioButton;
    public final NumberPicker picker;

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // When the radio button (Sharp) is checked, subBase1 and subBase2 become 0 (sharp
        // spelling) on every selected chord, otherwise 1 (flat). This holds even when semitones is 0.
        int alternate = this.radioButton.isChecked() ? 0 : 1;
        // The fragment tagged "2" must exist; if it is null, the selectedItems access below
        // throws.
        ComposeFragment compose = (ComposeFragment) this.mainActivity.getSupportFragmentManager().findFragmentByTag("2");
        // picker value 11 means no transposition
        int semitones = this.picker.getValue() - 11;

        ArrayList<ChordData> updatedItems = new ArrayList<>();
        Iterator<ChordData> iter = compose.selectedItems.iterator();
        ChordGroup failedChord = null;

        while (true) {
            if (!iter.hasNext()) {
                // This branch is reached only after every selected item was transposed. Each copy
                // overwrites the slot given by its order, so order must be a valid index into
                // bars.
                List<ChordData> items = compose.chordList.bars;
                for (ChordData item : updatedItems) {
                    items.set(item.order, item);
                }
                compose.selectedItems = updatedItems;
                compose.dirty = true;
                break;
            }
            ChordData item = iter.next();
            ChordGroup group = item.chord;
            ChordGroup newGroup = new ChordGroup();
            newGroup.rowId = group.rowId;
            newGroup.key1 = group.key1;
            newGroup.key2 = group.key2;
            newGroup.primaryName = group.primaryName;
            newGroup.secondaryName = group.secondaryName;
            newGroup.subBase1 = alternate;
            newGroup.subBase2 = alternate;

            if (semitones != 0) {
                // An upward shift wraps with % 12: key 10 shifted by +3 gives 13, which becomes 1.
                // A downward shift adds 12 once when the result is negative: key 2 shifted by -5
                // gives -3, which becomes 9. One addition of 12 is enough only while the shift is
                // no lower than -12.
                int k1 = newGroup.key1 + semitones;
                newGroup.key1 = semitones > 0 ? k1 % 12 : (k1 < 0 ? k1 + 12 : k1);
            }

            // A key2 of -1 marks a chord with no second root and stays -1.
            if (newGroup.key2 != -1 && semitones != 0) {
                int k2 = newGroup.key2 + semitones;
                newGroup.key2 = semitones > 0 ? k2 % 12 : (k2 < 0 ? k2 + 12 : k2);
            }

            ChordDao chordDao = compose.chordDao;
            chordDao.getClass();
            // Names pass through majorIfEmpty first, so an empty name matches the stored major
            // name.
            String name1 = BaseDao.majorIfEmpty(newGroup.primaryName);

            Cursor cursor;
            // A single-root chord matches only rows with k2 = -1; a two-root chord must match both
            // keys and both names.
            if (newGroup.key2 == -1) {
                cursor = chordDao.query(
                        "chord left join grp on chord.gid = grp.rowid",
                        ChordColumns.CHORD_JOIN_COLUMNS,
                        "k1 = ? and name1 = ? and k2 = -1",
                        new String[]{String.valueOf(newGroup.key1), name1},
                        null);
            } else {
                String name2 = BaseDao.majorIfEmpty(newGroup.secondaryName);
                cursor = chordDao.query(
                        "chord left join grp on chord.gid = grp.rowid",
                        ChordColumns.CHORD_JOIN_COLUMNS,
                        "k1 = ? and name1 = ? and k2 = ? and name2 = ?",
                        new String[]{String.valueOf(newGroup.key1), name1, String.valueOf(newGroup.key2), name2},
                        null);
            }

            Chord chord = null;
            // Only the first matching row is used, even if several fingerings exist.
            if (cursor.moveToFirst()) {
                int colRowId = cursor.getColumnIndex("rowid");
                int colGroupId = cursor.getColumnIndex("gid");
                int colMaxFret = cursor.getColumnIndex("maxf");
                int colNotes = cursor.getColumnIndex("notes");
                int colFingers = cursor.getColumnIndex("fingers");
                int colK1 = cursor.getColumnIndex("k1");
                int colK2 = cursor.getColumnIndex("k2");

                Chord newChord = new Chord();
                newChord.rowId = cursor.getLong(colRowId);
                newChord.groupId = cursor.getLong(colGroupId);
                newChord.maxFret = cursor.getInt(colMaxFret);
                newChord.notes = BaseDao.parseIntList(cursor.getString(colNotes));
                newChord.fingers = BaseDao.parseIntList(cursor.getString(colFingers));
                cursor.getInt(colK1);
                cursor.getInt(colK2);
                chord = newChord;
            }
            cursor.close();

            if (chord != null) {
                // The copy keeps its order, so it can be written back to the same slot in bars.
                ChordData newItem = item.copy();
                newItem.order = item.order;
                newItem.chord = newGroup;
                newItem.upperNotes = chord.notes;
                newItem.lowerNotes = chord.fingers;
                int encoded = ChordCodec.encode(chord.notes);
                // The patterns are rebuilt from the item's mode and the encoded notes, replacing
                // the patterns the item had before.
                newItem.extraNotes = PatternData.defaultFor(newItem.mode, encoded).patterns;
                updatedItems.add(newItem);
            } else {
                failedChord = newGroup;
                // Breaking here leaves the collected copies unused, so bars and the selection stay
                // unchanged and no refresh happens.
                break;
            }
        }
        if (failedChord != null) {
            MainActivity context = this.mainActivity;
            AlertHelper.showMessage(context, context.getString(R.string.transpose),
                    this.mainActivity.getString(R.string.transpose_no_chord_x, ChordGroup.formatName(failedChord, -1, 0)));
        } else {
            compose.refreshList();
        }
    }

    public TransposeListener(MainActivity mainActivity, RadioButton radioButton, NumberPicker picker) {
        this.mainActivity = mainActivity; this.radioButton = radioButton; this.picker = picker;
    }
}
