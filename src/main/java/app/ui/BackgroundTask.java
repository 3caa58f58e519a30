/*
 * Runs one of three jobs chosen by kind, casting owner and payload to the types that job expects.
 * Kind 0 moves old song files from the Chorditor/song folder on external storage into the song
 * database. Each file's header is checked, its payload is verified by CRC32 and decoded to JSON,
 * only files whose record was inserted are deleted, and the main activity is then called back on
 * the UI thread. Kind 1 writes the current song to temp.txt with the same header layout that kind
 * 0 reads, then hands a result code to SaveSongTask on the UI thread. Any other kind reports the
 * result of a sheet image save.
 */
package app.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.util.Base64;
import android.util.Log;
import android.view.View;

import app.codec.TextCodec;
import com.midador.chorditor.ComposeFragment;
import com.midador.chorditor.FretboardMenuListener;
import com.midador.chorditor.MainActivity;
import com.midador.chorditor.R;
import com.midador.chorditor.SheetActivity;
import app.data.FileUtil;
import app.data.InternalFileUtil;
import app.data.MediaScanner;
import app.data.NoraeDbHelper;
import app.data.NoraeRecord;
import app.player.Settings;
import app.player.Song;
import app.chord.view.AlertHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.zip.CRC32;

import org.json.JSONException;
import org.json.JSONObject;

/** 비동기 작업을 수행한다. */
public final class BackgroundTask implements Runnable {
    /**
     * 0 selects the migration and 1 the song save; every other value goes to the sheet result
     * branch.
     */
    private final int kind;
    /**
     * A MainActivity for kind 0, a FretboardMenuListener for kind 1 and a SheetActivity otherwise;
     * a mismatch throws ClassCastException when run casts it.
     */
    private final Object owner;
    /**
     * A View for kind 0, a ComposeFragment for kind 1 and a List<String> otherwise.
     */
    private final Object payload;

    public BackgroundTask(Object obj1, int type, Object obj2) {
        kind = type;
        owner = obj1;
        payload = obj2;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                MainActivity mainActivity = (MainActivity)owner;
                View view = (View)payload;
                // migration_status is stored as 2 before any file is touched, so it is already set
                // even if the migration stops partway.
                SharedPreferences.Editor editor = Settings.prefs.edit();
                editor.putInt("migration_status", 2);
                editor.apply();
                Context context = mainActivity.getBaseContext();
                String defaultTitle = mainActivity.getString(R.string.no_title);

                ArrayList<String> moveFiles = new ArrayList<>();
                File oldFile;
                File rootDir = Environment.getExternalStorageDirectory();

                // 파일 이동
                oldFile = new File(rootDir, "Chorditor/song");
                // Without the old folder nothing is inserted or deleted, but the one-second wait
                // and the UI callback below still run.
                if(oldFile.exists()) {
                    ArrayList<FileUtil.FilePath> songs = new ArrayList<>();
                    File[] files = oldFile.listFiles();
                    if(files != null) {
                        for (File file : files) {
                            String fName = file.getName();
                            // The suffix test has no dot, so any name ending in txt or mid
                            // qualifies; listFiles returning null, as for an unreadable folder,
                            // simply yields no songs.
                            if (fName.endsWith("txt")
                                    || fName.endsWith("mid")) {
                                String absolutePath = file.getAbsolutePath();
                                file.lastModified();
                                file.length();
                                songs.add(new FileUtil.FilePath(fName, absolutePath));
                            }
                        }
                    }

                    if(songs.size() > 0) {
                        NoraeDbHelper dbMain = NoraeDbHelper.getInstance(context);
                        for (FileUtil.FilePath sPath : songs) {
                            NoraeRecord record = null;
                            String path = sPath.path;
                            String name = sPath.name;
                            InputStream is = null;
                            // Every early exit from parsing uses break parse, which leaves record
                            // null, so the file is neither inserted nor deleted; the finally block
                            // still runs on these breaks.
                            parse:
                            try {
                                byte[] readBuf;
                                byte[] crcBuf;
                                String s;
                                File destFile;
                                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                                destFile = new File(path);
                                // A file that has vanished or cannot be opened leaves is null and
                                // is skipped by the else branch below.
                                if(destFile.exists()){
                                    try{
                                        is = new FileInputStream(destFile);
                                    }catch (FileNotFoundException ex){
                                        Log.e("FileUtil", "error : getInputStream");
                                    }
                                }

                                if(is != null){
                                    readBuf = new byte[1024];
                                    // The first two bytes are read one at a time; a shorter file
                                    // yields a shorter string and is treated as having no header.
                                    for (int n = 0; n < 2; ++n) {
                                        int cch = is.read(readBuf, 0, 1);
                                        if (cch != -1)
                                            baos.write(readBuf, 0, cch);
                                        else
                                            break;
                                    }
                                    s = baos.toString();
                                    // Header layout, as kind 1 writes it: "SF", 16 hex digits of
                                    // CRC32, 8 decimal digits of payload length, then the payload,
                                    // making 26 header bytes in all.
                                    if(s.equals("SF")) {
                                        baos.reset();
                                        for (int n = 0; n < 16; ++n) {
                                            int cch = is.read(readBuf, 0, 1);
                                            if (cch != -1)
                                                baos.write(readBuf, 0, cch);
                                            else {
                                                is.close();
                                                break parse;
                                            }
                                        }
                                        // CRC 비교
                                        s = "0x" + baos.toString();
                                        // The 0x prefix makes Long.decode read the digits as
                                        // hexadecimal; for example "000000001a2b3c4d" becomes
                                        // 439041101.
                                        long longCRC = Long.decode(s);
                                        baos.reset();

                                        for(int i = 0; i < 8; ++i){
                                            int cch = is.read(readBuf, 0, 1);
                                            if(cch != -1)
                                                baos.write(readBuf, 0, cch);
                                            else {
                                                is.close();
                                                break parse;
                                            }
                                        }
                                        // 데이터 길이
                                        s = baos.toString();
                                        int dataLen = Integer.parseInt(s);
                                        // Payloads above 1048576 bytes are rejected before any
                                        // payload byte is read.
                                        if(dataLen > 1024 * 1024) {
                                            is.close();
                                            break parse;
                                        }

                                        baos.reset();
                                        int cch;
                                        int totalRead = 0;

                                        // Reads in chunks of up to 1024 bytes and trims the chunk
                                        // that reaches dataLen, ignoring any trailing bytes. With
                                        // dataLen 1500, a first full chunk makes totalRead 1024
                                        // and is kept whole. A second full chunk makes it 2048, so
                                        // only 1024 - (2048 - 1500) = 476 bytes of it are kept.
                                        while((cch = is.read(readBuf)) != -1){
                                            totalRead += cch;
                                            if(totalRead < dataLen)
                                                baos.write(readBuf, 0, cch);
                                            else{
                                                baos.write(readBuf, 0, cch - (totalRead - dataLen));
                                                totalRead = dataLen;
                                                break;
                                            }
                                        }

                                        is.close();

                                        // If the file ends before dataLen bytes, totalRead stays
                                        // short and the file is skipped.
                                        if(totalRead != dataLen)
                                            break parse;

                                        // get raw byte
                                        crcBuf = baos.toByteArray();
                                        // CRC32
                                        CRC32 crc32 = new CRC32();
                                        // The CRC covers only the payload bytes, in the same way
                                        // kind 1 computes it.
                                        crc32.update(crcBuf);
                                        boolean isValidCRC = (crc32.getValue() == longCRC);
                                        if(!isValidCRC)
                                            break parse;

                                        s = new String(crcBuf);
                                    }
                                    else{
                                        // 텍스트 파일
                                        is.close();
                                        break parse;
                                    }
                                }else
                                    break parse;

                                // 디코딩
                                String json = TextCodec.decode(Base64.decode(crcBuf, Base64.NO_WRAP));
                                // The payload is Base64 text; its decoded bytes go through
                                // TextCodec, and a null result skips the file.
                                if(json == null)
                                    break parse;

                                JSONObject jobj = new JSONObject(json);
                                record = new NoraeRecord();
                                String titleOrg = jobj.getString("title");
                                // An empty title is replaced by the localized no_title string.
                                if(titleOrg.isEmpty()) titleOrg = defaultTitle;

                                String prefix = "";
                                // Names ending in mid get the prefix "r: ", so the title Hello
                                // from a.mid becomes "r: Hello(a.mid)".
                                if(name.endsWith("mid"))
                                    prefix = "r: ";

                                record.title = String.format(Locale.US, "%s%s(%s)", prefix, titleOrg, name);
                                record.timestamp = jobj.getLong("timestamp");
                                // record.data keeps the raw payload text, still in Base64, not the
                                // decoded JSON.
                                record.data = s;
                            } catch (IOException ex) {
                                Log.w("", ex.toString());
                            } catch (JSONException ex) {
                                Log.w("", ex.toString());
                                // record is reset because getString or getLong can throw after the
                                // record was created; the IOException and NumberFormatException
                                // cases can only arise before that point.
                                record = null;
                            } catch (NumberFormatException ex) {
                                // A header with non-numeric CRC or length digits skips the file.
                                Log.w("", ex.toString());
                            } finally {
                                // The break paths close is themselves; this closes it when a read
                                // or parse threw.
                                try {
                                    if(is != null) is.close();
                                } catch (IOException ex) {
                                    Log.w("", ex.toString());
                                }
                            }

                            // Only files whose record was inserted with a result above -1 are
                            // queued for deletion.
                            if(record != null) {
                                if(NoraeDbHelper.songTable.insert(record, false, record.timestamp) > -1)
                                    moveFiles.add(sPath.path);
                            }
                        }
                        // dbMain is opened only when at least one song was found, so it is closed
                        // inside that same block.
                        dbMain.close();
                    }
                }

                Context appctx = mainActivity.getApplicationContext();
                int obsoleteCnt = moveFiles.size();
                // Walks backwards so that remove(i) never shifts an entry not yet visited; deleted
                // paths are dropped and paths that failed to delete stay in the list.
                for(int i = obsoleteCnt - 1; i >= 0; --i) {
                    String path = moveFiles.get(i);
                    boolean isDeleted = new File(path).delete();
                    if(isDeleted)
                        moveFiles.remove(i);
                }

                // Only paths that could not be deleted remain, and these are handed to the media
                // scanner with a MediaScanner callback.
                if(moveFiles.size() > 0)
                    MediaScannerConnection.scanFile(appctx, moveFiles.toArray(
                            new String[moveFiles.size()]), null,
                            new MediaScanner(appctx));

                // 1초간 대기
                try{
                    Thread.sleep(1000);
                }catch (InterruptedException ex){
                    Log.e("jip", ex.toString());
                }

                // The follow-up goes through runOnUiThread rather than a direct call, passing kind
                // 0 and the view from payload.
                mainActivity.runOnUiThread(new MainActivityRunnable(mainActivity, view, 0));
                break;

            case 1:
                FretboardMenuListener fretboardMenuListener = (FretboardMenuListener)owner;
                ComposeFragment cfg = (ComposeFragment)payload;
                // Stays 0 on success, becomes -6 when serialize returns null and -7 when writing
                // the file throws; SaveSongTask receives whichever value applies.
                int nRetval = 0;
                Song song = cfg.chordList;
                Context context2 = fretboardMenuListener.activity.getBaseContext();
                byte[] songBytes = song.serialize(System.currentTimeMillis(), null, null);
                if(songBytes == null) {
                    nRetval = -6;
                } else {
                    // 헤더: "SF" + CRC(16자리 16진수) + 길이(8자리)
                    CRC32 crc32 = new CRC32();
                    crc32.update(songBytes);
                    // For example, a CRC of 0x1A2B3C4D becomes "000000001a2b3c4d" and a 345-byte
                    // payload becomes "00000345", giving the 26-byte header that kind 0 parses.
                    String crcText = String.format("%016x", crc32.getValue());
                    String lenText = String.format(Locale.US, "%08d", songBytes.length);
                    // temp.txt is opened through InternalFileUtil, not in the external Chorditor
                    // folder that kind 0 reads.
                    try (FileOutputStream fos = InternalFileUtil.openOutput(context2, "temp.txt")) {
                        fos.write("SF".getBytes());
                        fos.write(crcText.getBytes());
                        fos.write(lenText.getBytes());
                        fos.write(songBytes);
                        fos.close();
                    } catch (IOException ex) {
                        Log.w("", ex.toString());
                        nRetval = -7;
                    }
                }
                // SaveSongTask is posted for every outcome, failures included, and it receives the
                // fragment back.
                fretboardMenuListener.activity.runOnUiThread(new SaveSongTask(fretboardMenuListener, nRetval, cfg));
                break;
            default:
                // Unlike the other branches, this one calls SheetActivity methods directly instead
                // of through runOnUiThread, so it acts on whichever thread runs the task.
                SheetActivity sheetActivity = (SheetActivity)owner;
                List<String> res = (List<String>)payload;
                sheetActivity.dismissWaitDialog();
                // An empty list means nothing was saved and shows the cannot_save warning;
                // otherwise the list is shown with the Chorditor/image label.
                if(res.size() > 0)
                    sheetActivity.showMessageDialog("Chorditor/image", res);
                else
                    AlertHelper.showMessage(sheetActivity, sheetActivity
                                    .getString(R.string.warning),
                            sheetActivity.getString(R.string.cannot_save));
                break;
        }
    }
}
