/*
 * Shows the chords of one group as a grid of chord diagrams followed by a footer cell, reads them
 * from the chord table through ChordDao and reports selection to MainActivity. The first call to
 * onGridSized builds the view and restores the saved column counts for each layout. Every call to
 * onGridSized picks the column count for the current width, and the first call also creates the
 * ChordAdapter. chordName, groupId and selectListener must be set before that first call. A tap on
 * a diagram selects it, and a long press opens a delete/edit menu. The footer opens an add/column
 * menu whose column dialog ends in setLayoutCols, which saves the choice and rebuilds the grid.
 */
package app.chord.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.data.Chord;
import app.data.ChordColumns;
import app.data.ChordDao;
import app.data.ChordDbHelper;
import app.player.MenuCallback;
import app.player.PopupMenuHelper;
import app.player.Settings;
import app.ui.ChordNameLauncher;
import app.ui.EditChordLauncher;
import app.ui.ValueListener;

import com.midador.chorditor.MainActivity;
import com.midador.chorditor.R;
import com.midador.views.GView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public final class ChordListView extends ColumnBaseView {

    public static final int NO_VALUE = 0;

    /**
     * It declares no methods, but every use casts the stored selectListener to MainActivity, so
     * the object passed in must be one.
     */
    public interface SelectListener {
    }

    /**
     * Shared base for grid cells: container is the box sized to a square in onBindViewHolder, and
     * adapter receives the cell's clicks.
     */
    public static class ChordBaseHolder extends RecyclerView.ViewHolder {
        public LinearLayout container;
        public ValueListener adapter;

        public ChordBaseHolder(View itemView) {
            super(itemView);

            container = itemView.findViewById(R.id.layout_container);
            itemView.setBackgroundResource(R.drawable.selector_0);
        }
    }

    /**
     * A plain tap reports the position with stop false, and a choice from the long-press menu
     * reports the chosen menu id with stop true.
     */
    public final class ChordHolder extends ChordBaseHolder
            implements View.OnClickListener, View.OnLongClickListener {

        public GView chordView;

        public ChordHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
            chordView = itemView.findViewById(R.id.gview);
        }

        @Override
        public final void onClick(View v) {
            // adapter is assigned only in onBindViewHolder, so a click on an unbound holder is
            // ignored.
            if (adapter != null) {
                adapter.onValueChanged(getAdapterPosition(), 0, false);
            }
        }

        @Override
        public final boolean onLongClick(View v) {
            // The cell stays highlighted while the menu is open, and onDismiss restores the normal
            // selector background.
            v.setBackgroundColor(Color.CYAN);

            int icons[] = new int[] {
                R.drawable.ic_delete_black_24dp,
                R.drawable.ic_edit_24dp
            };
            String strs[] = new String[] {
                getResources().getString(R.string.delete),
                getResources().getString(R.string.edit)
            };
            int vals[] = new int[] {
                R.id.menu_delete,
                R.id.menu_edit
            };

            // The callback compares itemId with the ids in vals, so icons, strs and vals are kept
            // parallel with one entry per menu item.
            PopupMenuHelper.show(getContext(), v,
                    icons, strs, vals,
                    2, new MenuCallback() {
                @Override
                public final void onItemSelected(int position, long itemId) {
                    adapter.onValueChanged(getAdapterPosition(), (int) itemId, true);
                }

                @Override
                public final void onDismiss() {
                    v.setBackgroundResource(R.drawable.selector_0);
                }
            });
            // Returning true consumes the long press, so the click listener does not fire as well.
            return true;
        }
    }

    /**
     * Last grid cell, placed after all chords; its menu adds a chord or changes the column count.
     */
    public final class AddFooterHolder extends ChordBaseHolder
            implements View.OnClickListener {

        public AddFooterHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
        }

        @Override
        public final void onClick(View v) {
            int icons[] = new int[] {
                R.drawable.ic_add_black_24dp,
                R.drawable.ic_grid_on_black_24dp
            };
            String strs[] = new String[] {
                getResources().getString(R.string.add),
                getResources().getString(R.string.column)
            };
            int vals[] = new int[] {
                R.id.menu_new,
                R.id.menu_column
            };

            PopupMenuHelper.show(getContext(), v,
                    icons, strs, vals,
                    2, new MenuCallback() {
                @Override
                public final void onItemSelected(int position, long itemId) {
                    int menuId = (int) itemId;
                    if (menuId == R.id.menu_new) {
                        // selectListener is the hosting MainActivity; the new-chord launcher
                        // receives the current chordName.
                        MainActivity activity = (MainActivity) selectListener;
                        activity.runAfterAd(true,
                                new ChordNameLauncher(activity, chordName));
                    }
                    else if (menuId == R.id.menu_column) {
                        // Reads the width-based default for the current layout (index 2 wide, 0
                        // narrow), not the saved choice, so the offered counts are built around
                        // that default.
                        int count = columnCounts.get(isWideScreen() ? 2 : 0);
                        // A default above one offers one fewer, the default and one more; for
                        // example, a default of 3 offers 2, 3 and 4.
                        if (count > 1) {
                            int sel = 1;
                            String selChoices[] = new String[3];
                            selChoices[0] = String.valueOf(count - 1);
                            selChoices[1] = String.valueOf(count);
                            selChoices[2] = String.valueOf(count + 1);

                            // The preselected entry shows only which side of the default the
                            // current count lies on. With a default of 3, a current count of 4 or
                            // of 6 both preselect 4, and a current count of 2 preselects 2.
                            if (columnCount != count) {
                                if (columnCount > count)
                                    sel = 2;
                                else
                                    sel = 0;
                            }

                            // columnChoice mirrors the index that is checked when the dialog
                            // opens.
                            columnChoice = sel;

                            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                            builder.setSingleChoiceItems(selChoices, sel, new SelectIndexListener(ChordListView.this));
                            builder.setTitle(R.string.column);
                            builder.setPositiveButton(android.R.string.ok, new ConfirmChoiceListener(ChordListView.this, selChoices));
                            builder.setNegativeButton(android.R.string.cancel, null);
                            AlertDialog dlg = builder.create();
                            dlg.show();
                        }
                        else {
                            // A default of one or less cannot go lower, so only the default and
                            // one more are offered. For example, a default of 1 with a current
                            // count of 2 preselects 2.
                            int sel = 1;
                            String selChoices[] = new String[2];
                            selChoices[0] = String.valueOf(count);
                            selChoices[1] = String.valueOf(count + 1);

                            if (columnCount == count)
                                sel = 0;

                            columnChoice = sel;

                            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                            builder.setSingleChoiceItems(selChoices, sel, new SelectIndexListener(ChordListView.this));
                            builder.setTitle(R.string.column);
                            builder.setPositiveButton(android.R.string.ok, new ConfirmChoiceListener(ChordListView.this, selChoices));
                            builder.setNegativeButton(android.R.string.cancel, null);
                            AlertDialog dlg = builder.create();
                            dlg.show();
                        }
                    }
                }

                @Override
                public final void onDismiss() {
                }
            });
        }
    }

    /**
     * Backs the grid with items plus one footer cell, and as a ValueListener it receives taps and
     * menu choices from the chord cells.
     */
    public final class ChordAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
            implements ValueListener {

        public ArrayList<Chord> items;

        public ChordAdapter() {
            // Runs in the constructor, so database and groupId must already be set; the first load
            // also selects the first chord in MainActivity.
            database.findGroup(groupId);
            loadChords();
        }

        /**
         * Rereads every chord of groupId and replaces items. It then selects the first chord in
         * MainActivity, or passes -1 when the group has no chords.
         */
        public final void loadChords() {
            int capo = Settings.capo;
            ArrayList<Chord> list = new ArrayList<>();
            // Only chords with maxf no higher than 15 minus the capo are loaded, so with capo 3
            // the limit is 12; rows come highest pri first.
            Cursor cursor = database.query("chord", ChordColumns.PROJECTION, "gid = ? and maxf <= ?",
                    new String[] {String.valueOf(groupId), String.valueOf(15 - capo)}, "pri desc");
            if (cursor.moveToFirst()) {
                int rowIdIndex = cursor.getColumnIndex("rowid");
                int notesIndex = cursor.getColumnIndex("notes");
                int fingersIndex = cursor.getColumnIndex("fingers");
                do {
                    Chord chord = new Chord();
                    chord.rowId = cursor.getLong(rowIdIndex);
                    chord.notes = ChordDao.parseArray(cursor.getString(notesIndex));
                    chord.fingers = ChordDao.parseArray(cursor.getString(fingersIndex));
                    list.add(chord);
                } while (cursor.moveToNext());
            }
            cursor.close();
            items = list;

            if (items.size() > 0)
                ((MainActivity) selectListener).setChord(items.get(0).rowId, chordName, true);
            else
                ((MainActivity) selectListener).setChord(-1L, chordName, true);
        }

        @Override
        public final int getItemCount() {
            // Adds one position for the footer, so 3 chords give a count of 4, and a null list
            // still shows the footer.
            return items == null ? 1 : items.size() + 1;
        }

        @Override
        public final int getItemViewType(int position) {
            // Type 2 marks the footer at position items.size() and type 1 marks each chord; with 3
            // chords only position 3 is type 2.
            return position == items.size() ? 2 : 1;
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(
                    viewType == 1 ? R.layout.row_chord_view : R.layout.setting_footer,
                    parent, false);
            if (viewType == 1)
                return new ChordHolder(v);
            else
                return new AddFooterHolder(v);
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ChordBaseHolder cbh = (ChordBaseHolder) holder;
            // viewWidth stays 0 until onGridSized computes it. After that, any cell whose width
            // differs is resized to a viewWidth square, and this includes the footer.
            if (viewWidth > 0 && viewWidth != cbh.container.getWidth()) {
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(viewWidth, viewWidth);
                cbh.container.setLayoutParams(lp);
            }

            // The footer needs only the resize above.
            if (position == items.size())
                return;

            ChordHolder ch = (ChordHolder) holder;
            // Giving the holder this adapter is what lets its clicks reach onValueChanged.
            ch.adapter = this;

            // Each bind reapplies the current Settings, so notifyDataSetChanged is enough to show
            // a changed hand, orientation or capo.
            ch.chordView.setRightHand(Settings.hand == 0);
            ch.chordView.setVertical(Settings.orientation == 1);
            ch.chordView.setChordData(items.get(position).notes, items.get(position).fingers);
            ch.chordView.setCapo(Settings.capo);
            ch.chordView.setTheme(1);
            ch.chordView.invalidate();
        }

        @Override
        public final void onValueChanged(int pos, int value, boolean stop) {
            if (stop) {
                if (value == R.id.menu_delete) {
                    // This only opens the confirmation dialog; items is not changed here.
                    ChordListView.this.deleteChord(items.get(pos));
                }
                else if (value == R.id.menu_edit) {
                    MainActivity activity = (MainActivity) selectListener;
                    activity.runAfterAd(true, new EditChordLauncher(activity, groupId,
                            items.get(pos).rowId, chordName));
                }
            }
            else
                ((MainActivity) selectListener).setChord(items.get(pos).rowId, chordName, false);
        }
    }

    /**
     * Stores cols as the chosen count for the current layout (index 3 wide, 1 narrow), saves all
     * counts as a JSON array under col_cl, then rebuilds the grid.
     */
    private void setLayoutCols(int cols) {
        Settings.getInstance(getContext());
        columnCounts.set(isWideScreen() ? 3 : 1, cols);
        SharedPreferences.Editor editor = Settings.prefs.edit();
        JSONArray array = new JSONArray();
        for (int k = 0; k < columnCounts.size(); k++) {
            array.put(columnCounts.get(k));
        }
        if (!columnCounts.isEmpty()) {
            editor.putString("col_cl", array.toString());
        }
        // apply() writes the preferences asynchronously, so later code does not wait for the save.
        editor.apply();

        columnCount = cols;
        // Cells are sized from the last measured width: a width of 1080 with density 3 and 4
        // columns gives 1080 / 4 - 3 = 267.
        viewWidth = (int) (lastWidth / cols - density);
        // The layout manager is replaced with the new span count, and the full rebind resizes
        // every cell to the new viewWidth.
        recycler.setLayoutManager(new GridLayoutManager(getContext(), columnCount));
        ((ChordAdapter) recycler.getAdapter()).notifyDataSetChanged();
    }

    /**
     * Shown as the title and passed to MainActivity and the launchers; it must be set before
     * onGridSized first runs.
     */
    public String chordName;
    /**
     * The column count now in effect, which is either the width-based default or a saved choice.
     */
    public int columnCount;
    /**
     * Index into the column dialog's choices, set to the preselected entry when the dialog opens.
     */
    public int columnChoice;
    // [0]/[1]: default and chosen column count in the narrow layout, [2]/[3]: the same in the wide layout
    public ArrayList<Integer> columnCounts;
    /**
     * The group whose chords are listed; it is read when the adapter is created and on each
     * loadChords.
     */
    public long groupId;
    public ChordDao database;

    public SelectListener selectListener;

    public ChordListView(Context context) {
        super(context);
    }

    /**
     * The first call inflates the layout, restores the counts and sets up the recycler. Every call
     * recomputes the column count and cell width for the given width.
     */
    @Override
    public final void onGridSized(int width, int height) {
        if (placeholder == null) {
            LayoutInflater inflater = (LayoutInflater) getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            placeholder = inflater.inflate(R.layout.view_chord_list, this, false);
            addView(placeholder);

            Settings.getInstance(getContext());
            String saved = Settings.prefs.getString("col_cl", null);
            ArrayList<Integer> list = new ArrayList<>();
            // If parsing fails, the error is logged and the entries read before the failure are
            // kept; any missing entries are padded with zeros below.
            if (saved != null) {
                try {
                    JSONArray array = new JSONArray(saved);
                    for (int k = 0; k < array.length(); k++) {
                        list.add(array.getInt(k));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            else {
                // With no saved value, all four counts start at 0, which means not yet set.
                list.add(0);
                list.add(0);
                list.add(0);
                list.add(0);
            }
            columnCounts = list;

            ChordDbHelper.getInstance(getContext());
            database = ChordDbHelper.chordDao;

            recycler = placeholder.findViewById(R.id.rv_list);
            recycler.setHasFixedSize(true);
            // One divider decoration per direction draws lines between both rows and columns.
            recycler.addItemDecoration(new DividerItemDecoration(getContext(), LinearLayoutManager.HORIZONTAL));
            recycler.addItemDecoration(new DividerItemDecoration(getContext(), LinearLayoutManager.VERTICAL));
        }

        // The grid gets one column per 100 density units, capped at 4. For example, a width of
        // 1080 with density 3 gives 1080 / 300 = 3.6, which becomes 3, and a result of 0 becomes
        // 2.
        columnCount = Math.min((int) (width / (100 * density)), 4);
        if (columnCount == 0)
            columnCount = 2;

        if (columnCounts == null)
            columnCounts = new ArrayList<>();

        // Pads a short saved list so that indices 0 to 3 exist before they are read.
        while (columnCounts.size() < 4)
            columnCounts.add(0);

        // The wide layout always refreshes the default at index 2. A saved choice at index 3 takes
        // precedence; otherwise the default is used, raised from 1 to 2, and stored as the choice.
        if (isWideScreen()) {
            columnCounts.set(2, columnCount);
            int prev = columnCounts.get(3);
            if (prev > 0)
                columnCount = prev;
            else {
                columnCounts.set(2, columnCount);
                if (columnCount == 1)
                    columnCount++;
                columnCounts.set(3, columnCount);
            }
        }
        else {
            // The narrow layout keeps a saved choice at index 1; otherwise the width-based count
            // becomes both the default and the choice. Unlike the wide branch, an existing default
            // is left as it is.
            int prev = columnCounts.get(1);
            if (prev > 0)
                columnCount = prev;
            else {
                columnCounts.set(0, columnCount);
                columnCounts.set(1, columnCount);
            }
        }

        // Continuing the example: 1080 / 3 - 3 = 357 pixels per square cell.
        viewWidth = (int) (width / columnCount - density);

        recycler.setLayoutManager(new GridLayoutManager(getContext(), columnCount));
        // The adapter is created only once, so the chord query runs on the first sizing and later
        // calls only change the layout.
        if (recycler.getAdapter() == null)
            recycler.setAdapter(new ChordAdapter());

        TextView tvCN = placeholder.findViewById(R.id.tv_chord_name);
        tvCN.setText(chordName);
    }

    public void setChordName(String chordName) {
        this.chordName = chordName;
    }

    public void setSelectListener(SelectListener selectListener) {
        this.selectListener = selectListener;
    }

    /**
     * Shows a confirmation with a preview of the chord drawn with the current Settings; OK hands
     * the chord to DeleteChordListener.
     */
    private void deleteChord(final Chord chord) {
        ChordListView lv = this;
        AlertDialog.Builder builder = new AlertDialog.Builder(lv.getContext());

        LayoutInflater inflater = (LayoutInflater) lv.getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.dlg_chord, lv, false);

        GView gv = layout.findViewById(R.id.fv_chord);
        gv.setRightHand(Settings.hand == 0);
        gv.setVertical(Settings.orientation == 1);
        gv.setChordData(chord.notes, chord.fingers);
        gv.setCapo(Settings.capo);
        gv.setTheme(1);

        builder.setTitle(R.string.delete);
        builder.setMessage(lv.getResources().getString(R.string.delete_chord_confirm));
        builder.setPositiveButton(android.R.string.ok, new DeleteChordListener(lv, chord));
        builder.setNegativeButton(android.R.string.no, new NoOpClickListener());
        builder.setView(layout);
        AlertDialog dlg = builder.create();
        dlg.show();
    }

    /**
     * Valid only after onGridSized has set recycler and its adapter.
     */
    private ChordAdapter getAdapter() {
        return (ChordAdapter) recycler.getAdapter();
    }

    /**
     * Rereads the group from the database, which also reselects the first chord, then rebinds all
     * cells.
     */
    public final void refresh() {
        getAdapter().loadChords();
        getAdapter().notifyDataSetChanged();
    }

    /**
     * Rebinds every cell so that the diagrams pick up the current Settings.
     */
    @Override
    public final void invalidate() {
        getAdapter().notifyDataSetChanged();
    }

    /**
     * Static entry point so that dialog listeners can reach the private setLayoutCols.
     */
    public static void applyLayoutCols(ChordListView cv, int cols) {
        cv.setLayoutCols(cols);
    }
}
