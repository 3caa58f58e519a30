/*
 * Lists rows of the prg table in a RecyclerView and returns the picked row's cp value to the
 * caller. The adapter reads rowid and dd for every row once, at construction, sorted by dd. Each
 * view holder forwards its clicked position to the adapter through ValueListener. The adapter then
 * queries cp for that row id, sets it as the preset extra with from=1005 and finishes the
 * activity.
 */
package com.midador.chorditor;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.DividerItemDecoration;

import app.data.BaseDao;
import app.data.PrgDbHelper;
import app.data.PrgRecord;
import app.ui.ValueListener;

import java.util.ArrayList;

public class ChordPrgsActivity extends BannerActivity {
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chord_prgs);
        RecyclerView rvList = (RecyclerView)findViewById(R.id.rv_list);
        // Fixed size fits here because the item list is loaded once in the adapter constructor and
        // never changes.
        rvList.setHasFixedSize(true);
        // 디바이더
        DividerItemDecoration di = new DividerItemDecoration(this, 1);
        rvList.addItemDecoration(di);
        PrgsAdapter adapter = new PrgsAdapter();
        LinearLayoutManager lm = new LinearLayoutManager(this);
        rvList.setLayoutManager(lm);
        rvList.setAdapter(adapter);
    }

    public final class PrgsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements ValueListener {
        /**
         * Filled once in the constructor; the positions that holders report on click index into
         * this list.
         */
        public ArrayList items;
        public PrgsAdapter() {
            PrgDbHelper.getInstance(ChordPrgsActivity.this.getApplicationContext());
            BaseDao dao = PrgDbHelper.prgDao;
            ArrayList list = new ArrayList<>();
            // Rows are sorted ascending by dd, which is also the text shown; rowid is kept so cp
            // can be fetched later for the chosen row.
            Cursor cursor = dao.query("prg", PrgRecord.Columns.ALL, null, null, "dd asc");
            // An empty table leaves the list empty, and the cursor is still closed below.
            if (cursor.moveToFirst()) {
                // Column indexes are looked up once, outside the loop; getColumnIndex returns -1
                // for a column missing from the result.
                int rowIdIndex = cursor.getColumnIndex("rowid");
                int fkIndex = cursor.getColumnIndex("fk");
                int nameIndex = cursor.getColumnIndex("dd");
                do {
                    PrgRecord record = new PrgRecord();
                    record.rowId = cursor.getLong(rowIdIndex);
                    cursor.getString(fkIndex);
                    record.name = cursor.getString(nameIndex);
                    list.add(record);
                } while (cursor.moveToNext());
            }
            cursor.close();
            this.items = list;
        }
        @Override
        public final int getItemCount() {
            if (items == null) return 0;
            return items.size();
        }
        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).
                    inflate(R.layout.row_prgs, parent, false);
            return new PrgsViewHolder(v);
        }
        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            PrgsViewHolder mholder = (PrgsViewHolder)holder;
            // The listener is set on every bind, so recycled holders always call back into this
            // adapter.
            mholder.listener = this;
            mholder.titleView.setText(((PrgRecord)(items.get(position))).name);
        }

        // 프로그레션이 선택되면 해당 프로그레션을 가져와 입력한다.
        @Override
        public final void onValueChanged(int fk, int value, boolean fromRemoteInput) {
            PrgDbHelper.getInstance(ChordPrgsActivity.this.getApplicationContext());
            BaseDao dao = PrgDbHelper.prgDao;
            // fk is the value passed by the holder from getAdapterPosition(), used as an index into items.
            long prgId = ((PrgRecord)(items.get(fk))).rowId;
            // Only cp is fetched for the stored row id; if no row matches, preset is null and the
            // result is still returned.
            Cursor cursor = dao.query("prg", new String[]{"cp"}, "rowid = ?", new String[]{String.valueOf(prgId)}, null);
            String preset = cursor.moveToFirst() ? cursor.getString(cursor.getColumnIndex("cp")) : null;
            cursor.close();
            Intent i = new Intent();
            i.putExtra("preset", preset);
            i.putExtra("from", 1005);
            // Finishing right after setResult hands the preset and from=1005 back to the activity
            // that opened this one.
            setResult(Activity.RESULT_OK, i);
            finish();
        }
    }

    public final class PrgsViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public PrgsViewHolder(View v) {
            super(v);
            v.setOnClickListener(this);
            v.setBackgroundResource(R.drawable.selector_basic_on_dark);
            this.titleView = (TextView)v.findViewById(R.id.tv_prgs);
        }
        @Override
        public final void onClick(View v) {
            ValueListener vl = this.listener;
            if(vl != null) {
                // Passes the current adapter position as the first argument; PrgsAdapter ignores
                // the other two arguments.
                vl.onValueChanged(this.getAdapterPosition(), 0,false);
            }
        }
        public TextView titleView;
        public ValueListener listener;
    }
}
