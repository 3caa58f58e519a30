/*
 * Exports the compose editor's chord list as a MIDI file and then posts a success or failure
 * dialog to the UI thread. On Android 11 (API 30) and later it inserts a MediaStore audio entry
 * under Music/<app name> and writes through its file descriptor. On earlier versions it writes to
 * an external file in the "Chorditor/midi" folder and runs a media scan. The file is named from
 * the current time in seconds.
 */
package app.ui;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import app.data.FileUtil;

import com.midador.chorditor.ComposeFragment;
import com.midador.chorditor.MainActivity;
import com.midador.chorditor.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Locale;

import app.midi.MidiWriter;

public final class MidiExportTask implements Runnable {
    public final MainActivity activity;
    public final ComposeFragment editor;
    public final String fileName;

    public MidiExportTask(MainActivity activity, ComposeFragment editor) {
        this.activity = activity;
        this.editor = editor;
        // This is a relative folder, not a file name. It serves as the folder before API 30 and as
        // the location shown in the success dialog.
        this.fileName = "Chorditor/midi";
    }

    @Override
    public final void run() {
        final MainActivity act = this.activity;
        final ComposeFragment editor = this.editor;
        final String name = this.fileName;

        MidiWriter midiWriter = act.buildPlaybackData(editor.chordList, null, null, 127);
        // The value is seconds since the epoch cast to int, and Locale.US keeps the digits ASCII
        // whatever the device locale.
        String midiName = String.format(Locale.US, "%d.mid", ((int) (System.currentTimeMillis() / 1000)));

        Runnable task;
        FileOutputStream out = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, midiName);
            values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/midi");
            // On API 30 and later the file goes to Music/<app name> through the MediaStore
            // relative path instead of the fileName folder.
            values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_MUSIC + "/" + act.getString(R.string.app_name));
            Uri audioCollection = MediaStore.Audio.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY);
            ContentResolver resolver = act.getContentResolver();
            Uri fileUri = resolver.insert(audioCollection, values);
            // A failed insert leaves out null, so write fails and the error message shows.
            if (fileUri != null) try {
                // "w" opens the new MediaStore entry for writing.
                ParcelFileDescriptor pfd = resolver.openFileDescriptor(fileUri, "w");
                out = new FileOutputStream(pfd.getFileDescriptor());
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            // The folder and file name are resolved by FileUtil against external storage.
            out = FileUtil.openExternalStream(name, midiName);
        }

        // The boolean from write decides which dialog is posted.
        if (midiWriter.write(out)) {
            // Only the legacy path needs a scan so other apps can see the file; the MediaStore
            // insert already registers it.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                final File outFile = FileUtil.externalFile(name, midiName);
                // When the file cannot be resolved, the method returns without posting any dialog.
                if (outFile == null) return;

                MediaScannerConnection.scanFile(act, new String[]{outFile.getAbsolutePath()}, null, null);
            }
            task = new ShowMidiExportInfo(act, name, midiName);
        } else {
            task = new MidiExportFailRunnable(act);
        }
        act.runOnUiThread(task);
    }
}
