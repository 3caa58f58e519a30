package app.ui;

import android.content.Context;

public final class ReviewHelper {

    public static ReviewHelper instance;
    public e6.b_2 reviewInfo = null;
    public final e6.f_2 reviewManager;

    public ReviewHelper(Context context) {
        // Falls back to the given context only when the application context is null. This keeps
        // the long-lived helper from holding an activity.
        Context appContext = context.getApplicationContext();
        if (appContext != null) {
            context = appContext;
        }
        e6.i_2 manager = new e6.i_2(context);
        e6.f_2 created = new e6.f_2(manager);
        this.reviewManager = created;
    }
}
