package app.ui;

import android.content.Intent;
import android.database.Cursor;

import com.midador.chorditor.AppInfoActivity;
import com.midador.chorditor.MainActivity;

/**
 * One class serves two callback roles, so `target` must be a MainActivity when openAppInfo runs
 * and a y2.v_2 when apply runs; any other type fails the cast.
 */
public final class MenuActionHandler implements MainActivity.ActionCallback, y2.v_2.a_2 {

    public final Object target;

    @Override
    public void openAppInfo() {
        MainActivity activity = (MainActivity) target;
        int flag = MainActivity.defaultFlag;
        activity.getClass();
        Intent intent = new Intent(activity, AppInfoActivity.class);
        activity.activityLauncher.s(intent);
    }

    @Override
    public Object apply(Object obj) {
        y2.v_2 helper = (y2.v_2) target;
        Cursor cursor = (Cursor) obj;
        o2.b_2 table = y2.v_2.l;
        helper.getClass();
        // Every row gets MAX_RETRIES_REACHED, with column 0 read as an int and column 1 as a
        // string; an empty cursor makes no calls.
        while (cursor.moveToNext()) {
            int id = cursor.getInt(0);
            String tag = cursor.getString(1);
            helper.c(id, u2.c_2.a_2.MAX_RETRIES_REACHED, tag);
        }
        return null;
    }

    public MenuActionHandler(Object target) {
        this.target = target;
    }
}
