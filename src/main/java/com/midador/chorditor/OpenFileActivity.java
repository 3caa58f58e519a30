/*
 * Lists the .txt song files from the app's external "song" folder, newest first, in a
 * RecyclerView. FileListAdapter loads and sorts the list once, when the adapter is built. Each
 * FileViewHolder forwards taps to the adapter, which returns the chosen path to the caller as the
 * activity result and finishes. A long press offers a single delete entry behind a confirmation
 * dialog.
 */
package com.midador.chorditor;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.chord.view.AlertHelper;
import app.data.FileUtil;
import app.data.SongFile;
import app.player.MenuCallback;
import app.player.PopupMenuHelper;
import app.ui.DeleteSongFileListener;
import app.ui.ValueListener;

import java.io.File;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class OpenFileActivity extends AppCompatActivity {

    public RecyclerView recyclerView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_open_file);

        recyclerView = (RecyclerView)findViewById(R.id.rv_list);
        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        FileListAdapter adapter = new FileListAdapter();
        recyclerView.setAdapter(adapter);
    }

    public class FileListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements ValueListener {

        public List<SongFile> files;

        /**
         * A missing folder leaves files null, which getItemCount reports as zero rows. Only names
         * ending in "txt" are kept, and they are sorted by FileComparator.
         */
        public void loadFiles() {
            File path = FileUtil.externalFile("Chorditor", "song");
            if(!path.exists()) {
                files = null;
                return;
            }

            files = new ArrayList<>();

            File[] lstFiles = path.listFiles();
            // A folder that cannot be listed, or a file in its place, gives an empty list.
            if(lstFiles == null)
                return;

            for(File file : lstFiles) {
                String fileName = file.getName();
                if(fileName.endsWith("txt"))
                    files.add(new SongFile(fileName, file.getAbsolutePath(), file.lastModified(), file.length()));
            }

            // Sorting is skipped when there are 0 or 1 entries, since the order cannot change.
            if(files != null && files.size() > 1) {
                Collections.sort(files, new FileComparator());
            }
        }

        public FileListAdapter() {
            loadFiles();
        }

        @Override
        public void onValueChanged(int position, int arg, boolean isLeftRight) {
            Intent data = new Intent();
            data.putExtra("file", files.get(position).path);
            data.putExtra("from", 1002);
            setResult(RESULT_OK, data);
            finish();
        }

        @Override
        public int getItemCount() {
            return files != null ? files.size() : 0;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_file, parent, false);
            return new FileViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            FileViewHolder fHolder = (FileViewHolder)holder;
            // The adapter is attached on each bind, so every recycled holder routes taps back
            // here.
            fHolder.clickListener = this;
            fHolder.nameView.setText(files.get(position).name);
            fHolder.dateView.setText(DateFormat.getDateTimeInstance().format(new Date(files.get(position).modified)));
            String sizeText;
            long size = files.get(position).size;
            if (size <= 0) {
                sizeText = "0";
            } else {
                final String[] units = new String[]{"B", "kB", "MB", "GB", "TB"};
                // digitGroups is the whole number of 1024 steps in size. For example, 1536 bytes
                // gives log ratio about 1.06, so 1 group, and 1536/1024 formats as "1.5 kB"; 500
                // gives 0 groups, shown as "500 B". The pattern keeps at most one decimal digit.
                int digitGroups = (int) (Math.log10(size) / Math.log10(1024));
                sizeText = new DecimalFormat("#,##0.#").format(size / Math.pow(1024, digitGroups)) + " " + units[digitGroups];
            }
            fHolder.sizeView.setText(sizeText);
        }
    }

    /**
     * Row views for file name, date and size. Clicks go to whichever ValueListener the adapter set
     * during binding.
     */
    public class FileViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

        public ValueListener clickListener;

        public TextView nameView;
        public TextView dateView;
        public TextView sizeView;

        public FileViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
            itemView.setBackgroundResource(R.drawable.selector_basic);
            nameView = itemView.findViewById(R.id.tv_file);
            dateView = itemView.findViewById(R.id.tv_date);
            sizeView = itemView.findViewById(R.id.tv_size);
        }

        @Override
        public void onClick(View view) {
            // Nothing happens until the adapter has bound this holder and set clickListener.
            if(clickListener != null)
                clickListener.onValueChanged(getAdapterPosition(), 0, false);
        }

        @Override
        public boolean onLongClick(View view) {
            int[] icons = new int[] {
                    R.drawable.ic_delete_black_24dp
            };
            String[] items = {
                    getString(R.string.delete),
            };

            PopupMenuHelper.show(OpenFileActivity.this, view, icons, items, new int[]{R.id.menu_delete}, 1, new MenuCallback() {
                @Override
                public void onItemSelected(int index, long arg) {
                    // The menu has a single entry, so the index is ignored and the row is looked
                    // up again by the holder's current adapter position.
                    String file = ((FileListAdapter)recyclerView.getAdapter()).files.get(getAdapterPosition()).name;
                    AlertHelper.createBuilder(OpenFileActivity.this, getString(R.string.delete_name_x, file), getString(R.string.delete_file_confirm), true)
                            .setPositiveButton(android.R.string.ok, new DeleteSongFileListener(FileViewHolder.this, file)).setNegativeButton(android.R.string.cancel, null).show();
                }

                @Override
                public void onDismiss() {

                }
            });
            return true;
        }
    }

    public class FileComparator implements Comparator {
        /**
         * Orders by modification time, newest first. Equal times return 0, and Collections.sort is
         * stable, so such files keep their listing order.
         */
        public int compare(Object o1, Object o2) {
            SongFile m1 = (SongFile)o1;
            SongFile m2 = (SongFile)o2;
            if (m1.modified > m2.modified)
                return -1;
            else if (m1.modified < m2.modified)
                return 1;
            return 0;
        }
    }
}
