/*
 * Receives the completion of a review-info request and stores a successful result in the
 * ReviewHelper passed as target. On failure the stored ReviewInfo is left unchanged and the
 * exception message is logged under the tag "jip".
 */
package app.ui;

import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;

/**
 * Keeps the ReviewInfo of a review-flow request in the ReviewHelper `target`.
 */
public final class ReviewResultCallback implements OnCompleteListener<ReviewInfo> {

    public final Object target;

    @Override
    public void onComplete(Task<ReviewInfo> task) {
        ReviewHelper helper = (ReviewHelper) target;
        helper.getClass();
        if (task.isSuccessful()) {
            helper.reviewInfo = task.getResult();
        } else if (task.getException() != null) {
            Log.e("jip", "ReviewError = " + task.getException().getLocalizedMessage());
        }
    }

    public ReviewResultCallback(Object target) {
        this.target = target;
    }
}
