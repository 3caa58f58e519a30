/*
 * Stores the clicked index as the activity's pendingIndex, which takes effect only once
 * SongInfoConfirmListener copies it into timeSigIndex.
 */
package app.ui;

import android.content.DialogInterface;

import com.midador.chorditor.SongInfoActivity;

/**
 * 박자 선택용 인터페이스
 */
public final class SongInfoSelectListener implements DialogInterface.OnClickListener {
    private final SongInfoActivity activity;

    public SongInfoSelectListener(SongInfoActivity s) {
        activity = s;
    }

    @Override
    public final void onClick(DialogInterface dialog, int index) {
        activity.pendingIndex = index;
    }
}
