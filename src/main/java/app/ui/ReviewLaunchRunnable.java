/*
 * Runs on the main activity's behalf: it reads activity.reviewManager, a ReviewHelper, and hands
 * that helper's own reviewManager the activity and the stored ReviewInfo, chaining a listener that
 * receives the helper itself.
 */
package app.ui;

import com.google.android.play.core.review.ReviewInfo;
import com.midador.chorditor.MainActivity;

/**
 * Launches the in-app review flow with the ReviewInfo that ReviewResultCallback stored; when the
 * flow ends, ClearFieldListener clears it. Without a stored ReviewInfo nothing happens.
 */
public final class ReviewLaunchRunnable implements Runnable {
    public final MainActivity activity;
    public ReviewLaunchRunnable(MainActivity activity) {
        this.activity = activity;
    }
    @Override
    public void run() {
        ReviewHelper helper = activity.reviewManager;
        ReviewInfo info = helper.reviewInfo;
        if (info != null) {
            helper.reviewManager.launchReviewFlow(activity, info).addOnCompleteListener(new ClearFieldListener(helper));
        }
    }
}
