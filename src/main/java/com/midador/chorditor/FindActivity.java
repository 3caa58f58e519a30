/*
 * Reads a fingering from two string views and lists the chords stored with exactly those notes.
 * fretValues holds one absolute note per string: the open-string note plus the fret, or -1 for a
 * muted string. The encoded notes are matched against the chord table joined to its group table.
 * onPatternSelected keeps the fretboard view and the open/mute view in step whenever either is
 * touched.
 */
package com.midador.chorditor;

import android.database.Cursor;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import app.chord.view.AlertHelper;
import app.data.BaseDao;
import app.data.ChordDao;
import app.data.ChordDbHelper;
import app.data.ChordGroup;
import app.player.Settings;

import app.music.ChordCodec;

import com.midador.views.FView;
import com.midador.views.O6View;

import java.util.ArrayList;

import app.chord.view.PatternSelectCallback;

public class FindActivity extends BannerActivity implements PatternSelectCallback {
    public FView fretBoard;
    public O6View chordFretView;

    /**
     * Seeded with the six open-string notes so that set(i) in the find handler always has an entry
     * to replace.
     */
    public ArrayList<Integer> fretValues = new ArrayList<>();

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find);

        chordFretView = (O6View)findViewById(R.id.o6view);
        chordFretView.setRightHand(Settings.hand == 0);
        chordFretView.setStringClickListener(this);

        fretBoard = (FView)findViewById(R.id.fview);
        fretBoard.setRightHand(Settings.hand == 0);
        fretBoard.setStringClickListener(this);

        int [] openStrings = ChordCodec.openStrings;
        for(int i = 0; i < 6; i++)
            fretValues.add(openStrings[i]);
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_find, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.menu_find) {
            // A fret of -1 or below means the string is not played. Example: open note 40 with
            // fret 3 gives 43.
            int handPos[] = fretBoard.getStringFretArray();
            int n = 0;
            for(int i = 0; i < handPos.length; i++) {
                if(handPos[i] > -1) {
                    fretValues.set(i, ChordCodec.openStrings[i] + handPos[i]);
                    n ++;
                } else {
                    fretValues.set(i, -1);
                }
            }

            // With every string muted there is nothing to look up, so a warning is shown instead.
            if(n == 0) {
                AlertHelper.showMessage(this, getString(R.string.warning), getString(R.string.no_input));
                return true;
            }

            ChordDbHelper.getInstance(getApplicationContext());
            ChordDao dao = ChordDbHelper.dao;
            String notes = ChordCodec.encodeNotes(fretValues);
            ArrayList<String> groups = new ArrayList<>();
            Cursor cursor = dao.query("grp left join chord on grp.rowid = chord.gid",
                    new String[]{"grp.k1 as k1", "grp.sb1 as sb1", "grp.name1 as name1", "grp.k2 as k2",
                    "grp.sb2 as sb2", "grp.name2 as name2"}, "chord.notes = ?", new String[]{notes}, null);
            if(cursor.moveToFirst()) {
                // One group object is reused for every row, because toName turns it into a string
                // before the next row overwrites it.
                ChordGroup group = new ChordGroup();
                int key1Index = cursor.getColumnIndex("k1");
                int key2Index = cursor.getColumnIndex("k2");
                int sb1Index = cursor.getColumnIndex("sb1");
                int sb2Index = cursor.getColumnIndex("sb2");
                int name1Index = cursor.getColumnIndex("name1");
                int name2Index = cursor.getColumnIndex("name2");
                do {
                    group.key1 = cursor.getInt(key1Index);
                    group.key2 = cursor.getInt(key2Index);
                    group.subBase1 = cursor.getInt(sb1Index);
                    group.subBase2 = cursor.getInt(sb2Index);
                    group.primaryName = ChordDao.emptyIfMajor(cursor.getString(name1Index));
                    group.secondaryName = ChordDao.emptyIfMajor(cursor.getString(name2Index));
                    groups.add(ChordGroup.toName(group, -1, 0));
                } while(cursor.moveToNext());
            }
            cursor.close();

            String title, result;
            n = groups.size();
            if(n == 0) {
                title = getString(R.string.result);
                result = getString(R.string.no_chord_found);
            }
            else {
                StringBuilder buf = new StringBuilder();
                for(String chordName : groups) {
                    buf.append(chordName);
                    // n counts down the names left, so the separator goes between names and not
                    // after the last: A and B give "A, B".
                    if(--n > 0)
                        buf.append(", ");
                }
                title = getString(R.string.result_x, groups.size());
                result = buf.toString();
            }

            AlertHelper.showMessage(this, title, result);

            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onPatternSelected(View v, int string, int fret) {
        if(v.getId() == R.id.o6view) {
            int pos = fret == 1 ? 0 : -1;

            // A stored touchedFret equal to this string number is reset to 0.
            if(string == fretBoard.touchedFret)
                fretBoard.touchedFret = 0;

            // Redraws only when the value really changes.
            if(fretBoard.stringFretArray[string - 1] != pos) {
                fretBoard.stringFretArray[string - 1] = pos;
                fretBoard.fingerArray[string - 1] = -1;
                fretBoard.invalidate();
            }
        }
        else {
            if(chordFretView.stringStates[string - 1] != 0) {
                chordFretView.stringStates[string - 1] = 0;
                chordFretView.invalidate();
            }
        }
    }
}
