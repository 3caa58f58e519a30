/*
 * Shows one chord as a fretboard diagram with its name and plays a sampled note for each struck
 * string. onCreate reads the four arguments that newInstance packed, and onCreateView builds the
 * views, gets the DAO, loads the chord and only then creates the sound player. The main-thread
 * handler plays a note on message 1000 and highlights its string, then schedules a message
 * numbered 1001 to 1006 that clears that highlight two seconds later. loadChord and applyChord
 * both need the views from onCreateView, because they post to the name view and draw on the
 * diagram.
 */
package app.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.data.Chord;
import app.data.ChordDao;
import app.data.ChordDbHelper;
import app.music.ChordCodec;
import app.player.Settings;
import app.player.SoundBank;
import app.player.SoundPlayer;

import com.midador.chorditor.R;
import com.midador.views.GView;

public class ChordViewFragment extends Fragment {
    /**
     * These are the bundle keys for the group id, chord id, chord index and chord name passed to
     * newInstance.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private static final String ARG_PARAM3 = "param3";
    private static final String ARG_PARAM4 = "param4";

    public long groupId;
    public long chordId;
    public int chordIndex;
    public String chordName;

    public ChordDao chordCache;
    public Chord chordList;

    public SoundPlayer soundPlayer;
    public final Handler handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public final boolean handleMessage(Message message) {
            switch (message.what) {
                case 1000:
                    // With no chord loaded there is nothing to play and nothing to highlight.
                    if (chordList == null || chordList.notes.size() == 0)
                        break;
                    if (soundPlayer != null) {
                        int string = message.arg1;
                        // arg1 is the string index, and arg2 is an offset added to that string's
                        // stored note.
                        int note = chordList.notes.get(string) + message.arg2;
                        int baseNote = ChordCodec.baseNotes[string];
                        int sample = 0;
                        float rate;
                        // use the lower sample up to an octave above its base note, else the upper one, and shift the pitch by semitones
                        if (note - baseNote < 13) {
                            // 1.059463 is the equal-tempered semitone ratio. A note 7 semitones
                            // above base gives a rate of about 1.498, and 12 above gives 2.0. A
                            // note 19 above takes the else branch: the shift is 19 - 12 = 7,
                            // sample 1 is used, and the rate is again about 1.498.
                            rate = note - baseNote != 0 ? (float) Math.pow(1.059463024139404, note - baseNote) : 1.0f;
                        } else {
                            int shift = note - (baseNote + 12);
                            rate = shift != 0 ? (float) Math.pow(1.059463024139404, shift) : 1.0f;
                            sample = 1;
                        }
                        SoundBank bank = soundPlayer.bank;
                        // sampleIds is indexed first by string and then by sample, 0 for the lower
                        // recording and 1 for the upper.
                        bank.pool.play(bank.sampleIds[string][sample], 1.0f, 1.0f, 1, 0, rate);
                    }
                    // The override colors the struck string until the matching clear message
                    // resets its slot to 0.
                    chordView.stringColorOverrides[message.arg1] = 0xff00ffff;
                    chordView.invalidate();
                    Message m = new Message();
                    // The clear message id is 1000 + string + 1, so string 2 gives 1003, and case
                    // 1003 clears slot 1003 - 1001 = 2. Removing a pending message with the same
                    // id restarts the two-second timer when a string is struck again.
                    m.what = message.what + message.arg1 + 1;
                    if (handler.hasMessages(m.what))
                        handler.removeMessages(m.what);
                    handler.sendMessageDelayed(m, 2000);
                    break;
                case 1001:
                case 1002:
                case 1003:
                case 1004:
                case 1005:
                case 1006:
                    chordView.stringColorOverrides[message.what - 1001] = 0;
                    chordView.invalidate();
                    break;
            }
            // Every message counts as handled, including ids no case matches.
            return true;
        }
    });

    public ChordViewFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment ChordViewFragment.
     */
    public static ChordViewFragment newInstance(long groupId, long chordId, int chordIndex, String chordName) {
        ChordViewFragment fragment = new ChordViewFragment();
        Bundle args = new Bundle();
        args.putLong(ARG_PARAM1, groupId);
        args.putLong(ARG_PARAM2, chordId);
        args.putInt(ARG_PARAM3, chordIndex);
        args.putString(ARG_PARAM4, chordName);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are null when the fragment is built with the empty constructor, and then the
        // fields keep 0 and null.
        Bundle l = getArguments();
        if (l != null) {
            groupId = l.getLong(ARG_PARAM1);
            chordId = l.getLong(ARG_PARAM2);
            chordIndex = l.getInt(ARG_PARAM3);
            chordName = l.getString(ARG_PARAM4);
        }
    }

    public GView chordView;
    public TextView chordNameView;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_chord_view, container, false);
        // The return value is not used; the call is made for the static ChordDbHelper.chordDao
        // read on the next line.
        ChordDbHelper.getInstance(getActivity().getApplicationContext());
        chordCache = ChordDbHelper.chordDao;
        chordView = view.findViewById(R.id.gview);
        chordView.setMinusHeight(32);
        chordView.setRightHand(Settings.hand == 0);
        chordView.setVertical(Settings.orientation == 1);
        // refreshView later re-applies the same hand and orientation settings when they change.
        chordView.setOnStringStrokeListener(new ChordViewStrokeListener(this));

        chordNameView = view.findViewById(R.id.tv_chord_name);

        // This must come after chordNameView is assigned, because loadChord posts its text to that
        // view.
        loadChord(groupId, chordId, chordIndex, chordName);

        soundPlayer = new SoundPlayer(getActivity().getApplicationContext());
        return view;
    }

    /**
     * Looks the chord up by groupId only; chordId and chordIndex are stored but not used in the
     * lookup. The diagram updates only when a chord is found and the view exists, and the capo
     * comes from the global Settings. The name is posted even when no chord is found.
     */
    public final void loadChord(long groupId, long chordId, int chordIndex, String chordName) {
        this.groupId = groupId;
        this.chordId = chordId;
        this.chordIndex = chordIndex;
        this.chordName = chordName;
        if (chordCache == null) {
            ChordDbHelper.getInstance(getActivity().getApplicationContext());
            chordCache = ChordDbHelper.chordDao;
        }
        if (chordCache != null)
            chordList = chordCache.findChord(groupId);
        if (chordList != null) {
            if (chordView != null) {
                chordView.setChordData(chordList.notes, chordList.fingers);
                chordView.setCapo(Settings.capo);
                chordView.invalidate();
            }
        }
        final String cn = chordName;
        // Posting sets the text on the UI thread after the view's pending work.
        chordNameView.post(new SetTextRunnable(this, cn));
    }

    /**
     * Makes upperNotes the diagram's notes and lowerNotes its fingers by reference, so later
     * changes to those lists in the ChordData reach this chord. Unlike loadChord, the capo here
     * comes from the ChordData.
     */
    public final void applyChord(ChordData chord) {
        if (chordList == null)
            chordList = new Chord();
        chordList.notes = chord.upperNotes;
        chordList.fingers = chord.lowerNotes;
        chordView.setChordData(chordList.notes, chordList.fingers);
        chordView.setCapo(chord.capo);
        chordView.invalidate();
        chordNameView.post(new DeferredActionRunnable(this, 0, chord));
    }

    public final void refreshView() {
        chordView.setRightHand(Settings.hand == 0);
        chordView.setVertical(Settings.orientation == 1);
        chordView.invalidate();
    }
}
