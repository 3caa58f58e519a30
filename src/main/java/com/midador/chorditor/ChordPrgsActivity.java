package com.midador.chorditor;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.m_2;

import app.data.BaseDao;
import app.data.PrgDbHelper;
import app.data.PrgRecord;
import app.ui.ValueListener;

import java.util.ArrayList;

/**
 * Lists saved progressions by name and returns the chosen one's cp value to the caller.
 */
public class ChordPrgsActivity extends BannerActivity {
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chord_prgs);
        RecyclerView rvList = (RecyclerView)findViewById(R.id.rv_list);
        rvList.setHasFixedSize(true);
        // 디바이더
        m_2 di = new m_2(this, 1);
        rvList.g(di);
        PrgsAdapter adapter = new PrgsAdapter();
        LinearLayoutManager lm = new LinearLayoutManager(1);
        rvList.setLayoutManager(lm);
        rvList.setAdapter(adapter);
    }

    /**
     * Rows are loaded once in the constructor, sorted by dd ascending; later database changes are
     * not shown.
     */
    public final class PrgsAdapter extends RecyclerView.e_2<RecyclerView.a0_2> implements ValueListener {
        public ArrayList items;
        public PrgsAdapter() {
            PrgDbHelper.getInstance(ChordPrgsActivity.this.getApplicationContext());
            BaseDao dao = PrgDbHelper.prgDao;
            ArrayList list = new ArrayList<>();
            Cursor cursor = dao.query("prg", PrgRecord.PrgColumns.ALL_COLUMNS, null, null, "dd asc");
            // An empty table leaves the list empty; the cursor is closed either way.
            if (cursor.moveToFirst()) {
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
        public final int b() {
            // A null list counts as zero rows.
            if (items == null) return 0;
            return items.size();
        }
        @Override
        public final RecyclerView.a0_2 g(RecyclerView parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).
                    inflate(R.layout.row_prgs, parent, false);
            return new PrgsViewHolder(v);
        }
        @Override
        public final void f(RecyclerView.a0_2 holder, int position) {
            PrgsViewHolder mholder = (PrgsViewHolder)holder;
            // Set on every bind, so recycled holders report to this adapter.
            mholder.listener = this;
            mholder.titleView.setText(((PrgRecord)(items.get(position))).name);
        }

        // 프로그레션이 선택되면 해당 프로그레션을 가져와 입력한다.
        @Override
        public final void onValueChanged(int fk, int value, boolean fromRemoteInput) {
            PrgDbHelper.getInstance(ChordPrgsActivity.this.getApplicationContext());
            BaseDao dao = PrgDbHelper.prgDao;
            // fk is the value passed by the holder from c(), used as an index into items.
            long prgId = ((PrgRecord)(items.get(fk))).rowId;
            Cursor cursor = dao.query("prg", new String[]{"cp"}, "rowid = ?", new String[]{String.valueOf(prgId)}, null);
            // If the row is gone, preset is null, yet the activity still finishes with RESULT_OK.
            String preset = cursor.moveToFirst() ? cursor.getString(cursor.getColumnIndex("cp")) : null;
            cursor.close();
            Intent i = new Intent();
            i.putExtra("preset", preset);
            i.putExtra("from", 1005);
            setResult(Activity.RESULT_OK, i);
            finish();
        }
    }

    public final class PrgsViewHolder extends RecyclerView.a0_2 implements View.OnClickListener {
        public PrgsViewHolder(View v) {
            super(v);
            v.setOnClickListener(this);
            v.setBackgroundResource(R.drawable.selector_basic_on_dark);
            this.titleView = (TextView)v.findViewById(R.id.tv_prgs);
        }
        @Override
        public final void onClick(View v) {
            ValueListener vl = this.listener;
            // Clicks before the first bind have no listener and are ignored.
            if(vl != null) {
                vl.onValueChanged(this.c(), 0,false);
            }
        }
        public TextView titleView;
        public ValueListener listener;
    }
}
