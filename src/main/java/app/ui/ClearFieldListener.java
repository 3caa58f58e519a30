package app.ui;

import com.midador.chorditor.InterstitialManager;

import tasks.CompletionListener;
import tasks.TaskResult;

/**
 * The target must be a ReviewHelper, or onCompleted throws ClassCastException.
 */
public final class ClearFieldListener implements InterstitialManager.InterstitialStateListener, CompletionListener {
    public final Object target;
    public ClearFieldListener(Object target) {
        this.target = target;
    }
    @Override
    public void onCompleted(TaskResult callback) {
        ReviewHelper rh = (ReviewHelper) target;
        // Any completion, successful or not, clears the stored review info.
        rh.reviewInfo = null;
    }
}
