/*
 * Loads one saved song by rowid from the "norae" table, decodes it and hands it to MainActivity on
 * the UI thread. The data column holds Base64 text, which TextCodec turns into a JSON string. That
 * JSON holds the song's metadata plus a "datas" string, which is itself a JSON array of bars.
 * Database and parsing work run on whichever thread calls run, and the result is posted back
 * through runOnUiThread as either a MainActivityRunnable carrying the Song or a failure toast.
 * When no row matches, nothing is posted.
 */
package app.ui;

import android.content.Context;
import android.database.Cursor;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import app.codec.TextCodec;
import app.data.BaseDao;
import app.data.ChordGroup;
import app.data.NoraeDbHelper;
import app.data.NoraeRecord;
import app.player.Song;
import app.player.TimeSignature;
import com.midador.chorditor.MainActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class LoadNoraeSongTask implements Runnable {

    public final MainActivity activity;
    public final long songId;

    @Override
    public void run() {
        MainActivity activity = this.activity;
        long songId = this.songId;
        int flag = MainActivity.defaultFlag;
        Context ctx = activity.getApplicationContext();
        // The helper is closed again after the query, so each run opens and closes it.
        NoraeDbHelper dbHelper = NoraeDbHelper.getInstance(ctx);
        dbHelper.getClass();
        BaseDao dao = NoraeDbHelper.noraeDao;
        dao.getClass();
        String[] columns = NoraeRecord.NoraeColumns.ALL_COLUMNS;
        String selection = "rowid = ?";
        String[] selectionArgs = { String.valueOf(songId) };
        Cursor cursor = dao.query("norae", columns, selection, selectionArgs, null);
        NoraeRecord record = null;
        if (cursor.moveToFirst()) {
            // Columns are found by name, so ALL_COLUMNS must include rowid, ts, title and data.
            int colId = cursor.getColumnIndex("rowid");
            int colTs = cursor.getColumnIndex("ts");
            int colTitle = cursor.getColumnIndex("title");
            int colData = cursor.getColumnIndex("data");
            NoraeRecord rec = new NoraeRecord();
            rec.rowId = cursor.getLong(colId);
            rec.timestamp = cursor.getLong(colTs);
            rec.title = cursor.getString(colTitle);
            // A null title becomes an empty string, and record.title later replaces the title
            // parsed from the JSON.
            if (rec.title == null) {
                rec.title = "";
            }
            rec.data = cursor.getString(colData);
            record = rec;
            // The cursor is closed on both branches before the helper is closed.
            cursor.close();
        } else {
            cursor.close();
        }
        dbHelper.close();
        if (record != null) {
            // Base64.decode throws IllegalArgumentException on malformed text, and only
            // JSONException is caught below.
            byte[] decoded = Base64.decode(record.data, Base64.NO_WRAP);
            String jsonStr = TextCodec.decode(decoded);
            Song song = null;
            // A null result from TextCodec leaves song null, which leads to the failure toast.
            if (jsonStr != null) {
                try {
                    JSONObject json = new JSONObject(jsonStr);
                    // ver is read first because version 2 and later also carry a capo in each bar.
                    int version = json.getInt("ver");
                    song = new Song();
                    String title = json.getString("title");
                    song.setTitle(title);
                    String musicBy = json.getString("musicby");
                    // getString throws JSONException for a missing key, so any absent metadata
                    // field drops the whole song.
                    song.musicBy = (musicBy != null) ? musicBy : "";
                    String lyricsBy = json.getString("lyricsby");
                    song.lyricsBy = (lyricsBy != null) ? lyricsBy : "";
                    String copyright = json.getString("copyright");
                    song.copyright = (copyright != null) ? copyright : "";
                    int info = json.getInt("info");
                    // info packs two byte fields: bits 16–23 give the tempo and the low byte gives
                    // the capo, which is applied after the bars. For example, info 0x00780003
                    // gives tempo 0x78 = 120 and capo 3.
                    song.tempo = (info >> 16) & 0xFF;
                    // The timestamp key must be present even though the record's rowid, not this
                    // value, is used later; a missing key fails the parse.
                    long timestamp = json.getLong("timestamp");
                    String datasStr = json.getString("datas");
                    // "datas" is stored as a string, so it is parsed a second time into an array.
                    JSONArray datas = new JSONArray(datasStr);
                    ArrayList<ChordData> bars = new ArrayList<>();
                    int barCount = datas.length();
                    // Every bar after the first takes its bpm and time signature from the first bar
                    ChordData firstBar = null;
                    for (int i = 0; i < barCount; i++) {
                        ChordData bar = new ChordData();
                        bar.chord = new ChordGroup();
                        JSONObject barJson = datas.getJSONObject(i);
                        // getInt values are narrowed to byte, so anything outside -128..127 wraps.
                        bar.chord.key1 = (byte) barJson.getInt("k1");
                        bar.chord.key2 = (byte) barJson.getInt("k2");
                        bar.chord.subBase1 = (byte) barJson.getInt("sb1");
                        bar.chord.subBase2 = (byte) barJson.getInt("sb2");
                        bar.chord.primaryName = barJson.getString("name1");
                        bar.chord.secondaryName = barJson.getString("name2");
                        bar.mode = barJson.getInt("delta");
                        bar.name = barJson.getString("lyrics");
                        bar.selected = barJson.getInt("bpm");
                        bar.tuning = new TimeSignature();
                        bar.tuning.beats = (byte) barJson.getInt("beat");
                        bar.tuning.beatUnit = (byte) barJson.getInt("base");
                        // Bars after the first must still contain the bpm, beat and base keys,
                        // because they are read before being overwritten with the first bar's
                        // values.
                        if (i == 0) {
                            firstBar = bar;
                        } else {
                            bar.selected = firstBar.selected;
                            TimeSignature ts = bar.tuning;
                            TimeSignature firstTs = firstBar.tuning;
                            ts.beats = firstTs.beats;
                            ts.beatUnit = firstTs.beatUnit;
                        }
                        // Older versions leave capo as ChordData set it.
                        if (version >= 2) {
                            bar.capo = barJson.getInt("capo");
                        }
                        // notes, fingers and patterns are also JSON strings holding int arrays; an
                        // empty array leaves that list as ChordData created it.
                        JSONArray notes = new JSONArray(barJson.getString("notes"));
                        int noteCount = notes.length();
                        if (noteCount > 0) {
                            bar.upperNotes = new ArrayList<>();
                            for (int j = 0; j < noteCount; j++) {
                                bar.upperNotes.add(notes.getInt(j));
                            }
                        }
                        JSONArray fingers = new JSONArray(barJson.getString("fingers"));
                        int fingerCount = fingers.length();
                        if (fingerCount > 0) {
                            bar.lowerNotes = new ArrayList<>();
                            for (int j = 0; j < fingerCount; j++) {
                                bar.lowerNotes.add(fingers.getInt(j));
                            }
                        }
                        JSONArray patterns = new JSONArray(barJson.getString("patterns"));
                        int patternCount = patterns.length();
                        if (patternCount > 0) {
                            bar.extraNotes = new ArrayList<>();
                            for (int j = 0; j < patternCount; j++) {
                                bar.extraNotes.add(patterns.getInt(j));
                            }
                        }
                        bars.add(bar);
                    }
                    song.bars = bars;
                    // lastBarIndex is the size minus 1, or -1 when there are no bars; for example,
                    // 8 bars give 7.
                    song.lastBarIndex = bars.size() > 0 ? bars.size() + -1 : -1;
                    song.setCapo(info & 0xFF);
                } catch (JSONException e) {
                    // Any JSON problem discards the partly built song, and the failure toast
                    // follows.
                    Log.w("", e.toString());
                    song = null;
                }
            }
            if (song != null) {
                // savedTime takes the rowid, which SaveSongDialogListener later copies into
                // record.rowId when this song is saved.
                song.savedTime = record.rowId;
                song.setTitle(record.title);
                // Hands the song to the UI thread as MainActivityRunnable kind 1.
                activity.runOnUiThread(new MainActivityRunnable(activity, song, 1));
            } else {
                activity.runOnUiThread(() -> Toast.makeText(activity, "Failed decoding song", Toast.LENGTH_LONG).show());
            }
        }
    }

    public LoadNoraeSongTask(MainActivity activity, long songId) {
        this.activity = activity;
        this.songId = songId;
    }
}
