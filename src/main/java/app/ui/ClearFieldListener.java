package app.ui;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.midador.chorditor.InterstitialManager;

/**
 * The target must be a ReviewHelper, or onComplete throws ClassCastException. As an interstitial's
 * listener, the target is the action to run after the ad.
 */
public final class ClearFieldListener implements InterstitialManager.InterstitialStateListener, OnCompleteListener<Void> {
    public final Object target;
    public ClearFieldListener(Object target) {
        this.target = target;
    }
    @Override
    public void onComplete(Task<Void> callback) {
        ReviewHelper rh = (ReviewHelper) target;
        // Any completion, successful or not, clears the stored review info.
        rh.reviewInfo = null;
    }
}
