/*
 * Commits the pending choice, set by SongInfoChoiceListener or SongInfoSelectListener, to
 * timeSigIndex and shows the matching timeSigs label in tv_timesig; the click's own index is not
 * used.
 */
package app.ui;

import android.content.DialogInterface;
import android.widget.TextView;

import com.midador.chorditor.R;
import com.midador.chorditor.SongInfoActivity;

/**
 * 박자 설정용 인터페이스
 */
public final class SongInfoConfirmListener implements DialogInterface.OnClickListener {
    private final SongInfoActivity activity;

    public SongInfoConfirmListener(SongInfoActivity s) {
        activity = s;
    }

    @Override
    public final void onClick(DialogInterface dialog, int index) {
        // 메모리에 저장하고 버튼 텍스트 변경
        activity.timeSigIndex = activity.pendingIndex;
        ((TextView)activity.findViewById(R.id.tv_timesig))
                .setText(activity.timeSigs[activity.timeSigIndex]);
    }
}
