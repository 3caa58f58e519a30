/*
 * Holds one chord selection: three integer note lists, a name, an index and order, a tuning, a
 * capo and a mode. A new instance starts with empty lists, an empty name and -1 in selected, index
 * and order, and copy() returns a snapshot whose lists can change without touching this one.
 */
package app.ui;

import app.data.ChordGroup;
import app.player.TimeSignature;

import java.util.ArrayList;
import java.util.List;

public final class ChordData {
    public ChordGroup chord;
    public int selected;
    public List<Integer> upperNotes;
    public List<Integer> lowerNotes;
    public List<Integer> extraNotes;
    public String name;
    public int index, order;
    public TimeSignature tuning;
    public int capo;
    public int mode;

    public ChordData() {
        // -1 marks that nothing is selected yet, and index and order use the same marker below.
        selected = -1;
        upperNotes  = new ArrayList<>();
        lowerNotes  = new ArrayList<>();
        extraNotes  = new ArrayList<>();
        name = "";
        index = -1;
        order = -1;
    }

    /**
     * Each list is copied into a fresh ArrayList and the tuning goes through the TimeSignature
     * copy constructor, but the chord reference is shared between the two objects.
     */
    public final ChordData copy() {
        ChordData out = new ChordData();
        if (tuning != null)
            out.tuning = new TimeSignature(tuning);
        out.capo = capo;
        out.index = index;
        out.selected = selected;
        out.chord = chord;
        out.name = name;
        out.mode = mode;
        out.upperNotes.addAll(upperNotes);
        out.lowerNotes.addAll(lowerNotes);
        out.extraNotes.addAll(extraNotes);
        return out;
    }
}
