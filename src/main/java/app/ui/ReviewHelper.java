/*
 * Holds the in-app review manager and the ReviewInfo that ReviewResultCallback stores on success;
 * reviewInfo stays null until a request succeeds. The static instance field is a slot for a shared
 * helper.
 */
package app.ui;

import android.content.Context;

import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;

public final class ReviewHelper {

    public static ReviewHelper instance;
    public ReviewInfo reviewInfo = null;
    public final ReviewManager reviewManager;

    public ReviewHelper(Context context) {
        Context appContext = context.getApplicationContext();
        // The application context is used when there is one, otherwise the context as given.
        if (appContext != null) {
            context = appContext;
        }
        this.reviewManager = ReviewManagerFactory.create(context);
    }
}
