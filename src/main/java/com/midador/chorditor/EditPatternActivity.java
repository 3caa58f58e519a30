/*
 * Edits one strum pattern as a row of packed entries in the tab view and lets the user save it or
 * hear it. The setup posted to the root view runs after layout and fills the fields that the other
 * methods use: pattern, tabView, scrollView, maxNotes and defaultMask. The buttons pick strings, a
 * note length, dots and ties, and they move or delete at the tab view's cursor. Each added note
 * becomes an int holding its length and a string mask. Done derives the mask, beats and length
 * flags, then inserts or updates the "pattern" row and returns the row id. Play writes the pattern
 * to a temporary MIDI file and plays it.
 */
package com.midador.chorditor;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.data.BaseDao;
import app.data.ChordDao;
import app.data.ChordDbHelper;
import app.data.InternalFileUtil;
import app.player.MidiPlayer;
import app.player.PatternData;
import app.player.Settings;
import app.player.Song;
import app.player.StrumEvent;
import app.ui.ChordData;
import app.ui.PatternEditorSetup;

import app.music.ChordCodec;

import com.midador.views.BTTabView;

import java.util.ArrayList;

import app.midi.MidiWriter;

public class EditPatternActivity extends BannerActivity implements View.OnClickListener {

    /**
     * The index order here is shared by stringSelected, tabView.dotFlags and
     * ChordCodec.stringBits, so index n means the same string in all four.
     */
    public final static int [] buttonIds = { R.id.bt_s1, R.id.bt_s2, R.id.bt_s3, R.id.bt_s4, R.id.bt_s5, R.id.bt_s6 };

    public int instrument;
    /**
     * 0 means no dot, 1 a single dot and 2 a double dot; the dot button cycles 0, 1, 2, 0.
     */
    public int dotMode;
    /**
     * When set, the next added note gets a string mask of 0, and any click that moves the cursor
     * clears it again.
     */
    public boolean tieActive;

    public int maxNotes;
    public PatternData pattern;
    public ConstraintLayout rootView;
    public BTTabView tabView;
    public HorizontalScrollView scrollView;

    /**
     * 1 means selected and 0 means not selected; toggleString leaves a -1 entry unchanged, which
     * holds that string fixed.
     */
    public int[] stringSelected = {0, 0, 0, 0, 0, 0 };

    public ArrayList tabNotes;

    /**
     * Used as the string mask when a note is added with no string selected.
     */
    public int defaultMask;

    public MidiPlayer player = new MidiPlayer();

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_pattern2);

        Typeface typeface = Settings.typeface;
        ((TextView)findViewById(R.id.bt_ns1)).setTypeface(typeface);
        ((TextView)findViewById(R.id.bt_ns2)).setTypeface(typeface);
        ((TextView)findViewById(R.id.bt_ns4)).setTypeface(typeface);
        ((TextView)findViewById(R.id.bt_ns8)).setTypeface(typeface);
        ((TextView)findViewById(R.id.bt_ns16)).setTypeface(typeface);
        ((TextView)findViewById(R.id.bt_ns32)).setTypeface(typeface);
        ((TextView)findViewById(R.id.bt_d1)).setTypeface(typeface);
        ((TextView)findViewById(R.id.bt_tie)).setTypeface(typeface);
        ((TextView)findViewById(R.id.bt_del)).setTypeface(typeface);
        ((TextView)findViewById(R.id.bt_left)).setTypeface(typeface);
        ((TextView)findViewById(R.id.bt_right)).setTypeface(typeface);
        ((TextView)findViewById(R.id.bt_done)).setTypeface(typeface);
        ((TextView)findViewById(R.id.tv_input)).setTypeface(typeface);
        ((TextView)findViewById(R.id.tv_rest)).setTypeface(typeface);
        ((TextView)findViewById(R.id.tv_total)).setTypeface(typeface);

        rootView = (ConstraintLayout) findViewById(R.id.root_view);
        rootView.post(new PatternEditorSetup(this));

        findViewById(R.id.iv_play).setOnClickListener(this);
        findViewById(R.id.bt_s1).setOnClickListener(this);
        findViewById(R.id.bt_s2).setOnClickListener(this);
        findViewById(R.id.bt_s3).setOnClickListener(this);
        findViewById(R.id.bt_s4).setOnClickListener(this);
        findViewById(R.id.bt_s5).setOnClickListener(this);
        findViewById(R.id.bt_s6).setOnClickListener(this);
        findViewById(R.id.bt_ns1).setOnClickListener(this);
        findViewById(R.id.bt_ns2).setOnClickListener(this);
        findViewById(R.id.bt_ns4).setOnClickListener(this);
        findViewById(R.id.bt_ns8).setOnClickListener(this);
        findViewById(R.id.bt_ns16).setOnClickListener(this);
        findViewById(R.id.bt_ns32).setOnClickListener(this);
        findViewById(R.id.bt_d1).setOnClickListener(this);
        findViewById(R.id.bt_tie).setOnClickListener(this);
        findViewById(R.id.bt_del).setOnClickListener(this);
        findViewById(R.id.bt_left).setOnClickListener(this);
        findViewById(R.id.bt_right).setOnClickListener(this);
        findViewById(R.id.bt_done).setOnClickListener(this);
    }

    @Override
    public final void onDestroy() {
        // Stops playback so the player does not outlive the screen.
        player.stop(false);
        super.onDestroy();
    }

    /**
     * Returns true only when it scrolled; callers then skip their own invalidate and redraw the
     * tab view only when it returns false. Example with width 400: cursor x 300 left of scrollX
     * 500 scrolls to 0 because x is not past one width; cursor x 900 right of scrollX 0 plus 400
     * scrolls to 900 - 200 = 700, which centres the cursor.
     */
    public final boolean scrollToCursor() {
        int scrollX = scrollView.getScrollX();
        int scrollW = scrollView.getWidth();
        int x = (int) tabView.getCursorPos();
        if(x < scrollX) {
            scrollView.scrollTo(x > scrollW ? x - scrollW / 2 : 0, 0);
            return true;
        }
        else if (x > scrollX + scrollW) {
            scrollView.scrollTo(x - scrollW / 2, 0);
            return true;
        }

        return false;
    }

    /**
     * Finds the string index by matching the view id against buttonIds, then flips that string
     * between selected (dark background) and unselected. The tab view's dotFlags mirror the
     * result, so the selection shows in the tab.
     */
    public final void toggleString(View v) {
        int id = v.getId();
        int n;
        for (n = 0; n < 6; n++) {
            if(id == buttonIds[n]) {
                break;
            }
        }

        if(stringSelected[n] > -1) {
            if(stringSelected[n] == 1) {
                stringSelected[n] = 0;
                v.setBackgroundResource(R.drawable.selector_basic2);
            }
            else {
                stringSelected[n] = 1;
                v.setBackgroundResource(R.drawable.selector_basic_dark);
            }
            tabView.dotFlags[n] = stringSelected[n];
        }

        tabView.invalidate();
    }

    public final void setTieHighlight(boolean on) {
        findViewById(R.id.bt_tie).setBackgroundResource(on ? R.drawable.selector_basic_dark : R.drawable.selector_basic2);
    }

    /**
     * Returns the dot button to its plain state and re-enables the 1, 16 and 32 length buttons
     * that the dot modes disable.
     */
    public final void resetDotMode() {
        dotMode = 0;
        TextView bt = (TextView) findViewById(R.id.bt_d1);
        bt.setText(".");
        bt.setBackgroundResource(R.drawable.selector_basic2);
        ((TextView) findViewById(R.id.bt_ns1)).setEnabled(true);
        ((TextView) findViewById(R.id.bt_ns32)).setEnabled(true);
        ((TextView) findViewById(R.id.bt_ns16)).setEnabled(true);
    }

    /**
     * Both labels are empty instead of showing zero. Tie and play stay disabled until the pattern
     * has at least one note.
     */
    public final void updateDisplay() {
        TextView tv_input = (TextView)findViewById(R.id.tv_input);
        TextView tv_rest = (TextView)findViewById(R.id.tv_rest);
        int usedNotes = ChordCodec.countNotes(pattern.patterns);
        if(usedNotes > 0)
            tv_input.setText(ChordCodec.format(usedNotes));
        else
            tv_input.setText("");

        boolean hasContent = usedNotes > 0;
        ((TextView)findViewById(R.id.bt_tie)).setEnabled(hasContent);
        ((ImageView)findViewById(R.id.iv_play)).setEnabled(hasContent);

        int r = maxNotes - usedNotes;
        if(r > 0) {
            tv_rest.setText(ChordCodec.format(r));
        }
        else {
            tv_rest.setText("");
        }
    }

    /**
     * A single dot adds half the length and a double dot adds half plus a quarter, using integer
     * division: 8 becomes 12, or 8 + 4 + 2 = 14. The dot mode is used up by this call even if the
     * note is then refused for exceeding maxNotes.
     */
    public final void addNote(int len) {
        if(dotMode != 0) {
            if(dotMode == 1) {
                len += (len / 2);
            }
            else {  // mode == 2
                len += (len / 2) + (len / 4);
            }

            resetDotMode();
        }

        int total = len + ChordCodec.countNotes(pattern.patterns);
        if(maxNotes < total) {
            Toast.makeText(this, R.string.exceeded_max, Toast.LENGTH_SHORT).show();
            return;
        }

        int mask = 0;
        // Each selected string is deselected as its bit is added, so the string choice applies to
        // one note only.
        for(int i = 0; i < buttonIds.length; i++) {
            if(stringSelected[i] == 1) {
                toggleString(findViewById(buttonIds[i]));
                mask |= ChordCodec.stringBits[i];
            }
        }
        if(mask == 0)
            mask = defaultMask;

        // A tied note stores mask 0, with no strings, whatever strings were chosen.
        if(tieActive) {
            tieActive = false;
            setTieHighlight(false);
            mask = 0;
        }

        // data point: length in the upper bits, string mask in the low byte
        int datum = (len << 8) | mask ;
        // When the tab view is full the note is dropped with no message, and the cursor and
        // display stay unchanged.
        if(tabView.datas.size() < tabView.maxSize) {
            tabView.datas.add(tabView.cursor, datum);
            tabView.cursor++;
            if(!scrollToCursor())
                tabView.invalidate();
            updateDisplay();
        }
    }

    @Override
    public void onClick(View v) {
        // Saved so the check at the end can tell whether this click moved the cursor.
        int oldPos = tabView.getCursor();
        int id = v.getId();
        if(id == R.id.bt_s1 || id == R.id.bt_s2 || id == R.id.bt_s3 || id == R.id.bt_s4 || id == R.id.bt_s5 || id == R.id.bt_s6) {
            toggleString(v);
        }
        else if(id == R.id.bt_ns1) addNote(ChordCodec.noteValues[0]);
        else if(id == R.id.bt_ns2) addNote(ChordCodec.noteValues[1]);
        else if(id == R.id.bt_ns4) addNote(ChordCodec.noteValues[2]);
        else if(id == R.id.bt_ns8) addNote(ChordCodec.noteValues[3]);
        else if(id == R.id.bt_ns16) addNote(ChordCodec.noteValues[4]);
        else if(id == R.id.bt_ns32) addNote(ChordCodec.noteValues[5]);
        else if(id == R.id.bt_d1) {
            // Mode 1 disables only the 32 length and mode 2 also disables 1 and 16.
            if(dotMode == 2)
                resetDotMode();
            else if(dotMode == 1) {
                ((TextView)v).setText(":");
                dotMode = 2;
                v.setBackgroundResource(R.drawable.selector_basic_dark);
                ((TextView) findViewById(R.id.bt_ns1)).setEnabled(false);
                ((TextView) findViewById(R.id.bt_ns32)).setEnabled(false);
                ((TextView) findViewById(R.id.bt_ns16)).setEnabled(false);
            }
            else if(dotMode == 0) {
                dotMode = 1;
                v.setBackgroundResource(R.drawable.selector_basic_dark);
                ((TextView) findViewById(R.id.bt_ns32)).setEnabled(false);
                ((TextView) findViewById(R.id.bt_ns16)).setEnabled(true);
            }
        }
        else if(id == R.id.bt_tie) {
            // A tie needs a note before the cursor, so it cannot be turned on at position 0.
            if(tabView.getCursor() > 0) {
                tieActive = !tieActive;
                setTieHighlight(tieActive);
            }
        }
        else if(id == R.id.bt_del) {
            // Deletes the entry just left of the cursor, like a backspace.
            if(tabView.cursor > 0) {
                tabView.cursor--;
                tabView.datas.remove(tabView.cursor);
                if(!scrollToCursor())
                    tabView.invalidate();
                updateDisplay();
            }
        }
        else if(id == R.id.bt_left) {
            if(tabView.cursor > 0) {
                tabView.cursor--;
                if(!scrollToCursor())
                    tabView.invalidate();
            }
        }
        else if(id == R.id.bt_right) {
            if(tabView.cursor < tabView.datas.size()) {
                tabView.cursor++;
                if(!scrollToCursor())
                    tabView.invalidate();
            }
        }
        else if(id == R.id.bt_done) {
            // The low six bits of each entry are its string bits, so the pattern mask is the set
            // of every string that any note uses.
            pattern.mask = 0;
            for(int n : pattern.patterns) {
                pattern.mask |= n & 0x3F;
            }
            pattern.beats = ChordCodec.countNotes(pattern.patterns);

            // An empty pattern finishes with no result set, so nothing is saved.
            if(pattern.beats != 0) {
                ChordDbHelper.getInstance(getApplicationContext());
                ChordDao dao = ChordDbHelper.dao;
                boolean saved = true;
                // A rowId of -1 marks a pattern that is not yet stored.
                if(pattern.rowId == -1L) {
                    int[] bits = {1, 2, 4, 8, 16, 32, 64, 128, 256, 512};
                    // flag of the pattern's own length, plus every measure length the beats divide
                    switch(maxNotes) {
                        case 8: pattern.lengthMask = 128; break;
                        case 12: pattern.lengthMask = 64; break;
                        case 16: pattern.lengthMask = 32; break;
                        case 24: pattern.lengthMask = 16; break;
                        case 32: pattern.lengthMask = 8; break;
                        case 40: pattern.lengthMask = 512; break;
                        case 48: pattern.lengthMask = 4; break;
                        case 56: pattern.lengthMask = 256; break;
                        case 64: pattern.lengthMask = 2; break;
                        case 96: pattern.lengthMask = 1; break;
                        default: pattern.lengthMask = -1; break;
                    }
                    for(int i = 0; i < 10; i++) {
                        if(ChordCodec.measureLengths[i] % pattern.beats == 0)
                            pattern.lengthMask |= bits[i];
                    }
                    ContentValues values = BaseDao.toValues(pattern);
                    // The new row id is written back into the pattern, so a failed insert leaves
                    // rowId at -1.
                    long rowId = pattern.rowId = dao.db.insert("pattern", null, values);
                    if(rowId == -1L)
                        Log.w("", "insert error!!!");
                    if(rowId <= -1L)
                        saved = false;
                }
                else {
                    ContentValues values = BaseDao.toValues(pattern);
                    // Updating zero rows counts as a failure, so the result carries no ROWID.
                    if(dao.db.update("pattern", values, "rowid = ?", new String[]{String.valueOf(pattern.rowId)}) <= 0)
                        saved = false;
                }
                Intent intent = new Intent();
                if (saved)
                    intent.putExtra("ROWID", pattern.rowId);
                // The caller gets RESULT_OK and the "from" tag whether or not the save worked;
                // only ROWID shows success.
                intent.putExtra("from", 1004);
                setResult(RESULT_OK, intent);
            }
            finish();
        }
        else if(id == R.id.iv_play) {
            if(player.active) {
                player.stop(false);
            }
            else {
                // Builds a one-chord song from the current tab notes and pattern, writes it to
                // temp.mid, and starts the player only if the file was saved.
                MidiWriter writer = new MidiWriter(getApplicationContext());
                int bpm = 25;
                writer.setup(instrument, bpm, (byte) 4, (byte) 2, (byte) 127);

                ChordData tab = new ChordData();
                tab.selected = instrument;
                tab.upperNotes = tabNotes;
                tab.mode = ChordCodec.countNotes(pattern.patterns);
                tab.extraNotes = pattern.patterns;

                ArrayList<ChordData> tabs = new ArrayList<>();
                tabs.add(tab);

                ArrayList<StrumEvent> events = Song.buildStrumEvents(instrument, tabs);
                for (StrumEvent event: events) {
                    // Each strum event's count is scaled by 30 to get its duration for the writer.
                    writer.addNotes(event.count * 30, event.notes);
                }

                if (writer.save(InternalFileUtil.openInternalStream(getBaseContext(), "temp.mid"))) {
                    player.play(this, false, playerListener);
                }
            }
        }
        else
            throw new IllegalStateException("Unexpected value: " + v.getId());

        // Moving the cursor cancels a pending tie, because the tie was armed for the old position.
        if(oldPos != tabView.getCursor()) {
            tieActive = false;
            setTieHighlight(false);
        }
    }

    /**
     * Swaps the play icon for a stop icon when playback starts with a false flag, and back to the
     * play icon when it stops.
     */
    public final MidiPlayer.PlaybackCallback playerListener = new MidiPlayer.PlaybackCallback() {
        @Override
        public final void onSeekDone() {
        }

        @Override
        public final void onStarted(boolean b) {
            if (!b)
                ((ImageView) findViewById(R.id.iv_play)).setImageResource(R.drawable.ic_stop_black_24dp);
        }

        @Override
        public final void onStopped() {
            ((ImageView) findViewById(R.id.iv_play)).setImageResource(R.drawable.ic_play_arrow_black_24dp);
        }
    };
}
