package app.ui;

import android.database.Cursor;
import android.util.Log;

/**
 * Dual role: `target` must be a ReviewHelper when g runs and a y2.v_2 when apply runs.
 */
public final class ReviewResultCallback implements w4.c_2, y2.v_2.a_2 {

    public final Object target;

    @Override
    public void g(w4.g_2 task) {
        ReviewHelper helper = (ReviewHelper) target;
        helper.getClass();
        // Success keeps the result in reviewInfo. Failure only logs, and reviewInfo keeps its
        // previous value, null at first.
        if (task.k()) {
            helper.reviewInfo = (e6.b_2) task.h();
        } else if (task.g() != null) {
            Log.e("jip", "ReviewError = " + task.g().getLocalizedMessage());
        }
    }

    public ReviewResultCallback(Object target) {
        this.target = target;
    }

    @Override
    public Object apply(Object obj) {
        y2.v_2 helper = (y2.v_2) target;
        Cursor cursor = (Cursor) obj;
        o2.b_2 table = y2.v_2.l;
        helper.getClass();
        // Same loop as MenuActionHandler, but each row is marked MESSAGE_TOO_OLD.
        while (cursor.moveToNext()) {
            int id = cursor.getInt(0);
            String tag = cursor.getString(1);
            helper.c(id, u2.c_2.a_2.MESSAGE_TOO_OLD, tag);
        }
        return null;
    }
}
