/*
 * Lists saved entries from the "norae" table with the newest first, and lets the user either tap a
 * row to send its rowid back to the calling activity or tick rows and delete them. RowAdapter
 * loads every row once, when it is built in onCreate, and keeps a checked flag for each position
 * along with a running count of ticks. RowHolder sends both row taps and check-icon taps to the
 * adapter's onValueChanged, which tells them apart by view id. The delete menu item reads the
 * adapter's flags to build a confirmation dialog. optionsMenu must already be set by
 * onCreateOptionsMenu before any tick, because onValueChanged uses it to show or hide the delete
 * item.
 */
package com.midador.chorditor;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.data.BaseDao;
import app.data.NoraeDbHelper;
import app.data.NoraeRecord;
import app.chord.view.AlertHelper;
import app.ui.DeleteNoraeDialogListener;
import app.ui.ValueListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

public class NoraeActivity extends BannerActivity {
    /**
     * Taken from the application-context singleton in onCreate.
     */
    public NoraeDbHelper database;
    /**
     * Saved in onCreateOptionsMenu so that ticking a row can change the visibility of the delete
     * item; it is null until the menu exists.
     */
    public Menu optionsMenu;

    public final class RowAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
            implements ValueListener {
        /**
         * A raw list of NoraeRecord objects in query order, so every read needs a cast.
         */
        public ArrayList items;
        /**
         * Parallel to items by position; checkedCount is kept equal to the number of true entries
         * by onValueChanged.
         */
        public boolean[] checked;
        public int checkedCount;
        public final NoraeActivity activity = NoraeActivity.this;

        public RowAdapter() {
            BaseDao dao = NoraeDbHelper.noraeDao;
            // Load all saved entries, newest first
            ArrayList byReload = new ArrayList<>();
            // The null selection returns every row, and "ts desc" puts the largest timestamp at
            // position 0.
            Cursor cursor = dao.query("norae", NoraeRecord.Columns.ALL, null, null, "ts desc");
            // On an empty result moveToFirst is false, so the loop is skipped and items stays
            // empty.
            if (cursor.moveToFirst()) {
                // Column indexes are looked up once, outside the loop, and then reused for each
                // row.
                int rowIdIndex = cursor.getColumnIndex("rowid");
                int timestampIndex = cursor.getColumnIndex("ts");
                int titleIndex = cursor.getColumnIndex("title");
                do {
                    NoraeRecord record = new NoraeRecord();
                    record.rowId = cursor.getLong(rowIdIndex);
                    record.timestamp = cursor.getLong(timestampIndex);
                    record.title = cursor.getString(titleIndex);
                    // A null title becomes "" so onBindViewHolder can test isEmpty without a null
                    // check and show the no-title placeholder instead.
                    if (record.title == null) {
                        record.title = "";
                    }
                    byReload.add(record);
                } while (cursor.moveToNext());
            }
            cursor.close();
            items = byReload;
            // The array is sized to match items, so the same position indexes into both.
            if (byReload.size() > 0) {
                checked = new boolean[this.items.size()];
                if (items.size() > 0) {
                    Arrays.fill(checked, false);
                }
                checkedCount = 0;
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_norae, parent, false);
            return new RowHolder(v);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            RowHolder h = (RowHolder) holder;
            // The listener is set at bind time because RowHolder is static and has no reference to
            // the adapter; recycled holders are set again on each bind.
            h.listener = this;
            NoraeRecord r = (NoraeRecord) items.get(position);
            String title;
            if (r.title.isEmpty()) {
                title = getString(R.string.no_title);
            } else {
                title = r.title;
            }
            h.titleView.setText(title);
            // The skeleton asks for month, day, year, 12-hour time and an AM/PM marker, and the
            // platform arranges them for the default locale.
            Locale locale = Locale.getDefault();
            h.dateView.setText(new SimpleDateFormat(DateFormat.getBestDateTimePattern(locale, "MM/dd/yyyy hh:mm aa"))
                    .format(new Date(r.timestamp)));
            // A ticked row shows the check-circle icon on the dark selector; an unticked row shows
            // the edit icon on the on-dark selector.
            h.checkIcon.setImageResource(checked[position] ?
                    R.drawable.ic_baseline_check_circle_24 : R.drawable.ic_border_color_white_24dp);
            h.itemView.setBackgroundResource(
                    checked[position] ? R.drawable.selector_basic_dark : R.drawable.selector_basic_on_dark);
        }

        @Override
        public int getItemCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public void onValueChanged(int position, int itemId, boolean isSelected) {
            // A tap on the check icon toggles selection. For example, with count 2 an untick gives
            // 1 and delete stays visible, and a second untick gives 0 and hides it. Any other id,
            // meaning the row itself, returns that row.
            if (itemId == R.id.iv_icon_check) {
                checked[position] = !checked[position];
                checkedCount = checked[position] ? checkedCount + 1 : checkedCount - 1;
                optionsMenu.findItem(R.id.menu_delete).setVisible(checkedCount > 0);
                notifyItemChanged(position);
            } else {
                // The result carries the tapped record's rowid and "from" = 1010, then finish
                // closes the list.
                Intent intent = new Intent();
                intent.putExtra("rowid", ((NoraeRecord) items.get(position)).rowId);
                intent.putExtra("from", 1010);
                setResult(RESULT_OK, intent);
                finish();
            }
        }
    }

    public static final class RowHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener{
        public ValueListener listener;
        public ImageView checkIcon;
        public TextView titleView;
        public TextView dateView;

        public RowHolder(View v) {
            super(v);
            // The row and its check icon both use this holder as their listener, so one onClick
            // serves both, and the view id tells the adapter which was tapped.
            v.setOnClickListener(this);
            v.setBackgroundResource(R.drawable.selector_basic);
            checkIcon = v.findViewById(R.id.iv_icon_check);
            checkIcon.setOnClickListener(this);
            titleView = v.findViewById(R.id.tv_title);
            dateView = v.findViewById(R.id.tv_date);
        }

        @Override
        public void onClick(View view) {
            // Clicks that arrive before the first bind has set a listener are ignored.
            if (listener == null) {
                return;
            }
            // isSelected is always passed as false from here.
            listener.onValueChanged(getAdapterPosition(), view.getId(), false);
        }
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_norae);
        database = NoraeDbHelper.getInstance(getApplicationContext());
        RecyclerView recyclerView = findViewById(R.id.rv_list);
        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(new DividerItemDecoration(this, 1));
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Building the adapter runs the query right away, so the items are ready when the adapter
        // is attached.
        recyclerView.setAdapter(new RowAdapter());
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_delete) {
            RecyclerView recyclerView = findViewById(R.id.rv_list);
            final RowAdapter adapter = (RowAdapter) recyclerView.getAdapter();
            // This count snapshot sizes the rowid array built below.
            final int checkedCount = adapter.checkedCount;
            if (checkedCount > 0) {
                String dialogMessage;
                long[] checkedRowIds;
                if (checkedCount > 0) {
                    checkedRowIds = new long[checkedCount];
                    int checkedRowId = 0;
                    // Copies the rowids of ticked rows in list order; the write index moves only
                    // on a tick, so it fills the array when the flags match checkedCount.
                    for (int i = 0; i < adapter.items.size(); i++) {
                        if (adapter.checked[i]) {
                            checkedRowIds[checkedRowId] = ((NoraeRecord) adapter.items.get(i)).rowId;
                            checkedRowId++;
                        }
                    }
                } else {
                    checkedRowIds = null;
                }
                if (checkedRowIds != null) {
                    // With one tick the message names that record's title, which may be empty.
                    // With several ticks it gives the count, for example 3.
                    if (adapter.checkedCount == 1) {
                        String name = "";
                        for (int i = 0; i < adapter.items.size(); i++) {
                            if (adapter.checked[i]) {
                                name = ((NoraeRecord) adapter.items.get(i)).title;
                                break;
                            }
                        }
                        dialogMessage = getString(R.string.delete_x_q, name);
                    } else {
                        dialogMessage = getString(R.string.delete_x_item_q, checkedCount);
                    }
                    AlertDialog.Builder builder = AlertHelper.createBuilder(
                            NoraeActivity.this, null, dialogMessage, true);
                    // OK passes the adapter and the collected rowids to DeleteNoraeDialogListener;
                    // Cancel only closes the dialog.
                    builder.setPositiveButton(android.R.string.ok,
                            new DeleteNoraeDialogListener(adapter, checkedRowIds));
                    builder.setNegativeButton(android.R.string.cancel, null);
                    builder.create().show();
                }
            }
            // The delete item is reported as handled even when nothing is ticked and no dialog
            // appears.
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_delete, menu);
        optionsMenu = menu;
        return super.onCreateOptionsMenu(menu);
    }
}
