/*
 * Routes activity results back to the screens that started them, chosen by kind. For kind 0 the
 * owner is the MainActivity: a due review prompt is posted first, then the "from" extra of an OK
 * result picks the job. Jobs include refreshing a chord or pattern view, importing a preset's
 * chords into the compose fragment, applying new song settings to every bar, or starting a load or
 * action on a new thread. Any other kind reads the result as a Boolean and exports the sheet on
 * true. proceed, as an action callback, opens NoraeActivity.
 */
package app.ui;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.util.Log;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.fragment.app.FragmentManager;
import app.codec.TextCodec;
import com.midador.chorditor.ComposeFragment;
import com.midador.chorditor.MainActivity;
import com.midador.chorditor.NoraeActivity;
import com.midador.chorditor.R;
import com.midador.chorditor.SheetActivity;
import app.data.ChordGroup;
import app.player.Song;
import app.player.TimeSignature;
import app.chord.view.ChordColumnView;
import app.chord.view.ChordListView;
import app.chord.view.AlertHelper;
import app.chord.view.PatternListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity결과를 처리한다.
 */
public final class ResultDispatcher implements ActivityResultCallback,
        MainActivity.ActionCallback {
    /**
     * 0 handles MainActivity results; any other value takes the SheetActivity branch.
     */
    private final int kind;
    /**
     * A MainActivity for kind 0, a SheetActivity for other kinds, and a MainActivity.SongCallback
     * when proceed is used.
     */
    private final Object owner;

    public ResultDispatcher(int type, Object obj) {
        kind = type;
        owner = obj;
    }

    @Override
    public final void onActivityResult(Object t) {
        switch (kind) {
            case 0:
                MainActivity mc = (MainActivity)owner;
                ActivityResult res = (ActivityResult)t;
                // reviewDue is cleared before posting, so one due flag launches at most one
                // review. The launch is posted to the main looper instead of running inline, and
                // it happens whatever the result code is.
                if(mc.reviewManager != null && mc.reviewDue) {
                    mc.reviewDue = false;
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(new ReviewLaunchRunnable(mc));
                }

                // -1 is Activity.RESULT_OK; any other code, or a missing Intent, skips every
                // action below.
                if(res.getResultCode() == -1) {
                    FragmentManager fm = mc.getSupportFragmentManager();
                    Intent data = res.getData();
                    if(data != null){
                        // A missing from extra gives -1, which falls to default and does nothing.
                        int action = data.getIntExtra("from", -1);
                        switch (action) {
                            case 1000: {
                                // 상단 자판 편집
                                ChordColumnView chordColumnView = (ChordColumnView)
                                        mc.findViewById(R.id.view_chord_name);
                                if(chordColumnView != null){
                                    // The defaults 0 and -1 are passed on unchanged when these
                                    // extras are absent.
                                    int edit_add = data.getIntExtra("edit_add", 0);
                                    long id = data.getLongExtra("rowid", -1);
                                    chordColumnView.updateChordItem(edit_add, id);
                                }
                            } break;

                            case 1001: {
                                ChordListView chordListView = (ChordListView)
                                        mc.findViewById(R.id.view_chord_list);
                                if(chordListView != null)
                                    chordListView.refresh();
                            } break;

                            case 1002: {
                                String result = data.getStringExtra("file");
                                // The chosen file is handled on a new thread by
                                // DeferredActionRunnable with action 1.
                                Thread thread = new Thread(new DeferredActionRunnable(mc, 1, result));
                                thread.start();
                            } break;

                            case 1004: {
                                PatternListView patternListView = (PatternListView)
                                        mc.findViewById(R.id.view_pattern_list);
                                if(patternListView != null)
                                    patternListView.refresh();
                            } break;

                            case 1005: {
                                // The compose fragment is looked up by tag "2"; without it the
                                // preset is silently ignored.
                                final ComposeFragment composeFragment = (ComposeFragment)fm.findFragmentByTag("2");
                                if(composeFragment == null)
                                    break;

                                String result = data.getStringExtra("preset");
                                // 코드 데이터 가져와서 자판 프래그먼트에 추가한다.
                                ArrayList<ChordData> list = new ArrayList<>();
                                // The preset arrives as Base64; its bytes go through TextCodec,
                                // and a null result is reported as wrong_format.
                                String json = TextCodec.decode(Base64.decode(result, Base64.NO_WRAP));
                                if(json != null) {
                                    try {
                                        JSONObject jobj = new JSONObject(json);
                                        // ver controls how items are read: version 1 copies timing
                                        // from the first chord, and version 2 and above also read
                                        // capo.
                                        int ver = jobj.getInt("ver");
                                        Song song = new Song();
                                        song.setTitle(jobj.getString("title"));
                                        String musicBy = jobj.getString("musicby");
                                        song.musicBy = musicBy == null ? "" : musicBy;
                                        String lyricsBy = jobj.getString("lyricsby");
                                        song.lyricsBy = lyricsBy == null ? "" : lyricsBy;
                                        String copyright = jobj.getString("copyright");
                                        song.copyright = copyright == null ? "" : copyright;
                                        // The shift runs before the mask, so tempo is bits 16 to
                                        // 23 of info; for example, 0x781234 gives 0x78, which is
                                        // 120.
                                        song.tempo = jobj.getInt("info") >> 16 & 0xff;
                                        jobj.getLong("timestamp");
                                        JSONArray datas = new JSONArray(jobj.getString("datas"));
                                        int count = datas.length();
                                        ChordData first = null;
                                        for(int n = 0; n < count; n++) {
                                            ChordData chordData = new ChordData();
                                            chordData.chord = new ChordGroup();
                                            JSONObject item = datas.getJSONObject(n);
                                            // Byte casts keep only the low 8 bits, so a value such
                                            // as 300 is stored as 44.
                                            chordData.chord.key1 = (byte)item.getInt("k1");
                                            chordData.chord.key2 = (byte)item.getInt("k2");
                                            chordData.chord.subBase1 = (byte)item.getInt("sb1");
                                            chordData.chord.subBase2 = (byte)item.getInt("sb2");
                                            chordData.chord.primaryName = item.getString("name1");
                                            chordData.chord.secondaryName = item.getString("name2");
                                            chordData.mode = item.getInt("delta");
                                            chordData.name = item.getString("lyrics");
                                            chordData.selected = item.getInt("bpm");
                                            chordData.tuning = new TimeSignature();
                                            chordData.tuning.beats = (byte)item.getInt("beat");
                                            chordData.tuning.beatUnit = (byte)item.getInt("base");
                                            // first is set on the very first item, before the
                                            // version 1 check below uses it, so it is never null
                                            // there.
                                            if(n == 0)
                                                first = chordData;

                                            // 버전 1은 첫 코드의 박자와 템포를 따른다.
                                            if(ver == 1) {
                                                // For the first item this copies its own values, so
                                                // nothing changes for it.
                                                chordData.selected = first.selected;
                                                chordData.tuning.beats = first.tuning.beats;
                                                chordData.tuning.beatUnit = first.tuning.beatUnit;
                                            }
                                            // Before version 2, capo is not read and keeps its
                                            // ChordData default.
                                            if(ver >= 2)
                                                chordData.capo = item.getInt("capo");

                                            JSONArray notes = new JSONArray(item.getString("notes"));
                                            int noteCount = notes.length();
                                            // An empty notes array leaves upperNotes unassigned
                                            // instead of setting an empty list; fingers and
                                            // patterns below follow the same rule.
                                            if(noteCount > 0) {
                                                chordData.upperNotes = new ArrayList<>();
                                                for(int k = 0; k < noteCount; k++)
                                                    chordData.upperNotes.add(notes.getInt(k));
                                            }
                                            JSONArray fingers = new JSONArray(item.getString("fingers"));
                                            int fingerCount = fingers.length();
                                            if(fingerCount > 0) {
                                                chordData.lowerNotes = new ArrayList<>();
                                                for(int k = 0; k < fingerCount; k++)
                                                    chordData.lowerNotes.add(fingers.getInt(k));
                                            }
                                            JSONArray patterns = new JSONArray(item.getString("patterns"));
                                            int patternCount = patterns.length();
                                            if(patternCount > 0) {
                                                chordData.extraNotes = new ArrayList<>();
                                                for(int k = 0; k < patternCount; k++)
                                                    chordData.extraNotes.add(patterns.getInt(k));
                                            }
                                            list.add(chordData);
                                        }
                                    } catch (JSONException ex) {
                                        Log.w("", ex.toString());
                                        // A parse error discards items already built, and the
                                        // wrong_format warning shows below.
                                        list = null;
                                    }
                                } else {
                                    list = null;
                                }

                                if (list == null) {
                                    AlertHelper.showMessage(mc, mc.getString(R.string.warning), mc.getString(R.string.wrong_format));
                                    break;
                                }
                                // A result of -1 from addChords shows the exceeded_max warning;
                                // any other value passes with no message.
                                int retVal = composeFragment.addChords(list);
                                if (retVal == -1) {
                                    AlertHelper.showMessage(mc, mc.getString(R.string.warning), mc.getString(R.string.exceeded_max));
                                }
                            } break;

                            case 1008: {
                                final ComposeFragment composeFragment =
                                       (ComposeFragment)fm.findFragmentByTag("2");
                                if(composeFragment == null)
                                    break;

                                // 곡 정보 수정
                                final Song action_song = composeFragment.chordList;
                                // These edits change the fragment's song object in place, and
                                // nothing in this branch saves it.
                                action_song.setTitle(data.getStringExtra("title"));
                                action_song.tempo = data.getIntExtra("instrument"
                                        , 25);// 기본값 25

                                // 코드의 악기와 박자를 변경한다.
                                final int bpm = data.getIntExtra("bpm", 120); // 기본값 120
                                final String timesig = data.getStringExtra("timesig");
                                // The new time signature and bpm become the fragment's current
                                // settings, and then each existing bar copies them.
                                composeFragment.currentParams = new TimeSignature(timesig);
                                composeFragment.currentWidth = bpm;
                                for (ChordData chordData : composeFragment.chordList.bars) {
                                    TimeSignature chordTimeSig = chordData.tuning;
                                    TimeSignature newTimeSig = composeFragment.currentParams;
                                    // Fields are copied into each bar's own TimeSignature instead
                                    // of sharing currentParams, so a later change to currentParams
                                    // leaves the bars untouched.
                                    chordTimeSig.beats = newTimeSig.beats;
                                    chordTimeSig.beatUnit = newTimeSig.beatUnit;
                                    chordData.selected = composeFragment.currentWidth;
                                }
                            } break;

                            case 1010: {
                                // 곡 편집
                                long rowid = data.getLongExtra("rowid", -1);
                                // A missing rowid gives -1 and does nothing; otherwise
                                // LoadNoraeSongTask loads that row on a new thread.
                                if(rowid > -1){
                                    Thread thread = new Thread(new LoadNoraeSongTask(mc, rowid));
                                    thread.start();
                                }
                            } break;

                            default:
                                break;
                        }
                    }
                }
                break;
            default:
                SheetActivity sheetActivity = (SheetActivity)owner;
                Boolean ok = (Boolean)t;
                // Only a true result exports the sheet; false leaves the activity as it is.
                if(ok) sheetActivity.exportSheet();
                break;
        }
    }

    @Override
    public final void proceed(){
        // owner is cast here without regard to kind, so it must be a SongCallback when
        // proceed is called.
        MainActivity.SongCallback menuCallback = (MainActivity.SongCallback)owner;
        // The launch goes through the activity's activityLauncher, so its result returns to
        // whatever callback that launcher was registered with.
        Intent intent = new Intent(menuCallback.activity, NoraeActivity.class);
        menuCallback.activity.activityLauncher.launch(intent);
    }
}
