/*
 * Handles the confirm click for one file row. The row is removed from the list only when the file
 * delete succeeds, so a failed delete leaves the list unchanged.
 */
package app.ui;

import android.content.DialogInterface;

import app.data.FileUtil;
import com.midador.chorditor.OpenFileActivity;

/**
 * Confirms deleting a song file: removes Chorditor/song/<fileName>, then the holder's row from the
 * file list.
 */
public final class DeleteSongFileListener implements DialogInterface.OnClickListener {
    public final OpenFileActivity.FileViewHolder holder;
    public final String fileName;

    public DeleteSongFileListener(OpenFileActivity.FileViewHolder holder, String fileName) {
        this.holder = holder;
        this.fileName = fileName;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (FileUtil.externalFile("Chorditor/song", fileName).delete()) {
            OpenFileActivity.FileListAdapter adapter =
                    (OpenFileActivity.FileListAdapter) holder.getBindingAdapter();
            // The position is read at click time, so earlier removals that shifted this row are
            // accounted for; the same index is used to remove from files and to notify the
            // adapter, which keeps the two aligned.
            int position = holder.getAdapterPosition();
            adapter.files.remove(position);
            adapter.notifyItemRemoved(position);
        }
    }
}
