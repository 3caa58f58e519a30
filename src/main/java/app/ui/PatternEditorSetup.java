/*
 * Initialises the pattern editor from its launching intent, filling the activity's pattern fields
 * from extras with defaults. If a first key is given it sets up and shows a chord diagram;
 * otherwise it uses base values for all six strings. It then sizes and adds the tab view from the
 * root layout's height, and disables string buttons whose bit is clear in the mask. Because it
 * reads the root view's measured height, it must run after layout. It ends with updateDisplay().
 */
package app.ui;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.music.ChordCodec;
import app.player.PatternData;
import app.player.Settings;
import com.midador.chorditor.EditPatternActivity;
import com.midador.chorditor.R;
import com.midador.views.BTTabView;
import com.midador.views.GView;

import java.util.ArrayList;

public final class PatternEditorSetup implements Runnable {
    public final EditPatternActivity activity;

    public PatternEditorSetup(EditPatternActivity editPatternActivity) {
        this.activity = editPatternActivity;
    }

    @Override // java.lang.Runnable
    public final void run() {
        EditPatternActivity editPatternActivity = this.activity;
        int[] ids = EditPatternActivity.buttonIds;
        Intent intent = editPatternActivity.getIntent();
        editPatternActivity.pattern = new PatternData();
        // Without a ROWID extra the row id is -1.
        editPatternActivity.pattern.rowId = intent.getLongExtra("ROWID", -1L);
        editPatternActivity.pattern.type = 1;
        // The default 63 has the six low bits set.
        editPatternActivity.defaultMask = intent.getIntExtra("MASK", 63);
        editPatternActivity.pattern.priority = intent.getIntExtra("PRI", 0);
        editPatternActivity.pattern.lengthMask = intent.getIntExtra("DMASK", 0);
        editPatternActivity.maxNotes = intent.getIntExtra("DELTA", ChordCodec.limits[0]);
        editPatternActivity.pattern.patterns = intent.getIntegerArrayListExtra("PATTERNS");
        // A missing PATTERNS extra yields null, so an empty list is substituted before the list
        // reaches the tab view's setDatas.
        if (editPatternActivity.pattern.patterns == null) {
            editPatternActivity.pattern.patterns = new ArrayList();
        }
        Settings.load(editPatternActivity.getApplicationContext());
        editPatternActivity.instrument = intent.getIntExtra("BPM", 120);
        int key = intent.getIntExtra("K1", -1);
        // A K1 of 0 or more means chord data was passed in, so the diagram view is configured and
        // made visible.
        if (key > -1) {
            intent.getIntExtra("K2", -1);
            String stringExtra = intent.getStringExtra("NAME");
            editPatternActivity.tabNotes = intent.getIntegerArrayListExtra("NOTES");
            ArrayList<Integer> fingers = intent.getIntegerArrayListExtra("FINGERS");
            int capo = intent.getIntExtra("CAPO", 0);
            GView gView = (GView) editPatternActivity.findViewById(R.id.chord_view);
            // Settings.load above fills these values: hand 0 selects right-handed drawing, and
            // orientation 1 selects vertical.
            gView.setRightHand(Settings.hand == 0);
            gView.setVertical(Settings.orientation == 1);
            gView.setChordData(editPatternActivity.tabNotes, fingers);
            gView.setCapo(capo);
            gView.setTheme(2);
            ((TextView) editPatternActivity.findViewById(R.id.tv_chordname)).setText(stringExtra);
            ((LinearLayout) editPatternActivity.findViewById(R.id.chord_view_layout)).setVisibility(0);
        } else {
            // Without chord data, the six tab notes default to ChordCodec.stringBase.
            editPatternActivity.tabNotes = new ArrayList();
            int[] stringBase = ChordCodec.stringBase;
            for (int i = 0; i < 6; i++) {
                int baseFret = stringBase[i];
                editPatternActivity.tabNotes.add(Integer.valueOf(baseFret));
            }
        }
        editPatternActivity.scrollView = (HorizontalScrollView) editPatternActivity.findViewById(R.id.scrollview_hor);
        editPatternActivity.rootView = (ConstraintLayout) editPatternActivity.findViewById(R.id.root_view);
        editPatternActivity.rootView.getWidth();
        int height = editPatternActivity.rootView.getHeight();
        float f = editPatternActivity.getResources().getDisplayMetrics().density;
        // Height left for the tab view after the fixed rows above and below it
        int available = (int) (((int) (((int) (((int) (height - (200.0f * f))) - (100.0f * f))) - (f * 50.0f))) - (f * 16.0f));
        int maxHeight = (int) (200.0f * f);
        // The height is capped at 200 dp, which is 400 px in the example, so 268 is used. A short
        // root can make it zero or negative.
        int tabHeight = Math.min(available, maxHeight);
        LinearLayout linearLayout = (LinearLayout) editPatternActivity.findViewById(R.id.layout_tab);
        editPatternActivity.tabView = new BTTabView(editPatternActivity);
        editPatternActivity.tabView.mode = 2;
        editPatternActivity.tabView.total = editPatternActivity.maxNotes;
        editPatternActivity.tabView.setDatas(editPatternActivity.pattern.patterns);
        // The width is eight times the height, 2144 px in the example.
        editPatternActivity.tabView.setLayoutParams(new ViewGroup.LayoutParams(tabHeight * 8, tabHeight));
        linearLayout.addView(editPatternActivity.tabView);
        editPatternActivity.tabView.highlighted = true;
        int[] buttonIds = EditPatternActivity.buttonIds;
        int index = 0;
        // index and n advance together. Each string whose mask bit is missing from defaultMask
        // gets a disabled button and is marked -1 in both stringSelected and the tab view's
        // dotFlags.
        for (int n = 0; n < 6; n++) {
            int id = buttonIds[n];
            if ((ChordCodec.stringMasks[index] & editPatternActivity.defaultMask) == 0) {
                editPatternActivity.findViewById(id).setEnabled(false);
                editPatternActivity.stringSelected[index] = -1;
                editPatternActivity.tabView.dotFlags[index] = -1;
            }
            index++;
        }
        TextView textView = (TextView) editPatternActivity.findViewById(R.id.tv_total);
        textView.setText(ChordCodec.formatTotal(editPatternActivity.maxNotes));
        // This runs last so the display reflects every field set above.
        editPatternActivity.updateDisplay();
    }
}
