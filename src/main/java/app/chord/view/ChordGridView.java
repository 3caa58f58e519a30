/*
 * Shows the 17 key names as a grid sized to fill the view and turns a tap on a cell into the next
 * selection screen. onGridSized inflates the list once, derives columns, rows and cell size from
 * the pixel size and density, then sets a grid manager and, once, the adapter. A tap reaches the
 * adapter, which treats the listener as a MainActivity: it hides this grid, swaps in a new
 * ChordColumnView, loads the chord groups for the tapped key shifted by the capo and hands them
 * over.
 */
package app.chord.view;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.data.BaseDao;
import app.data.ChordColumns;
import app.data.ChordDao;
import app.data.ChordGroup;
import app.music.MusicTheory;
import app.player.Settings;
import app.ui.ValueListener;
import com.midador.chorditor.MainActivity;
import com.midador.chorditor.R;

import java.util.ArrayList;

public final class ChordGridView extends ColumnBaseView {

    public ChordSelectListener selectListener;

    /**
     * Declares nothing; the adapter casts the listener to MainActivity, so any other
     * implementation throws ClassCastException on a tap.
     */
    public interface ChordSelectListener {
        
    }

    public ChordGridView(Context context) {
        super(context);
    }

    public void setSelectListener(ChordSelectListener listener) {
        selectListener = listener;
    }

    @Override
    public final void onGridSized(int width, int height) {
        int columns;
        int rows;

        if (placeholder == null) {
            LayoutInflater inflater = (LayoutInflater)
                    getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            placeholder = inflater.inflate(R.layout.view_basekey, this, false);
            addView(placeholder);

            recycler = placeholder.findViewById(R.id.rv_list);
            recycler.setBackgroundColor(getResources().getColor(R.color.base_k0));
            recycler.setHasFixedSize(true);
            // Orientations 0 and 1 are horizontal and vertical, so dividers are drawn between both
            // columns and rows.
            recycler.addItemDecoration(new DividerItemDecoration(getContext(), 0));
            recycler.addItemDecoration(new DividerItemDecoration(getContext(), 1));
        }

        // Columns are how many 72 dp cells fit across: width 1080 at density 3 gives 5, width 720
        // gives 3.
        columns = (int) (width / (density * 72.0F));

        // Fewer than 5 columns take enough rows for all 17 keys, 3 columns giving ceil(17/3) = 6;
        // wider views are capped at a 5 by 4 grid.
        if (columns < 5) {
            rows = (int) Math.ceil(17f / columns);
        } else {
            columns = 5;
            rows = 4;
        }

        // Of the shown cases only 5 by 4 has more columns than rows, so a portrait view gets 4
        // columns and 5 rows instead.
        if (columns > rows && width < height) {
            int temp = columns;
            columns = rows;
            rows = temp;
        }

        // Cell width is the column pitch less one density unit: 1080 by 1920 at density 3 with 4
        // columns gives 267 and a height of 176, and since 5 rows of 176 leave space, the height
        // becomes 1920/5 - 3 = 381.
        int radius = width / columns;
        viewWidth = (int) (radius - density);
        // cells are two thirds as high as wide unless the rows would not fill the height
        viewHeight = (int) (viewWidth * 0.66F);
        if (viewHeight * rows < height) {
            radius = height / rows;
            viewHeight = (int) (radius - density);
        }

        // A new layout manager is set on every sizing so the column count follows the view, while
        // the adapter is created only once.
        recycler.setLayoutManager(new GridLayoutManager(getContext(), columns));
        if (recycler.getAdapter() == null) {
            recycler.setAdapter(new ChordAdapter());
        }
    }

    public final class ChordAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements ValueListener {

        public int itemCount = 17;

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View itemView = inflater.inflate(R.layout.row_chord_symbol, parent, false);
            return new ChordViewHolder(itemView);
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            ChordViewHolder holder = (ChordViewHolder) viewHolder;
            // Setting the holder's listener on each bind routes its clicks to this adapter's
            // onValueChanged.
            holder.listener = this;

            // Layout params are replaced only when a computed size is known and differs from the
            // container's current one.
            if (viewWidth > 0 && viewWidth != holder.container.getWidth() || (
                    viewHeight > 0 && viewHeight != holder.container.getHeight())) {
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(viewWidth, viewHeight);
                holder.container.setLayoutParams(params);
            }

            // Text size is a third of the smaller side; setTextSize(float) takes sp, so pixels are
            // divided by density, e.g. 267 / 3 / 3 ≈ 29.7.
            float radius = Math.min(viewWidth, viewHeight) / 3f;
            holder.nameView.setTextSize(radius / density);

            String symbol;
            if (position >= 0 && position < 17) {
                symbol = MusicTheory.keyNames[position];
            } else {
                symbol = MusicTheory.keyNames[0];
            }
            holder.nameView.setText(symbol);
            holder.itemView.setBackgroundResource(MusicTheory.keyBackground(holder.nameView.getText().charAt(0)));
        }

        @Override
        public final int getItemCount() {
            return itemCount;
        }

        @Override
        public final void onValueChanged(int position, int value, boolean param3) {
            ChordSelectListener listener = selectListener;
            if (listener != null) {
                MainActivity activity = (MainActivity) listener;
                // Stores the tapped position as the activity's base key before hiding the key
                // grid.
                activity.baseKey = position;
                ViewGroup chordLayout = (FrameLayout) activity.findViewById(R.id.layout_chord);
                activity.findViewById(R.id.view_basekey).setVisibility(View.INVISIBLE);
                ChordColumnView oldNameView = (ChordColumnView) activity.findViewById(R.id.view_chord_name);
                // Any earlier name column is removed so only one view carries the view_chord_name
                // id in the chord layout.
                if (oldNameView != null) {
                    chordLayout.removeView(oldNameView);
                }
                ChordColumnView nameView = new ChordColumnView(activity);
                nameView.setId(R.id.view_chord_name);
                nameView.setSelectListener(activity);
                chordLayout.addView(nameView);

                ChordDao database = activity.getDatabase();
                // The key's semitone is lowered by a positive capo and wrapped once: semitone 1
                // with capo 3 gives -2, stored as 10.
                int key = MusicTheory.keySemitones[(int) activity.baseKey];
                int shift = Settings.capo;
                if (shift > 0) {
                    key -= shift;
                }
                int rootKey = key < 0 ? key + 12 : key;

                ArrayList<ChordGroup> groups = new ArrayList<>();
                // Only groups whose k1 equals that root are read, highest pri first.
                Cursor cursor = database.query("grp", ChordColumns.groupColumns, "k1 = ?",
                        new String[]{String.valueOf(rootKey)}, "pri desc");
                if (cursor.moveToFirst()) {
                    int rowIdIndex = cursor.getColumnIndex("rowid");
                    int key1Index = cursor.getColumnIndex("k1");
                    int key2Index = cursor.getColumnIndex("k2");
                    int symbol1Index = cursor.getColumnIndex("sb1");
                    int symbol2Index = cursor.getColumnIndex("sb2");
                    int name1Index = cursor.getColumnIndex("name1");
                    int name2Index = cursor.getColumnIndex("name2");
                    int countIndex = cursor.getColumnIndex("count");
                    int typeIndex = cursor.getColumnIndex("type");
                    int priorityIndex = cursor.getColumnIndex("pri");
                    do {
                        ChordGroup group = new ChordGroup();
                        group.rowId = cursor.getLong(rowIdIndex);
                        group.key1 = cursor.getInt(key1Index);
                        group.key2 = cursor.getInt(key2Index);
                        group.subBase1 = cursor.getInt(symbol1Index);
                        group.subBase2 = cursor.getInt(symbol2Index);
                        group.primaryName = ChordDao.emptyIfMajor(cursor.getString(name1Index));
                        group.secondaryName = ChordDao.emptyIfMajor(cursor.getString(name2Index));
                        cursor.getInt(countIndex);
                        cursor.getInt(typeIndex);
                        cursor.getInt(priorityIndex);
                        // a group without name and second key goes first
                        if (group.primaryName.length() == 0 && group.key2 == -1) {
                            // Each such group is inserted at index 0, so several of them end up
                            // ahead of the rest in the reverse of their pri order.
                            groups.add(0, group);
                        } else {
                            groups.add(group);
                        }
                    } while (cursor.moveToNext());
                }
                cursor.close();

                int selected = (int) activity.baseKey;
                // Groups and mode are assigned after the new view is already in the layout.
                nameView.chords = groups;
                nameView.displayMode = selected;
                activity.setChordBackground(selected, true);
                activity.setBackEnabled(true);
            }
        }
    }

    public final class ChordViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public ValueListener listener;
        public LinearLayout container;
        public TextView nameView;

        public ChordViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);

            container = itemView.findViewById(R.id.layout_container);
            nameView = itemView.findViewById(R.id.tv_name);
        }

        @Override
        public final void onClick(View view) {
            ValueListener listener;
            // Clicks before the first bind are ignored because listener is still null; otherwise
            // the holder's adapter position is reported with value 0.
            if ((listener = this.listener) != null) {
                listener.onValueChanged(getAdapterPosition(), 0, false);
            }
        }
    }
}
