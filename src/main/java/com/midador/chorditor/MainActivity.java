/*
 * Runs the app's main screen, which has a chord-browsing mode and a compose mode, and switches
 * between them by swapping tagged fragments: "0" is the chord view, "1" is the fretboard shown
 * under it, and "2" is the song editor. The shared fields baseKey, groupId, rowId, chordName,
 * delta, pattern and patternPosition hold the current selection. They are read whenever a fragment
 * is rebuilt or a bar is added, so setChord and loadLastChord must update them before any fragment
 * is created from them. Toolbar buttons all route through onClick by view id, and the grid, list
 * and pattern views call back through the listener interfaces. Actions that open another screen go
 * through runAfterAd, which may show an interstitial or a retry dialog first, unless the user is
 * premium. onCreate loads the default chord before it builds the first fragment and the base-key
 * grid.
 */
package com.midador.chorditor;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.ListPopupWindow;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.midador.views.BTTabView;
import com.midador.views.GView;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;

import app.chord.view.ChordColumnView;
import app.chord.view.ChordEditView;
import app.chord.view.ChordGridView;
import app.chord.view.ChordListView;
import app.chord.view.ColumnBaseView;
import app.chord.view.AlertHelper;
import app.chord.view.PatternListView;

import app.data.Chord;
import app.data.ChordDao;
import app.data.ChordDbHelper;
import app.data.ChordGroup;

import app.player.MenuCallback;
import app.player.MidiPlayer;
import app.player.PatternData;
import app.player.PopupDismissListener;
import app.player.PopupItemListener;
import app.player.PopupListAdapter;
import app.player.PopupMenuHelper;
import app.player.Settings;
import app.player.Song;
import app.player.StrumEvent;

import app.ui.BackgroundTask;
import app.ui.ChordData;
import app.ui.ChordViewFragment;
import app.ui.ChordViewMenuItems;
import app.ui.ClearFieldListener;
import app.ui.EditMenuItems;
import app.ui.ExitDialogListener;
import app.ui.FileMenuItems;
import app.ui.IntentLauncher;
import app.ui.MainActionRunner;
import app.ui.MainAdStarter;
import app.ui.MidiExportTask;
import app.ui.NewSongDialogListener;
import app.ui.PatternModeListener;
import app.ui.PlaySongTask;
import app.ui.ReadOnlyClickListener;
import app.ui.ReloadSongDialogListener;
import app.ui.ResultDispatcher;
import app.ui.ReviewHelper;
import app.ui.ReviewResultCallback;
import app.ui.SaveSongDialogListener;
import app.ui.SongMenuItems;
import app.ui.StoragePermissionCallback;
import app.ui.TimeSavingCallback;

import app.music.ChordCodec;
import app.music.MusicTheory;
import app.midi.MidiWriter;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Implements the views' select interfaces so that each view it builds can be given this activity
 * directly through setSelectListener(this).
 */
public class MainActivity extends BannerActivity implements View.OnClickListener, View.OnLongClickListener, ChordGridView.ChordSelectListener, ChordColumnView.SelectListener, ChordListView.SelectListener, PatternListView.SelectListener, ComposeFragment.ComposeListener {

    /**
     * loadLastChord derives it from the group's key1, shifted by the capo, and sets it to -1 when
     * no chord matches; it is cast to int wherever it is passed on.
     */
    public long baseKey; // selected base key
    /**
     * Set by loadLastChord and showChordList; -1 when no default chord was found.
     */
    public long groupId;
    /**
     * The chord row last chosen through setChord; also -1 when no default chord exists.
     */
    public long rowId;
    /**
     * Index of the selected pattern; the new value comes from applyChordType and onItemAction, and
     * PatternListView uses it as selectedIndex.
     */
    public long patternPosition;
    public PatternData pattern;
    public String chordName;
    /**
     * setChord copies chordName here before overwriting it, and a back selection with rowId -1
     * restores chordName from it.
     */
    public String previousChordName;
    /**
     * Raw list of StrumEvent objects, refilled on each buildPlaybackData call.
     */
    public ArrayList strumEvents;
    public Settings settings;
    /**
     * True when more than 31 days have passed since the stored "reviewts" time, or when no time is
     * stored.
     */
    public boolean reviewDue;
    public ReviewHelper reviewManager;
    /**
     * setComposeMode returns early when asked for the value already held here, so this must always
     * match which toolbar is visible.
     */
    public boolean composeMode;
    /**
     * Seconds left before the close button of the ad retry dialog unlocks; countdownButton counts
     * it down.
     */
    public int countdown;
    /**
     * The ad wait dialog; onStop dismisses it and sets it to null.
     */
    public AlertDialog waitDialog;
    public AlertDialog progressDialog;
    /**
     * Starting mode value; it becomes the DELTA extra, the PatternListView delta, a bar's mode and
     * the MIDI header's last byte.
     */
    public int delta = 64;
    /**
     * Its active flag blocks bar edits during playback, and most clicks stop it.
     */
    public final MidiPlayer player = new MidiPlayer();

    // 파일 접근 권한 요청을 위한 변수 선언
    public final ActivityResultLauncher permissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestPermission(), new StoragePermissionCallback(this));
    /**
     * An empty listener that playSong hands to PlaySongTask.
     */
    public final NoOpListener listener = new NoOpListener() {};

    // ActivityResultLauncher 초기화
    public final ActivityResultLauncher activityLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ResultDispatcher(0, this));
    /**
     * Volume that playSong uses while the fretboard panel is visible; in every other case it uses
     * 127.
     */
    public int fretMask = 127;

    // runAfterAd 메서드의 콜백을 정의하는 인터페이스
    public interface ActionCallback {
        void proceed();
    }

    /**
     * Keeps the editor's highlighted bar in step with the MediaPlayer's position. It uses three
     * main-looper messages: 20000 resets to bar 0, 20001 starts the media, and 20002 advances one
     * bar and schedules the next.
     */
    public static final class PlaybackScheduler {
        /**
         * Milliseconds taken off each computed wait, so the next highlight fires slightly before
         * the expected bar boundary; the result is clamped at 0.
         */
        private static final int WAIT_TIME = 100;
        public final ComposeFragment editorFragment;
        public final MidiPlayer player;
        /**
         * Events grouped by barIndex; the length of a bar is the sum of the time values of its
         * events.
         */
        public final List<StrumEvent> segments;
        /**
         * lastBeat is read from the final segment, so the segments must be ordered by barIndex for
         * the highlight to reach the last bar.
         */
        public int beatIndex, lastBeat;
        /**
         * Expected playback time, in milliseconds, at which the current bar ends; it grows by one
         * bar's length on each 20002.
         */
        public int totalDelay;

        public PlaybackScheduler(ComposeFragment editorFragment, MidiPlayer player, ArrayList segments) {
            this.editorFragment = editorFragment;
            this.player = player;
            this.segments = segments;
        }

        /**
         * Created on the main looper so that setSelectedIndex touches the editor's views on the UI
         * thread, whichever thread sends the messages.
         */
        public final Handler handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {

            @Override
            public boolean handleMessage(Message msg) {
                int wait;
                switch (msg.what) {
                    // An empty segment list makes segments.get(size - 1) throw here.
                    case 20000: { // start highlighting from the first beat
                        beatIndex = 0;
                        lastBeat = segments.get(segments.size() - 1).barIndex;
                        // The first wait is the full length of bar 0, so bar 1 is highlighted once
                        // bar 0 should have finished.
                        totalDelay = sumBeats(PlaybackScheduler.this, beatIndex);
                        editorFragment.setSelectedIndex(beatIndex);
                        wait = totalDelay;
                        break;
                    }
                    // Does not schedule 20002; the bar chain starts only from 20000.
                    case 20001: { // start the media player
                        MediaPlayer mediaPlayer = player.player;
                        if (mediaPlayer != null) {
                            mediaPlayer.start();
                            // Reads the field again and checks isPlaying, because start() may not
                            // take effect; in that case it rewinds to 0 and onStarted is not
                            // called.
                            MediaPlayer started = player.player;
                            if (started != null && started.isPlaying()) {
                                player.callback.onStarted(true);
                                return true;
                            }
                            Log.e("LPlayer", "play start but not playing, seek 0 again");
                            player.player.seekTo(0);
                        }
                        return true;
                    }
                    // Worked example: the bar is expected to end at 2000 ms but the position is
                    // 2100, so diff1 = 100; with a next bar of 500 ms, totalDelay becomes 2500 and
                    // wait = 500 - 100 - 100 = 300. At position 1900 the wait would be 500 + 100 -
                    // 100 = 500.
                    case 20002: { // next beat, corrected by the actual playback position
                        // Once the player is inactive the message is not re-sent, which ends the
                        // chain.
                        if (!player.active) {
                            return true;
                        }
                        // Drift is measured against totalDelay before it is advanced to the next
                        // bar's end.
                        long passed = getPosition();
                        long diff1 = passed - totalDelay;
                        // Past the last bar the chain stops without highlighting anything further.
                        if (++beatIndex > lastBeat) {
                            return true;
                        }
                        int delta = sumBeats(PlaybackScheduler.this, beatIndex);
                        totalDelay += delta;
                        if (diff1 > 0) {
                            wait = (int) (delta - diff1);
                        } else {
                            wait = (int) (delta + Math.abs(diff1));
                        }
                        wait = Math.max(wait - WAIT_TIME, 0);
                        editorFragment.setSelectedIndex(beatIndex);
                        break;
                    }
                    default:
                        return true;
                }
                // Only cases 20000 and 20002 reach this line; each schedules the next bar step.
                handler.sendEmptyMessageDelayed(20002, wait);
                return true;
            }
        });

        /**
         * Returns 0 while there is no MediaPlayer, which counts as running behind schedule and
         * lengthens the wait.
         */
        private long getPosition() {
            if (player.player == null) {
                return 0;
            }
            return player.player.getCurrentPosition();
        }

        /**
         * Scans the whole list on each call and adds up time for matching bars; for example, two
         * events in bar 0 with times 250 and 250 give 500. A bar with no events gives 0.
         */
        public static int sumBeats(PlaybackScheduler scheduler, int index) {
            int result = 0;
            for (StrumEvent se : scheduler.segments) {
                if (se.barIndex == index) {
                    result += se.time;
                }
            }
            return result;
        }
    }

    /**
     * Set to 0 in the static block and never changed.
     */
    public static final int defaultFlag;
    static {
        defaultFlag = 0;
    }

    /**
     * Opens the database through ChordDbHelper, then returns the DAO held in its static field.
     */
    public final ChordDao getDatabase() {
        ChordDbHelper.getInstance(getApplicationContext());
        return ChordDbHelper.chordDao;
    }

    /**
     * Tints the chord area by key1 in seven bands: 0–1, 2–4, 5–6, 7–8, 9–11 and 12–14 each have
     * their own colour, and any other value, including negatives, uses base_k6. For example, key1
     * 9 gives base_k4. When setting is false, key1 is ignored and the app background is used.
     */
    public final void setChordBackground(int key1, boolean setting) {
        FrameLayout layout = findViewById(R.id.layout_chord);
        int bgResId;
        if (setting) {
            switch (key1) {
                case 0:
                case 1: bgResId = R.color.base_k0; break;
                case 2:
                case 3:
                case 4: bgResId = R.color.base_k1; break;
                case 5:
                case 6: bgResId = R.color.base_k2; break;
                case 7:
                case 8: bgResId = R.color.base_k3; break;
                case 9:
                case 10:
                case 11: bgResId = R.color.base_k4; break;
                case 12:
                case 13:
                case 14: bgResId = R.color.base_k5; break;
                default: bgResId = R.color.base_k6; break;
            }
        } else {
            bgResId = R.color.colorBgApp;
        }
        layout.setBackgroundColor(getResources().getColor(bgResId));
    }

    /**
     * Stores the chosen pattern. Unless skipComposing is set, it also reapplies the pattern to the
     * bar open in the single-bar editor or, if none is open, to the song's last bar.
     */
    public final void applyPattern(boolean skipComposing, int delta, PatternData pat) {
        // The int argument becomes patternPosition; the field delta, not this argument, becomes
        // the bar's mode below.
        this.patternPosition = delta;
        this.pattern = pat;
        if (skipComposing) {
            return;
        }
        ComposeFragment editor = (ComposeFragment) getSupportFragmentManager().findFragmentByTag("2");
        if (editor == null) {
            return;
        }
        // Editing is refused while the song is playing or bars are selected; those cases fall
        // through to the toast at the end.
        if (!player.active && editor.selectedItems == null) {
            PatternData tmpPattern = pattern;
            int tmpMode = this.delta;
            int tmpPosition = (int) patternPosition;
            // With an empty song no bar is changed, and only patternPosition is refreshed below.
            if (editor.chordList.getBarCount() != 0) {
                ChordEditView cv = editor.getView().findViewById(R.id.edit_cu_view);
                ChordData editCu;
                // A non-null edit view means a single bar is open for editing; that bar takes the
                // pattern instead of the last bar.
                if (cv != null) {
                    editCu = cv.chordUnit;
                } else {
                    Song song = editor.chordList;
                    editCu = song.getBar(song.lastBarIndex);
                }
                editCu.mode = tmpMode;
                // applyChordType fills the bar from the pattern and returns the next position,
                // which is stored in patternPosition below.
                tmpPosition = ComposeFragment.applyChordType(editCu, tmpPattern, tmpMode, tmpPosition);
                if (cv != null) {
                    BTTabView tabView = cv.tabView;
                    List<Integer> tabs = cv.chordUnit.extraNotes;
                    // The tab view is redrawn from the bar's updated extraNotes with the new mode
                    // as its total.
                    tabView.total = tmpMode;
                    tabView.setDatas(tabs);
                    cv.tabView.invalidate();
                } else {
                    editor.getChordAdapter().notifyDataSetChanged();
                    // Changing the last bar in the list marks the song as unsaved.
                    editor.dirty = true;
                }
            }
            patternPosition = tmpPosition;
            // Outside single-bar editing, the list is drawn tinted and ResetSaveFlagTask removes
            // the tint 100 ms later, giving a short flash.
            if (!editor.isEditing()) {
                editor.tintEnabled = true;
                editor.getChordAdapter().notifyDataSetChanged();
                new Handler().postDelayed(new ResetSaveFlagTask(editor), 100L);
            }
            return;
        }
        // Reached only when playback is active or a selection exists.
        Toast.makeText(this, R.string.no_input_playing_selection, Toast.LENGTH_SHORT).show();
    }

    /**
     * Builds the extras for EditPatternActivity from the selected bar, or from defaults of 120 and
     * mask 63 when nothing is selected. Pattern extras are added only when pat is non-null. The
     * launch goes through runAfterAd(true), so an interstitial may appear first.
     */
    public final void openPatternEditor(PatternData pat) {
        ComposeFragment editor = (ComposeFragment) getSupportFragmentManager().findFragmentByTag("2");
        if (editor == null) {
            return;
        }
        Intent intent = new Intent(this, EditPatternActivity.class);
        ChordData cu = editor.getSelectedChord();
        int bpm;
        int mask;
        if (cu != null) {
            // A bar's selected value serves as its tempo; buildPlaybackData reads it the same way.
            bpm = cu.selected;
            mask = ChordCodec.toMask(cu.upperNotes);
            intent.putIntegerArrayListExtra("NOTES", new ArrayList<>(cu.upperNotes));
            intent.putIntegerArrayListExtra("FINGERS", new ArrayList<>(cu.lowerNotes));
            intent.putExtra("K1", cu.chord.key1);
            intent.putExtra("K2", cu.chord.key2);
            intent.putExtra("NAME", ChordGroup.formatName(cu.chord, -1, 0));
            intent.putExtra("CAPO", cu.capo);
        } else {
            bpm = 120;
            mask = 63;
        }
        // With a null pat the editor gets no ROWID or PATTERNS extras.
        if (pat != null) {
            intent.putExtra("ROWID", pat.rowId);
            intent.putExtra("PRI", pat.priority);
            intent.putExtra("DMASK", pat.lengthMask);
            intent.putIntegerArrayListExtra("PATTERNS", new ArrayList<>(pat.patterns));
        }
        intent.putExtra("DELTA", delta);
        intent.putExtra("MASK", mask);
        intent.putExtra("BPM", bpm);
        runAfterAd(true, new IntentLauncher(this, intent));
    }

    /**
     * Re-posts itself once a second, showing the current number and then decrementing it. Starting
     * from 9, the button shows 9 down to 1 and unlocks as Close about 9 seconds after the dialog
     * appears.
     */
    public final void countdownButton(final Button btnName) {
        if (countdown > 0) {
            btnName.setText(String.valueOf(countdown));
            countdown--;
            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                countdownButton(btnName);
            }, 1000);
        } else {
            btnName.setClickable(true);
            btnName.setText(R.string.close);
        }
    }

    /**
     * The dialog cannot be cancelled and its button stays locked during the countdown, so closing
     * it always runs onFallback.
     */
    public final void showAdRetryDialog(AdFallback fallbackAction) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.failed_load_ads);
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.close, (dialog, which) -> fallbackAction.onFallback());
        Dialog retryDialog = builder.create();
        retryDialog.setOnShowListener(localDialog -> {
            // Reset on every show, so each time the dialog appears the button stays locked for the
            // full countdown.
            countdown = 9;
            AlertDialog alert = (AlertDialog) localDialog;
            Button closeButton = alert.getButton(DialogInterface.BUTTON_POSITIVE);
            closeButton.setClickable(false);
            closeButton.setText(String.valueOf(countdown));
            countdownButton(closeButton);
        });
        retryDialog.show();
    }

    /**
     * Shows the file menu for the song in fragment "2"; during storage migration it shows a
     * please-wait dialog instead.
     */
    public final void showStorageMenu(final View anchor) {
        // Android11 마이그레이션 도중이면 대기 후 메뉴 보여주기
        if (Settings.prefs.getInt("migration_status", -1) == 1) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setCancelable(false);
            String msg = getString(R.string.please_wait);
            builder.setMessage(msg);
            // Kept in a field so that code outside this method can reach the wait dialog.
            progressDialog = builder.create();
            progressDialog.show();
            // The anchor view is handed to BackgroundTask on a new thread; the menu is not shown
            // from this call.
            new Thread(new BackgroundTask(this, 0, anchor)).start();
            return;
        }

        final ComposeFragment fragment = (ComposeFragment) getSupportFragmentManager().findFragmentByTag("2");
        // Every menu action works on the editor's song, so without the editor nothing is shown.
        if (fragment == null) {
            return;
        }
        // onDismiss does nothing; all the work happens in onItemSelected.
        MenuCallback listener = new SongCallback() {
            @Override
            public void onDismiss() {

            }

            @Override
            public void onItemSelected(int index, long id) {
                // every other item needs mounted external storage
                if (id != R.id.menu_new && id != R.id.menu_save && !Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                    AlertHelper.showMessage(MainActivity.this, MainActivity.this.getString(R.string.warning), MainActivity.this.getString(R.string.no_sdcard));
                    return;
                }
                int actionId = (int) id;
                boolean hasNew = actionId == R.id.menu_new; // Add new one
                // Opening asks for confirmation only when the song has bars and unsaved changes;
                // New asks whenever there are unsaved changes, even with no bars.
                if (actionId == R.id.menu_open) {
                    DialogInterface.OnClickListener okListener = new ReloadSongDialogListener(this);
                    if (fragment.chordList.getBarCount() > 0 && fragment.dirty) {
                        MainActivity.showConfirmDialog(MainActivity.this, MainActivity.this.getString(R.string.open), okListener);
                    } else {
                        // Calling the listener directly with a null dialog runs the action without
                        // a prompt, so these listeners must accept a null dialog.
                        okListener.onClick(null, 0);
                    }
                } else if (hasNew) {
                    DialogInterface.OnClickListener okListener = new NewSongDialogListener(fragment);
                    if (fragment.dirty) {
                        MainActivity.showConfirmDialog(MainActivity.this, MainActivity.this.getString(R.string.new_song), okListener);
                    } else {
                        okListener.onClick(null, 0);
                    }
                } else if (actionId == R.id.menu_save) {
                    MainActivity.this.saveSong((ComposeFragment) MainActivity.this.getSupportFragmentManager().findFragmentByTag("2"));
                } else if (actionId == R.id.menu_export_to_midi) {
                    MainActivity.this.exportToMidi((ComposeFragment) MainActivity.this.getSupportFragmentManager().findFragmentByTag("2"));
                }
            }
        };
        // FileMenuItems is told whether the song has no bars.
        PopupMenuHelper.show(this, anchor, new FileMenuItems(this, fragment.chordList.getBarCount() == 0), listener);
    }

    /**
     * MIDI export runs on a new thread so the UI thread is not blocked.
     */
    private void exportToMidi(ComposeFragment fragment) {
        new Thread(new MidiExportTask(this, fragment)).start();
    }

    /**
     * Opens the save dialog; SaveSongDialogListener reads the name field and the add-or-overwrite
     * choice when OK is pressed.
     */
    private void saveSong(ComposeFragment fragment) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View content = getLayoutInflater().inflate(R.layout.dlg_save_norae, null);
        RadioGroup rgGroup = content.findViewById(R.id.rg_add_overwrite);
        final EditText editText = content.findViewById(R.id.et_edit);

        // A savedTime of -1 means the song has never been saved, so there is nothing to overwrite
        // and the choice is hidden.
        if (fragment.chordList.savedTime == -1L) {
            rgGroup.setVisibility(View.GONE);
        }
        String text = fragment.chordList.title;
        if (text != null && !text.isEmpty()) {
            // set save name
            editText.setText(text);
            // Places the cursor at the end of the prefilled title.
            editText.setSelection(editText.getText().length());
        }
        builder.setNegativeButton(android.R.string.no, null);
        builder.setPositiveButton(android.R.string.ok, new SaveSongDialogListener(this, fragment, editText, rgGroup));
        builder.setView(content);
        builder.create().show();
    }

    /**
     * The action name is the title; Yes runs the listener and No just closes the dialog.
     */
    public static void showConfirmDialog(MainActivity main, String msg, DialogInterface.OnClickListener onClickListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(main);
        builder.setTitle(msg);
        builder.setMessage(R.string.proceed_new);
        builder.setPositiveButton(android.R.string.yes, onClickListener);
        builder.setNegativeButton(android.R.string.no, null);
        builder.create().show();
    }

    /**
     * Swaps the pattern and chord areas for fragment "1", built from the current selection fields,
     * and swaps them back when hiding it. The back button is enabled while the fretboard shows. On
     * hiding, it is disabled only if the base-key grid is visible.
     */
    public final void setFretboardVisible(boolean showFbb) {
        View lbb = findViewById(R.id.layout_fretboard_b);
        View lcp = findViewById(R.id.layout_pattern);
        View lcs = findViewById(R.id.layout_chord);
        if (showFbb) {
            lbb.setVisibility(View.VISIBLE);
            lcp.setVisibility(View.GONE);
            lcs.setVisibility(View.GONE);

            ChordViewFragment cv = ChordViewFragment.newInstance(rowId, groupId, (int) baseKey, chordName);
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction at = fm.beginTransaction();
            // Adds a new fragment "1" on each show; hiding removes it by tag.
            at.add(R.id.layout_fretboard_b, cv, "1");
            at.commit();

            setBackEnabled(true);
        } else {
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction at = fm.beginTransaction();
            Fragment v;
            v = fm.findFragmentByTag("1");
            if (v != null) {
                at.remove(v);
                at.commit();
            }
            lbb.setVisibility(View.GONE);
            lcp.setVisibility(View.VISIBLE);
            lcs.setVisibility(View.VISIBLE);

            View vBaseKey = findViewById(R.id.view_basekey);
            if (vBaseKey != null && vBaseKey.getVisibility() == View.VISIBLE) {
                setBackEnabled(false);
            }
        }
    }

    /**
     * Each toolbar has its own back button, and both are kept in the same state.
     */
    public final void setBackEnabled(boolean enabled) {
        ((ImageView) findViewById(R.id.iv_back0)).setEnabled(enabled);
        ((ImageView) findViewById(R.id.iv_back)).setEnabled(enabled);
    }

    /**
     * Switches toolbars with INVISIBLE rather than GONE, so both keep their layout space. The
     * editor fragment "2" is created once and then only shown or hidden, so the song survives
     * switching modes.
     */
    public final void setComposeMode(boolean composeMode) {
        if (this.composeMode == composeMode) {
            return;
        }
        this.composeMode = composeMode;
        int stateCompose, stateChord;
        LinearLayout tcs = findViewById(R.id.layout_toolbar_compose);
        LinearLayout tcb = findViewById(R.id.layout_toolbar_chord);
        if (composeMode) {
            stateCompose = View.VISIBLE;
            stateChord = View.INVISIBLE;
        } else {
            stateCompose = View.INVISIBLE;
            stateChord = View.VISIBLE;
        }
        tcs.setVisibility(stateCompose);
        tcb.setVisibility(stateChord);

        if (composeMode) {
            boolean firstShow = false;
            FragmentManager fm = getSupportFragmentManager();
            ComposeFragment editor = (ComposeFragment) fm.findFragmentByTag("2");
            if (editor == null) {
                editor = new ComposeFragment();
                Bundle bundle = new Bundle();
                bundle.putString("param1", "");
                bundle.putString("param2", "");
                editor.setArguments(bundle);
                firstShow = true;
            }

            FragmentTransaction at = fm.beginTransaction();
            // The browse fragment "0" is removed, not hidden; leaving compose mode creates a new
            // one.
            Fragment vcv = fm.findFragmentByTag("0");
            if (vcv != null) {
                at.remove(vcv);
            }
            if (firstShow) {
                // Replace is used only the first time, when the editor is created; later entries
                // just show the hidden instance.
                at.replace(R.id.layout_top, editor, "2");
            } else {
                at.show(editor);
            }
            at.commit();

            // 코드편집모드 열 때 패턴 선택 뷰 보이도록 함.
            ColumnBaseView oldV = findViewById(R.id.view_pattern_list);
            // Any old pattern list is removed first so that only one view has this id.
            if (oldV != null) {
                oldV.removeFromParent();
            }
            PatternListView newV = new PatternListView(this);
            newV.setId(R.id.view_pattern_list);
            newV.setSelectListener(this);
            newV.delta = delta;
            // The mask starts at 63 here; onSelectionChanged and onItemAction replace it with a
            // mask built from a bar's notes.
            newV.mask = 63;
            newV.selectedIndex = (int) patternPosition;

            FrameLayout frame = findViewById(R.id.layout_pattern);
            frame.addView(newV);
            frame.setVisibility(View.VISIBLE);
        } else {
            // Builds a new chord view from the current selection fields; showEditorFragment hides
            // the editor but keeps it.
            showEditorFragment(rowId, groupId, (int) baseKey, chordName);

            View vBaseKey = findViewById(R.id.view_basekey);
            if (vBaseKey != null && vBaseKey.getVisibility() == View.VISIBLE) {
                setBackEnabled(false);
            }
        }
    }

    /**
     * Puts a new browse fragment "0" into layout_top, hides editor "2" so its song is kept,
     * removes fretboard "1" and the pattern list, and leaves only the chord area visible.
     */
    public final void showEditorFragment(long rowId, long groupId, int baseKey, String chordName) {
        ChordViewFragment cv = ChordViewFragment.newInstance(rowId, groupId, baseKey, chordName);
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction at = fm.beginTransaction();
        Fragment v = fm.findFragmentByTag("2");
        if (v != null) {
            at.hide(v);
        }
        v = fm.findFragmentByTag("1");
        if (v != null) {
            at.remove(v);
        }
        at.add(R.id.layout_top, cv, "0");
        at.commit();

        ColumnBaseView pv = findViewById(R.id.view_pattern_list);
        if (pv != null) {
            pv.removeFromParent();
        }
        findViewById(R.id.layout_fretboard_b).setVisibility(View.GONE);
        findViewById(R.id.layout_pattern).setVisibility(View.GONE);
        findViewById(R.id.layout_chord).setVisibility(View.VISIBLE);
    }

    /**
     * Replaces any chord list with a new one for groupId, hides the grid and chord-name views
     * under it, and tints the area by key1.
     */
    public final void showChordList(int key1, long groupId, String groupTag) {
        this.groupId = groupId;
        FrameLayout layout = findViewById(R.id.layout_chord);
        findViewById(R.id.view_basekey).setVisibility(View.INVISIBLE);
        View vChord = findViewById(R.id.view_chord_name);
        if (vChord != null) {
            vChord.setVisibility(View.INVISIBLE);
        }

        ChordListView cv = findViewById(R.id.view_chord_list);
        if (cv != null) {
            layout.removeView(cv);
        }
        cv = new ChordListView(this);
        cv.setId(R.id.view_chord_list);
        cv.setSelectListener(this);
        cv.groupId = groupId;
        cv.chordName = groupTag;
        layout.addView(cv);
        this.setChordBackground(key1, true);
        ((ImageView) findViewById(R.id.iv_group)).setEnabled(false);
    }

    /**
     * Handles a chord chosen from the grid, list or name views. In compose mode it creates a new
     * bar or replaces the one being edited; otherwise it loads the chord into fragment "0". The
     * back flag marks a selection made while navigating back.
     */
    public final void setChord(long rowId, String code, boolean back) {
        setBackEnabled(true);

        View ivGroup = findViewById(R.id.iv_group);
        if (back && rowId > -1) {
            // Clears the group-not-found mark that the group button set, once a real chord row is
            // reached on the way back.
            ivGroup.setTag(R.id.group_key1, null);
        }
        // prevent group only enabled
        if (back && findViewById(R.id.iv_group).getTag(R.id.group_key0) != null) {
            // A group_key0 tag, set when the list was opened with the group button, makes the
            // first back selection only clear the tag and change nothing else.
            ivGroup.setTag(R.id.group_key0, null);
            return;
        }

        // Back with no row restores the previous name and leaves rowId and the fragments
        // unchanged.
        if (back && rowId == -1) {
            this.chordName = previousChordName;
            return;
        }
        this.previousChordName = this.chordName;
        this.chordName = code;

        FragmentManager fm = getSupportFragmentManager();

        this.rowId = rowId;
        if (composeMode) {
            // Going back in compose mode updates only the name and rowId; no bar is created.
            if (back) {
                return;
            }
            // create new chord(select from grid)
            ComposeFragment fe = (ComposeFragment) fm.findFragmentByTag("2");
            if (fe == null) {
                return;
            }
            if (player.active || fe.selectedItems != null) {
                Toast.makeText(this, R.string.no_input_playing_selection, Toast.LENGTH_SHORT).show();
                return;
            }
            int key10 = (int) baseKey;
            int tmpMode = this.delta;
            PatternData tmpPattern = this.pattern;
            int tmpPosition = (int) patternPosition;
            ChordEditView editView = fe.getView().findViewById(R.id.edit_cu_view);
            int r;
            // The 512-bar limit applies only when appending; replacing the bar under edit is
            // always allowed. r = -1 reports the overflow below.
            if (editView == null && fe.chordList.getBarCount() >= 512) {
                r = -1;
            } else {
                // Called for its side effect, so that Settings.capo is loaded before it is read.
                Settings.getInstance(fe.getActivity().getApplicationContext());
                Chord chord = fe.chordDao.findChord(rowId);
                ChordData data = new ChordData();
                data.capo = Settings.capo;
                (data.chord = fe.chordDao.findGroup(chord.groupId)).subBase1 = MusicTheory.subBaseOf(key10);
                data.upperNotes = chord.notes;
                data.lowerNotes = chord.fingers;
                data.mode = tmpMode;
                r = ComposeFragment.applyChordType(data, tmpPattern, tmpMode, tmpPosition);
                // The fragment's listener gets the new position before the bar is stored.
                fe.listener.onItemAction(r, data);
                if (editView != null) {
                    // The open bar keeps its own mode and other fields; only the chord and its
                    // three note lists are replaced before its name, diagram and tab are redrawn.
                    ChordData editCu = editView.chordUnit;
                    ChordGroup group = editCu.chord = data.chord;
                    editCu.upperNotes = data.upperNotes;
                    editCu.lowerNotes = data.lowerNotes;
                    editCu.extraNotes = data.extraNotes;
                    editView.chordNameView.setText(ChordGroup.formatName(group, -1, data.capo));
                    GView chordView = editView.chordView;
                    ChordData shown = editView.chordUnit;
                    chordView.setChordData(shown.upperNotes, shown.lowerNotes);
                    editView.chordView.invalidate();
                    editView.tabView.setDatas(editView.chordUnit.extraNotes);
                    editView.tabView.invalidate();
                } else {
                    // A new bar takes the editor's current width and params before it is appended
                    // and scrolled into view.
                    data.selected = fe.currentWidth;
                    data.tuning = fe.currentParams;
                    fe.chordList.addBar(data);
                    fe.scrollToPosition(fe.chordList.lastBarIndex);
                    fe.getChordAdapter().notifyDataSetChanged();
                    fe.dirty = true;
                }
            }
            if (r == -1) {
                AlertHelper.showMessage(this, getString(R.string.warning), getString(R.string.exceeded_max));
            } else {
                patternPosition = r;
            }
            // Play is enabled once a bar has been added or edited.
            findViewById(R.id.iv_play).setEnabled(true);
        } else {
            ChordViewFragment cv = (ChordViewFragment) fm.findFragmentByTag("0");
            if (cv == null) {
                return;
            }
            // Browse mode reloads fragment "0" with the updated rowId and name, together with the
            // current groupId and baseKey.
            cv.loadChord(rowId, groupId, (int) baseKey, chordName);
        }
    }

    /**
     * Expects fragment "2" to exist. A long press passes loop true. The playback data is
     * built on a new thread.
     */
    public final void playSong(boolean loop) {
        ComposeFragment editor = (ComposeFragment) getSupportFragmentManager().findFragmentByTag("2");
        Song sdList = editor.chordList;
        ArrayList currentList = editor.selectedItems;
        // editCu stays null unless the single-bar editor is open.
        ChordEditView cv = editor.getView().findViewById(R.id.edit_cu_view);
        ChordData editCu = null;
        if (cv != null) {
            editCu = cv.chordUnit;
        }
        NoOpListener playListener = this.listener;
        View fbb = findViewById(R.id.layout_fretboard_b);
        // The fretboard panel being visible decides whether fretMask or the full value 127 is
        // used.
        final int volume = fbb.getVisibility() == View.VISIBLE ? fretMask : 127;
        new Thread(new PlaySongTask(this, sdList, currentList, editCu, volume, loop, playListener)).start();
    }

    /**
     * Despite its name, it picks the first chord found in a group whose k1 is 0 and whose maxf
     * fits under the capo, then sets the selection fields from it. Without a match, baseKey,
     * groupId and rowId become -1 and chordName is left as it was.
     */
    public final void loadLastChord() {
        // 기본 코드 로드
        ChordDao dao = getDatabase();
        int capoSetting = Settings.capo;
        String[] columns = {"chord.rowid as rowid", "chord.gid as gid"};
        // The fret limit shrinks as the capo rises; for example, capo 3 allows chords with maxf up
        // to 12.
        String[] args = {String.valueOf(15 - capoSetting)};
        Cursor cursor = dao.db.query("chord left join grp on chord.gid = grp.rowid", columns, "grp.k1 = 0 and chord.maxf <= ?",
                args, null, null, null, "1");
        Chord chord;
        if (cursor.moveToFirst()) {
            int rowIdIndex = cursor.getColumnIndex("rowid");
            int groupIdIndex = cursor.getColumnIndex("gid");
            chord = new Chord();
            chord.rowId = cursor.getLong(rowIdIndex);
            chord.groupId = cursor.getLong(groupIdIndex);
        } else {
            chord = null;
        }
        // The cursor is closed before the group lookup below runs its own query.
        cursor.close();
        if (chord != null) {
            long groupId = chord.groupId;
            this.groupId = groupId;
            this.rowId = chord.rowId;
            ChordGroup cg = dao.findGroup(groupId);
            cg.subBase1 = 1;
            // The query requires grp.k1 = 0, so key1 starts at 0 and becomes capo % 12 when a capo
            // is set; capo 3 gives 3.
            int key1 = cg.key1; // 0, 1, 2, ...
            int capo = Settings.capo;
            int subBase1 = 1;
            if (capo > 0) {
                key1 = (key1 + capo) % 12;
            }
            this.baseKey = MusicTheory.baseKeyOf(key1, subBase1);
            int noOfKey = (int) baseKey;
            String chordName = ChordGroup.formatName(cg, noOfKey, Settings.capo);
            this.chordName = chordName;
            // Both names start equal, so a back selection before any other choice restores the
            // same name.
            this.previousChordName = chordName;
        } else {
            baseKey = -1;
            this.groupId = -1;
            rowId = -1;
        }
    }

    /**
     * Never calls super, so leaving happens only through ExitDialogListener. When editor.isVisible() is
     * false and there are unsaved bars, compose mode is switched on first so the song is in view
     * behind the prompt.
     */
    @Override
    public final void onBackPressed() {
        ComposeFragment editor = (ComposeFragment) getSupportFragmentManager().findFragmentByTag("2");
        boolean modified = false;
        if (editor != null) {
            modified = editor.dirty && editor.chordList.getBarCount() > 0;
            if (!editor.isVisible() && modified) {
                setComposeMode(true);
            }
        }
        // The prompt warns about losing work only when the editor has unsaved bars.
        final String title = modified ? getString(R.string.confirm_exit_without_saving) : getString(R.string.confirm_exit);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.exit);
        builder.setMessage(title);
        builder.setPositiveButton(android.R.string.ok, new ExitDialogListener(this));
        // Cancel closes the prompt and stays on the screen.
        builder.setNegativeButton(android.R.string.cancel, new ReadOnlyClickListener());
        builder.create().show();
    }

    /**
     * One handler serves every toolbar button. Except for Play, each branch falls through to the
     * end, where any active playback is stopped.
     */
    @Override
    public void onClick(final View v) {
        int vId = v.getId();
        // Returns early so that the stop at the end doesn't cancel the playback just started.
        if (vId == R.id.iv_play) { // Play
            playSong(false);
            return;
        } else if (vId == R.id.tv_delta_option) { // Delta option(pattern)
            String[] labels = ChordCodec.DELTA_LABELS;
            Typeface typeface = Settings.typeface;
            PatternModeListener modeListener = new PatternModeListener(this, v);
            ArrayList list = new ArrayList<>();
            // Only the first ten DELTA_LABELS entries are offered; PatternModeListener handles the
            // choice and the popup's dismissal.
            for (int i = 0; i < 10; i++) {
                HashMap map = new HashMap<>();
                map.put("text", labels[i]);
                list.add(map);
            }
            // 88 dp converted to pixels for the popup width.
            int width = (int) (getResources().getDisplayMetrics().density * 88.0F);
            PopupListAdapter adapter = new PopupListAdapter(this, list, new String[]{"text"}, new int[]{R.id.tv_text},
                    this, typeface);
            ListPopupWindow popup = new ListPopupWindow(this);
            popup.setModal(true);
            popup.setWidth(width);
            popup.setAnchorView(v);
            popup.setAdapter(adapter);
            popup.setOnItemClickListener(new PopupItemListener(popup, modeListener));
            popup.setOnDismissListener(new PopupDismissListener(modeListener));
            popup.show();
        } else if (vId == R.id.iv_storage) { // File menu
            final ComposeFragment fragment = (ComposeFragment) getSupportFragmentManager().findFragmentByTag("2");
            // While a bar is open for editing, this button acts as Done (onSelectionChanged swaps
            // its icon to a check mark) and closes the editor with true.
            if (fragment != null && fragment.isEditing()) {
                fragment.closeEditor(true);
            } else {
                boolean showMenu = true;
                boolean requestPermission = true;
                // On API 30 and later, migration states 0 and 2 skip the permission check; state 1
                // still requires it.
                if (Build.VERSION.SDK_INT >= 30) {
                    int state = Settings.prefs.getInt("migration_status", -1);
                    if (state == 0 || state == 2) {
                        requestPermission = false; // no permission needed once migration is settled
                    }
                }
                if (requestPermission) {
                    // API 30 and later asks for read access and older versions ask for write
                    // access. When permission is missing, the request is launched, the menu is not
                    // shown, and StoragePermissionCallback gets the result.
                    final String STORAGE = (Build.VERSION.SDK_INT >= 30) ? Manifest.permission.READ_EXTERNAL_STORAGE : Manifest.permission.WRITE_EXTERNAL_STORAGE;
                    int granted = ContextCompat.checkSelfPermission(this, STORAGE);
                    if (granted != PackageManager.PERMISSION_GRANTED) {
                        permissionLauncher.launch(STORAGE);
                        showMenu = false;
                    }
                }
                if (showMenu) {
                    showStorageMenu(v);
                }
            }
        } else if (vId == R.id.iv_back || vId == R.id.iv_back0) {
            // Goes back one level at a time: fretboard to chord area, list to chord name or grid,
            // and chord name to grid.
            final FragmentManager fm = getSupportFragmentManager();
            // Back
            Fragment vbb = fm.findFragmentByTag("1");
            if (vbb != null && vbb.isVisible()) {
                setFretboardVisible(false);
            } else {
                final ColumnBaseView vChordList = (ColumnBaseView) findViewById(R.id.view_chord_list);
                final ColumnBaseView vChordName = (ColumnBaseView) findViewById(R.id.view_chord_name);
                final View vBaseKey = findViewById(R.id.view_basekey);
                if (vChordList != null) {
                    vChordList.removeFromParent();
                    if (vChordName != null) {
                        vChordName.setVisibility(View.VISIBLE);
                        setChordBackground((int) baseKey, true);
                    } else {
                        vBaseKey.setVisibility(View.VISIBLE);
                    }
                } else if (vChordName != null) {
                    vChordName.removeFromParent();
                    vBaseKey.setVisibility(View.VISIBLE);
                }
                // Reaching the grid is the top level, so the tint is cleared and back is disabled.
                if (vBaseKey.getVisibility() == View.VISIBLE) {
                    setChordBackground(0, false);
                    setBackEnabled(false);
                }
                // Prevent chord enabled through group chord selection
                ImageView ivGroup = findViewById(R.id.iv_group);
                // Re-enabled unless the group_key1 tag still marks a group that could not be
                // found.
                ivGroup.setEnabled(ivGroup.getTag(R.id.group_key1) == null);
            }
        } else if (vId == R.id.iv_menu || vId == R.id.iv_menu0) {
            // While playing, the menu does not open, and the click only stops playback at the end
            // of this method.
            if (!player.active) {
                if (composeMode) {
                    final ComposeFragment fragment = (ComposeFragment) getSupportFragmentManager().findFragmentByTag("2");
                    // The song menu is told whether the fretboard panel is currently visible.
                    PopupMenuHelper.show(this, v,
                            new SongMenuItems(this, fragment, findViewById(R.id.layout_fretboard_b).getVisibility() == View.VISIBLE),
                            new FretboardMenuListener(this, fragment));
                } else {
                    View vBaseKey = findViewById(R.id.view_basekey);
                    // listMode is true when the base-key grid is showing, meaning no chord list or
                    // name view is on top of it.
                    boolean listMode = vBaseKey.getVisibility() == View.VISIBLE;
                    PopupMenuHelper.show(this, v, new ChordViewMenuItems(this, listMode), new SettingsMenuListener(this));
                }
            }
        } else if (vId == R.id.iv_edit) { // Edit
            ComposeFragment fragment = (ComposeFragment) getSupportFragmentManager().findFragmentByTag("2");
            // While a bar is open, this button acts as a back arrow and closes the editor with
            // false.
            if (fragment != null && fragment.isEditing()) {
                fragment.closeEditor(false);
            } else {
                fragment = (ComposeFragment) getSupportFragmentManager().findFragmentByTag("2");
                if (fragment != null) {
                    PopupMenuHelper.show(this, v, new EditMenuItems(this, fragment), new EditMenuListener(this, fragment));
                }
            }
        }
        else if (vId == R.id.iv_rotate) { // 뒤집기
            // Orientation toggles between 0 and 1 and is saved as board_orientation; fragment "0"
            // is refreshed even when hidden.
            int newOri = ((Settings.orientation + 1) % 2);
            Settings.orientation = newOri;
            SharedPreferences.Editor editor = Settings.prefs.edit();
            editor.putInt("board_orientation", newOri);
            editor.apply();
            Fragment cv = getSupportFragmentManager().findFragmentByTag("0");
            if (cv != null) {
                ((ChordViewFragment) cv).refreshView();
            }
            View chordList = findViewById(R.id.view_chord_list);
            if (chordList != null) {
                chordList.invalidate();
            }
        } else if (vId == R.id.iv_hand) { // Hand
            // Hand toggles between 0 and 1. Unlike rotate, fragment "0" is refreshed only when its
            // isVisible() is true.
            int newHand = ((Settings.hand + 1) % 2);
            ImageView iv = findViewById(R.id.iv_hand);
            iv.setScaleX(newHand == 0 ? -1.0F : 1.0F); // This is for left hand
            Settings.hand = newHand;
            SharedPreferences.Editor editor = Settings.prefs.edit();
            editor.putInt("use_hand", newHand);
            editor.apply();
            Fragment cv = getSupportFragmentManager().findFragmentByTag("0");
            if (cv != null && cv.isVisible()) {
                ((ChordViewFragment) cv).refreshView();
            }
            View chordList = findViewById(R.id.view_chord_list);
            if (chordList != null) {
                chordList.invalidate();
            }
        } else if (vId == R.id.iv_group) { // Group
            // Checks that the group of the chord shown in fragment "0" still exists in the grp
            // table before opening its list.
            ChordViewFragment cv = (ChordViewFragment) getSupportFragmentManager().findFragmentByTag("0");
            if (cv != null) {
                long groupId = cv.chordId;
                String groupTag = cv.chordName;
                ChordDao dao = getDatabase();
                Cursor cursor = dao.query("grp", new String[]{"rowid"}, "rowid = ?", new String[]{String.valueOf(groupId)}, null);
                boolean hasChord = cursor.moveToFirst();
                cursor.close();
                if (hasChord) {
                    // chordIndex is passed as key1, so it chooses the list's background band.
                    int menuId = cv.chordIndex;
                    v.setTag(R.id.group_key0, "0");
                    v.setTag(R.id.group_key1, null);
                    showChordList(menuId, groupId, groupTag);
                } else {
                    // A missing group disables the button and tags it with group_key1, so back
                    // navigation keeps it disabled.
                    v.setEnabled(false);
                    AlertHelper.showMessage(this, null, getString(R.string.cannot_find_x, groupTag));
                    v.setTag(R.id.group_key1, "1");
                }
            }
        }
        // Any click other than Play stops playback, including clicks whose branch did nothing.
        if (player.active) {
            player.stop(false);
        }
    }

    @Override
    public final boolean onLongClick(View v) {
        if (v.getId() == R.id.iv_play) {
            playSong(true);
            return true;
        }
        return false;
    }

    /**
     * Play is enabled only while the selection count is positive. Index 1 turns storage and edit
     * into Done and back arrow on a blue background; any other positive index restores the normal
     * icons, and index 0 leaves them alone.
     */
    @Override
    public final void onSelectionChanged(int index, ChordData data, int selnum) {
        findViewById(R.id.iv_play).setEnabled(selnum > 0);
        FragmentManager fm = getSupportFragmentManager();
        if (index > 0) {
            ImageView ivStorage = findViewById(R.id.iv_storage);
            ImageView ivEdit = findViewById(R.id.iv_edit);
            int buttonBg;
            if (index == 1) {
                ivStorage.setImageResource(R.drawable.ic_done_black_24dp);
                ivEdit.setImageResource(R.drawable.ic_arrow_back_black_24dp);
                buttonBg = R.drawable.selector_basic_blue;
            } else {
                ivStorage.setImageResource(R.drawable.ic_sd_storage_black_24dp);
                ivEdit.setImageResource(R.drawable.ic_edit_24dp);
                buttonBg = R.drawable.selector_basic2;
            }
            ivStorage.setBackgroundResource(buttonBg);
            ivEdit.setBackgroundResource(buttonBg);
        }
        // data가 있을 때만 갱신한다
        if (data != null) {
            PatternListView vPattern = findViewById(R.id.view_pattern_list);
            if (vPattern != null) {
                int mask3 = ChordCodec.toMask(data.upperNotes);
                vPattern.setPatternState(delta, mask3, (int) patternPosition);
            }
            ChordViewFragment cv = (ChordViewFragment) fm.findFragmentByTag("1");
            if (cv != null) {
                cv.applyChord(data);
            }
        }
    }

    @Override
    public final void onItemAction(int index, ChordData data) {
        this.patternPosition = index;
        PatternListView pv = findViewById(R.id.view_pattern_list);
        if (pv != null) {
            int mask3 = ChordCodec.toMask(data.upperNotes);
            pv.setPatternState(this.delta, mask3, (int) patternPosition);
        }
    }

    @Override
    public final void onItemHighlighted(final ChordData cu) {
        ChordViewFragment cv = (ChordViewFragment) getSupportFragmentManager().findFragmentByTag("1");
        if (cv != null) {
            cv.applyChord(cu);
        }
    }

    /**
     * Runs callback after, or instead of, an interstitial. Premium users proceed at once. With
     * showAd false, or within five minutes of the last ad, it proceeds at once and may only reload
     * a failed ad. Otherwise an unavailable or failed ad leads to a retry dialog, a loaded ad is
     * shown, and a load still in progress proceeds.
     */
    public final void runAfterAd(boolean showAd, final ActionCallback callback) {
        if (player.active) {
            // Playback is stopped first in every case, including premium.
            player.stop(false);
        }

        if (Settings.isPremium()) {
            callback.proceed();
            return;
        }

        InterstitialManager adManager = InterstitialManager.getInstance();
        // Ads count as available when the stored canAd flag is set or Settings requires ads.
        boolean isAdAvailable = Settings.prefs.getBoolean("canAd", false) || Settings.isAdRequired();
        if (!showAd) {
            // A reload starts only when ads are available, no load is running and the last load
            // failed.
            if (isAdAvailable && !adManager.loading && adManager.failed) {
                adManager.loadAd(getApplicationContext());
            }
            callback.proceed();
            return;
        }
        long now = System.currentTimeMillis();
        // Five minutes is 300000 ms; an ad four minutes ago (240000 ms) counts as too close. A
        // missing "iadts" reads -1, which makes the gap huge, so an ad is allowed.
        boolean tooClose = now - Settings.prefs.getLong("iadts", -1L) < 300000L;
        AdFallback action;
        if (tooClose) {
            if (isAdAvailable && !adManager.loading && adManager.failed) {
                adManager.loadAd(getApplicationContext());
            }
            callback.proceed();
            return;
        }

        if (!isAdAvailable) {
            // 광고 사용 불가: 다시 시도하도록 사용자에게 제안
            action = new TimeSavingCallback(this, callback);
            showAdRetryDialog(action);
            return;
        }
        if (adManager.interstitialAd != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            View message = getLayoutInflater().inflate(R.layout.dialog_wait, null);
            builder.setCancelable(false);
            builder.setView(message);

            waitDialog = builder.create();
            // Makes the dialog window transparent so only the inflated wait view shows.
            waitDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            waitDialog.show();

            ClearFieldListener listener = new ClearFieldListener(callback);
            InterstitialAd ad = adManager.interstitialAd;
            if (ad != null) {
                // callback is not run here; it is held by ClearFieldListener, which is stored on
                // the manager before the ad is shown.
                adManager.loadListener = listener;
                ad.show(this);
                return;
            }
            callback.proceed();
            return;
        }

        // After a failed load, a new load starts and the user gets the locked retry dialog;
        // MainActionRunner wraps the callback.
        if (!adManager.loading && adManager.failed) {
            adManager.loadAd(getApplicationContext());
            // 광고 로드 실패: 다시 시도하도록 사용자에게 제안
            action = new MainActionRunner(this, callback);
            showAdRetryDialog(action);
            return;
        }

        // An ad is still loading, so the action goes ahead without waiting for it.
        callback.proceed();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so vector resources are enabled before any layout is inflated.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        settings = Settings.getInstance(getApplicationContext());
        composeMode = false;
        int appVersion = Settings.prefs.getInt("vc_1", -1);
        int state = Settings.prefs.getInt("migration_status", -1);
        // Decided only once, while "migration_status" is unset. State 1 marks an update from an
        // earlier install where the pre-migration storage applies: on API 30 and later always, and
        // below that only when the old song folder has files. Anything else gives 0.
        if (state == -1) {
            int startState;
            if (appVersion == -1 && isAppUpdated()) {
                if (Build.VERSION.SDK_INT >= 30) {
                    startState = 1;
                } else {
                    // 기존 노래 파일이 있을 때만 마이그레이션 대상으로 표시한다
                    File existing = new File(Environment.getExternalStorageDirectory(), "Chorditor/song");
                    if (existing.exists()) {
                        File[] files = existing.listFiles();
                        if (files != null && files.length > 0) {
                            startState = 1;
                        } else {
                            startState = 0;
                        }
                    } else {
                        startState = 0;
                    }
                }
            } else {
                startState = 0;
            }
            SharedPreferences.Editor editor = Settings.prefs.edit();
            editor.putInt("migration_status", startState);
            editor.apply();
        }

        TextView tv = findViewById(R.id.tv_delta_option);
        tv.setTypeface(Settings.typeface);

        setBackEnabled(false);
        // Must come before showEditorFragment, which reads the fields this sets.
        loadLastChord();
        showEditorFragment(rowId, groupId, (int) baseKey, chordName);
        FrameLayout layout = findViewById(R.id.layout_chord);
        // The base-key grid is the top level of the chord area; back navigation checks whether it
        // is visible.
        ChordGridView vcg = new ChordGridView(this);
        vcg.setId(R.id.view_basekey);
        vcg.setSelectListener(this);
        layout.addView(vcg);

        findViewById(R.id.tv_delta_option).setOnClickListener(this);
        findViewById(R.id.iv_storage).setOnClickListener(this);
        findViewById(R.id.iv_back0).setOnClickListener(this);
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.iv_menu0).setOnClickListener(this);
        findViewById(R.id.iv_menu).setOnClickListener(this);
        findViewById(R.id.iv_edit).setOnClickListener(this);
        findViewById(R.id.iv_hand).setOnClickListener(this);
        findViewById(R.id.iv_rotate).setOnClickListener(this);
        findViewById(R.id.iv_group).setOnClickListener(this);
        findViewById(R.id.iv_play).setOnClickListener(this);
        findViewById(R.id.iv_play).setOnLongClickListener(this);

        ImageView iv = findViewById(R.id.iv_hand);
        // A mirrored icon shows that hand setting 0 is in use.
        iv.setScaleX(0 == Settings.hand ? -1.0F : 1.0F); // This is for left hand
        // The same premium and availability test as runAfterAd decides whether the ads SDK is
        // initialized at all.
        boolean showAd = !Settings.isPremium() && (Settings.prefs.getBoolean("canAd", false) || Settings.isAdRequired());

        if (showAd) {
            final Context acontext = getApplicationContext();
            MobileAds.initialize(acontext, new MainAdStarter(this));
        }

        int notiVersion = Settings.prefs.getInt("noti_vc", -1);
        // The notice is shown at most once per noti_vc value, and only after an update, but 48 is
        // stored either way, so fresh installs never see it.
        if (notiVersion < 48) {
            if (isAppUpdated()) {
                // 업데이트된 경우에만 표시한다
                String title = "";
                String message = getString(R.string.noti_msg);
                AlertDialog.Builder builder = AlertHelper.createBuilder(this, title, message, false);
                builder.setPositiveButton(android.R.string.ok, null);
                builder.create().show();
            }
            SharedPreferences.Editor editor = Settings.prefs.edit();
            editor.putInt("noti_vc", 48);
            editor.apply();
        }

        // 마지막 평가 요청 후 31일이 지나면 평가 요청
        long nowts = System.currentTimeMillis();
        // 31*24*3600 is computed as an int (2678400), and the multiply by 1000L then happens in
        // long, giving 2678400000 ms, which is beyond int range. A missing "reviewts" reads -1, so
        // a review is due.
        reviewDue = nowts - Settings.prefs.getLong("reviewts", -1L) > 31*24*3600*1000L;
        if (reviewDue) {
            Context applicationContext = getApplicationContext();
            // One shared helper is created lazily from the application context and reused across
            // activity instances.
            if (ReviewHelper.instance == null) {
                ReviewHelper.instance = new ReviewHelper(applicationContext);
            }
            ReviewHelper helper = ReviewHelper.instance;
            reviewManager = helper;

            // The review library fails the task when the Play Store is missing or unofficial.
            // ReviewResultCallback is attached either way.
            Task<ReviewInfo> reviewTask = helper.reviewManager.requestReviewFlow();
            reviewTask.addOnCompleteListener(new ReviewResultCallback(helper));
        }
    }

    @Override
    public final void onDestroy() {
        // Stops playback so audio does not continue after the activity is gone.
        if (player.active) {
            player.stop(false);
        }
        super.onDestroy();
    }

    public interface AdFallback {
        void onFallback();
    }

    /**
     * An empty marker type; the listener field is an anonymous instance of it.
     */
    public interface NoOpListener {}

    /**
     * The file menu's callback. The dialogs and launchers it starts reach this activity through
     * activity.
     */
    public abstract class SongCallback implements MenuCallback {
        public final MainActivity activity = MainActivity.this;
    }

    @Override
    public final void onStop() {
        if (waitDialog != null) {
            if (waitDialog.isShowing()) {
                waitDialog.dismiss();
            }
        }
        waitDialog = null;
        super.onStop();
    }

    /**
     * Builds the MIDI data for one bar (cu), for the given bars (li), or for the whole song, in
     * that order of preference. Tempo and time signature come from the first bar of the chosen
     * source. The strum events are kept in strumEvents after the call.
     */
    public final MidiWriter buildPlaybackData(Song sdList, List<ChordData> li, ChordData cu, int delta) {
        // 1. MIDI 파일 생성
        MidiWriter midiFile = new MidiWriter(getApplicationContext());

        // 2. 박자와 빠르기 정보 설정
        ChordData firstChordData = sdList.getBar(0);
        if (cu != null) {
            firstChordData = cu;
        } else {
            if (li != null && li.size() > 0) {
                firstChordData = li.get(0);
            }
        }
        int bpm = firstChordData.selected;
        int instrument = sdList.tempo;
        byte beat = firstChordData.tuning.beats;
        byte div = firstChordData.tuning.beatUnit;
        // Beat unit 32 maps to 2, 16 to 4, and any other value to 8.
        if (div == 32) {
            div = 2;
        } else if (div == 16) {
            div = 4;
        } else {
            div = 8;
        }
        byte half_beat = 0;
        // Counts halvings, so half_beat is log2 of div: 2 gives 1, 4 gives 2, 8 gives 3. For
        // example, beat unit 16 gives div 4, then 2, then 1, so half_beat is 2.
        while (div / 2 > 0) {
            half_beat++;
            div /= 2;
        }
        if (half_beat < 1) {
            half_beat = 1;
        }
        midiFile.setHeader(bpm, instrument, beat, half_beat, (byte) delta);

        // 3. 기타 시퀀스 생성
        int alignDiv = firstChordData.selected;
        List<ChordData> ds = new ArrayList<>();
        if (cu != null) {
            ds.add(cu);
            // A single bar under edit replaces any selection or song-wide list.
            li = ds;
        } else if (li == null || li.size() <= 0) {
            li = sdList.bars;
        }
        strumEvents = Song.buildStrumEvents(alignDiv, li);
        for (Object ese : strumEvents) {
            StrumEvent se = (StrumEvent) ese;
            // Each count is 30 ticks; count 4 places the notes at 120 ticks.
            long ticks = se.count * 30;
            midiFile.addNotes(ticks, se.notes);
        }
        return midiFile;
    }

    /**
     * True when the package has been updated at least once since install, because the two
     * timestamps then differ. A failed lookup is logged and counts as not updated.
     */
    public final boolean isAppUpdated() {
        try {
            return getPackageManager().getPackageInfo(getPackageName(), 0).firstInstallTime != getPackageManager().getPackageInfo(getPackageName(), 0).lastUpdateTime;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("AppLog", "PackageManager : " + e.toString());
            return false;
        }
    }
}
