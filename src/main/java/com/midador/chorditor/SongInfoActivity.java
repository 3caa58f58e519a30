/*
 * Edits a song's title, time signature, tempo and instrument, starting from the values in the
 * launching intent's extras. Tapping the time-signature, bpm or instrument row opens a dialog.
 * Choice dialogs copy the committed index into pendingIndex before they open, and the listener
 * classes receive this activity to read and update its public fields. The Done menu item packs the
 * current values into a result intent and finishes.
 */
package com.midador.chorditor;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.player.Settings;
import app.ui.InstrumentPickerListener;
import app.ui.SongBpmConfirmListener;
import app.ui.SongInfoChoiceListener;
import app.ui.SongInfoConfirmListener;
import app.ui.SongInfoSelectListener;

public class SongInfoActivity extends BannerActivity
        implements View.OnClickListener {
    /**
     * Defaults to 120 when the extra is missing; the picker limits edits to 30..200.
     */
    public int bpm;
    public String[] timeSigs;
    /**
     * An index into timeSigs; it stays 0 when the incoming time signature is missing or matches no
     * entry.
     */
    public int timeSigIndex;
    public String[] instruments;
    /**
     * An index into instruments, read straight from the intent and used directly as an array
     * index.
     */
    public int instrumentIndex;
    /**
     * Working index for whichever choice dialog is open; it is set to the committed index as each
     * dialog opens and is shared with that dialog's listeners.
     */
    public int pendingIndex;

    @Override
    public void onClick(View v) {
        final int i = v.getId();
        // Clicks on the title row do nothing here, because the title is edited directly in the
        // EditText.
        if (i != R.id.layout_title) {
            if (i == R.id.layout_timesig) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                pendingIndex = timeSigIndex;

                builder.setSingleChoiceItems(timeSigs, pendingIndex, new SongInfoSelectListener(this));
                builder.setTitle(R.string.time_sig);
                builder.setPositiveButton(android.R.string.ok,
                        new SongInfoConfirmListener(this));
                builder.setNegativeButton(android.R.string.cancel, null);
                AlertDialog dlg = builder.create();
                dlg.show();
                // The value returned by getInstance is not used; only the static
                // Settings.preferences is read afterwards.
                Settings.getInstance(getApplicationContext());
                // Sets the dialog height to 66% of the stored "v_h" value, for example 1200 gives
                // 792; a missing key gives 0.
                int bottomHeight = Settings.preferences.getInt("v_h", 0);
                dlg.getWindow().setLayout(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        (int) (bottomHeight * 0.66F));
            } else if (i == R.id.layout_bpm) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                View view = getLayoutInflater().inflate(R.layout.picker, null);
                NumberPicker picker = view.findViewById(R.id.picker);
                picker.setMinValue(30);
                picker.setMaxValue(200);
                // The wheel does not wrap, so 200 cannot roll over to 30.
                picker.setWrapSelectorWheel(false);
                picker.setValue(bpm);
                builder.setTitle(R.string.bpm);
                builder.setPositiveButton(android.R.string.ok,
                        new SongBpmConfirmListener(this, picker));
                builder.setNegativeButton(android.R.string.cancel,  null);
                AlertDialog dlg = builder.create();
                // The picker view is attached to the created dialog before show, rather than
                // through the builder.
                dlg.setView(view);
                dlg.show();
            } else if (i == R.id.layout_instr) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                pendingIndex = instrumentIndex;
                builder.setSingleChoiceItems(instruments, pendingIndex, new SongInfoChoiceListener(this));
                builder.setTitle(R.string.instrument);
                builder.setPositiveButton(android.R.string.ok,
                        new InstrumentPickerListener(this));
                builder.setNegativeButton(android.R.string.cancel, null);
                AlertDialog dlg = builder.create();
                dlg.show();
                // As above, the dialog height is 66% of the stored "v_h" preference.
                Settings.getInstance(getApplicationContext());
                int proportionedHeight = Settings.preferences.getInt("v_h", 0);
                dlg.getWindow().setLayout(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        (int) (proportionedHeight * 0.66F));
            }
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_song_info);
        Intent intent = getIntent();

        String t;
        t = intent.getStringExtra("title");
        if (t != null) {
            EditText titleView = findViewById(R.id.et_edit);
            titleView.setText(t);
        }
        timeSigs = getResources().getStringArray(R.array.timesig);
        t = intent.getStringExtra("timesig");
        if (t != null) {
            TextView tvTimesig = findViewById(R.id.tv_timesig);
            tvTimesig.setText(t);
        }
        // The loop keeps the last match; a null or unmatched time signature leaves the index at 0,
        // because equals(null) is false.
        for (int i = 0; i < timeSigs.length; i++) {
            if (timeSigs[i].equals(t)) {
                timeSigIndex = i;
            }
        }
        bpm = intent.getIntExtra("bpm", 120);
        TextView tvBpm = findViewById(R.id.tv_bpm);
        tvBpm.setText(String.valueOf(bpm));

        instruments = getResources().getStringArray(R.array.instrument);
        // Falls back to index 25 when the extra is absent, and that index is used directly into
        // the instruments array.
        instrumentIndex = intent.getIntExtra("instrument", 25);
        TextView instrumentView = findViewById(R.id.tv_instrument);
        instrumentView.setText(instruments[instrumentIndex]);

        // Only these three rows get this activity as their click listener.
        View layoutView = findViewById(R.id.layout_timesig);
        layoutView.setOnClickListener(this);
        layoutView = findViewById(R.id.layout_bpm);
        layoutView.setOnClickListener(this);
        layoutView = findViewById(R.id.layout_instr);
        layoutView.setOnClickListener(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_done, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_done) {
            EditText titleView = findViewById(R.id.et_edit);
            String entryTitle = titleView.getText().toString();
            Intent intent = new Intent();
            // The result carries the typed title, the instrument index, bpm, the time-signature
            // string and "from" = 1008.
            intent.putExtra("title", entryTitle);
            intent.putExtra("instrument", instrumentIndex);
            intent.putExtra("bpm", bpm);
            // The stored index is turned back into its display string for the caller.
            intent.putExtra("timesig", timeSigs[timeSigIndex]);
            intent.putExtra("from", 1008);

            setResult(RESULT_OK, intent);
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
