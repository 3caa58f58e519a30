/*
 * Shows one chord, loaded by row id from a chord database, on a GView and plays a string each time
 * it is pressed. A press from the view posts M_PLAY_STRING to mAHandler. handleMessage then plays
 * a pitch-shifted sample through mSound, tints that string cyan and schedules a per-string off
 * message two seconds later that clears the tint. onCreate must run before onCreateView, because
 * it reads the row id and builds the handler that the view's listener posts to. Settings supplies
 * capo, handedness and orientation at setup, and again in updateViewRotation.
 */
package com.midador.chorditor;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import app.common.data.ChordDatabase;
import app.common.data.ChordDatabaseManager;
import app.common.data.ChordInfo;
import app.common.event.OnStringStrokeListener;
import app.common.util.ChordTones;
import app.common.util.Settings;
import app.common.util.SoundBank;
import app.common.util.SoundPlayer;

import com.midador.views.GView;

import java.lang.ref.WeakReference;

public class ChordViewFragment extends Fragment {
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private long mRowId;
    private String mChordName;

    private View mView;
    private GView mChordView;

    /**
     * Null until setChordInfo finds a row; strokes are ignored while it is null or has no notes.
     */
    public ChordInfo mChordInfo;
    private ChordDatabase mChordDb;
    private SoundPlayer mSound;

    public MessageHandler mAHandler;
    /**
     * M_PLAY_STRING carries the string index in arg1. Each off code equals M_PLAY_STRING + index +
     * 1, so index 0 maps to M_PLAY_OFF_STRING_1 and index 5 to M_PLAY_OFF_STRING_6.
     */
    private static final int M_PLAY_STRING = 1000;
    private static final int M_PLAY_OFF_STRING_1 = 1001;
    private static final int M_PLAY_OFF_STRING_2 = 1002;
    private static final int M_PLAY_OFF_STRING_3 = 1003;
    private static final int M_PLAY_OFF_STRING_4 = 1004;
    private static final int M_PLAY_OFF_STRING_5 = 1005;
    private static final int M_PLAY_OFF_STRING_6 = 1006;

    /**
     * Holds the fragment only weakly, so queued delayed messages do not keep it reachable;
     * messages are dropped once it is collected or detached.
     */
    public static class MessageHandler extends Handler {
        public WeakReference<ChordViewFragment> fragmentRef;

        public MessageHandler(ChordViewFragment fragment) {
            fragmentRef = new WeakReference<ChordViewFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            ChordViewFragment fragment = fragmentRef.get();
            if(fragment != null && !fragment.isDetached()) {
                fragment.handleMessage(msg);
                super.handleMessage(msg);
            }
        }
    }

    private void handleMessage(Message msg) {
        int idx;
        Message message;
        int note = 0;
        boolean octave = false;
        switch(msg.what) {
            case M_PLAY_STRING:
                if(mChordInfo != null && mChordInfo.notes.size() != 0) {

                    if(mSound != null) {
                        idx = msg.arg1;
                        // The capo is added to the stored note, and ref is the string's base
                        // offset from ChordTones.offsets.
                        note = mChordInfo.notes.get(idx) + Settings.capo;
                        int ref = ChordTones.offsets[idx];

                        float rate = 1f;
                        // Below 13 steps the base sample is used with rate = constant^(note -
                        // ref), e.g. 0 gives rate 1 and 12 gives constant^12. From 13 up, the
                        // octave sample is used with the exponent reduced by 12, so 13 becomes
                        // constant^1.
                        if((note - (ref)) < 13) {
                            if((rate = (float) Math.pow(1.05946309436f, note - ref)) != 1f)
                                octave = false;
                        } else {
                            if((rate = (float) Math.pow(1.05946309436f, note - (ref + 12))) != 1f)
                                octave = true;
                        }

                        SoundBank bank = mSound.bank;
                        // Column 1 of the bank row is the octave sample; both volumes are 1,
                        // priority 1 and loop 0, at the computed rate.
                        bank.pool.play(bank.ids[idx][octave ? 1 : 0], 1.f, 1.f, 1, 0, rate);
                    }

                    // arg1 indexes colors directly, so it must be a valid string index.
                    mChordView.colors[msg.arg1] = Color.CYAN;
                    mChordView.invalidate();

                    message = new Message();
                    // Removing the pending off message first means repeated strokes of one string
                    // restart the 2000 ms tint instead of being cleared early by an older message.
                    message.what = msg.what + msg.arg1 + 1;
                    mAHandler.removeMessages(message.what);
                    mAHandler.sendMessageDelayed(message, 2000);
                }
                break;

            case M_PLAY_OFF_STRING_1:
            case M_PLAY_OFF_STRING_2:
            case M_PLAY_OFF_STRING_3:
            case M_PLAY_OFF_STRING_4:
            case M_PLAY_OFF_STRING_5:
            case M_PLAY_OFF_STRING_6:
                // Subtracting M_PLAY_OFF_STRING_1 recovers the string index encoded above.
                mChordView.colors[msg.what - M_PLAY_OFF_STRING_1] = Color.TRANSPARENT;
                mChordView.invalidate();
                break;
        }
    }

    /**
     * Falls back to the shared database from ChordDatabaseManager when none was injected. If no
     * database is available, the previous mChordInfo is kept. The view is refreshed only once it
     * exists, so calls before onCreateView just load data.
     */
    public void setChordInfo(long rowId){
        if(mChordDb == null) {
            // make sure the manager is set up before reading its shared database
            ChordDatabaseManager.getInstance(getActivity().getApplicationContext());
            mChordDb = ChordDatabaseManager.chordDb;
        }
        if(mChordDb != null)
            mChordInfo = mChordDb.getChordInfo(rowId);
        if(mChordInfo != null) {
            if(mChordView != null) {
                mChordView.setChord(mChordInfo.notes, mChordInfo.fingers);
                mChordView.setCapo(Settings.capo);
                mChordView.invalidate();
            }
        }
    }

    private void initSound() {
        mSound = new SoundPlayer(getActivity().getApplicationContext());
    }

    private void initView(View view) {
        mChordView = (GView)view.findViewById(R.id.gview);
        // Right hand when rightHand is 0; vertical when vertical is 1.
        mChordView.setRightHand(Settings.rightHand == 0);
        mChordView.setVertical(Settings.vertical == 1);
        mChordView.setOnStringStrokeListener(new OnStringStrokeListener() {
            @Override
            public void onStringStrokePressed(int idx, StringInfo strInfo) {
                // Only presses are acted on, and only when a chord with notes is loaded; playback
                // and tinting happen later on the handler.
                if (mChordInfo != null && mChordInfo.notes.size() != 0) {
                    if(mAHandler != null) {
                        Message msg = new Message();
                        msg.what = M_PLAY_STRING;
                        msg.arg1 = idx;
                        mAHandler.sendMessage(msg);
                    }
                }
            }
            @Override
            public void onStringStrokeDown(int idx, StringInfo strInfo) {
            }

            @Override
            public void onStringStrokeMove(int idx, StringInfo strInfo) {

            }

            @Override
            public void onStringStrokeUp(int idx, StringInfo strInfo) {

            }
        });
        // mChordView is assigned by now, so the chord loaded from mRowId is drawn immediately.
        setChordInfo(mRowId);
    }

    public ChordViewFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment ChordViewFragment.
     */
    public static ChordViewFragment newInstance(long param1, String param2, ChordDatabase db) {
        // The row id and name travel in the arguments Bundle, but the database is held only in a
        // field. A fragment recreated by the system therefore has it null, and setChordInfo
        // fetches it from the manager.
        ChordViewFragment fragment = new ChordViewFragment();
        Bundle args = new Bundle();
        args.putLong(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        fragment.setChordDb(db);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mRowId = getArguments().getLong(ARG_PARAM1);
            mChordName = getArguments().getString(ARG_PARAM2);
        }
        // Created here, before onCreateView installs the listener that posts to it.
        mAHandler = new MessageHandler(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        mView = inflater.inflate(R.layout.fragment_chord_view, container, false);
        initView(mView);
        // Until this runs mSound is null, and handleMessage then skips playback but still tints.
        initSound();
        return mView;
    }

    public void setChordDb(ChordDatabase chordDb) {
        mChordDb = chordDb;
    }

    /**
     * Needs mChordView, so it is valid only after onCreateView.
     */
    public void updateViewRotation() {
        mChordView.setRightHand(Settings.rightHand == 0);
        mChordView.setVertical(Settings.vertical == 1);
        mChordView.invalidate();
    }
}
