/*
 * Builds and shows an anchored list popup from parallel icon, title and id arrays. The main show
 * turns the first count entries into image/text maps for a SimpleAdapter whose item ids are
 * replaced by the menu ids. It then connects PopupItemListener and PopupDismissListener to the
 * callback. The other two overloads only unpack their arguments into it.
 */
package app.player;

import android.content.Context;
import android.view.View;
import android.widget.SimpleAdapter;

import androidx.appcompat.widget.ListPopupWindow;

import com.midador.chorditor.R;

import app.ui.MenuItems;

import java.util.ArrayList;
import java.util.HashMap;

/** Shows a popup menu of icon and text rows; the callback gets the chosen row's menu id. */
public final class PopupMenuHelper {

	public static void show(Context ctx, View anchor, MenuItems items, MenuCallback cb) {
		show(ctx, anchor, items.itemIcons, items.itemTitles, items.itemIds, items.itemCount, cb);
	}

	public static void showPopupMenu(Context ctx, View anchor, int[] icons, String[] titles,
			int[] ids, int count, MenuCallback cb) {
		show(ctx, anchor, icons, titles, ids, count, cb);
	}

	public static void show(Context ctx, View anchor, int[] icons, String[] titles,
			final int[] ids, int count, MenuCallback cb) {
		ArrayList<HashMap<String, Object>> list = new ArrayList<>();
		// icons, titles and ids must each hold at least count entries; count 0 shows an empty
		// popup.
		for (int i = 0; i < count; i++) {
			HashMap<String, Object> map = new HashMap<>();
			map.put("image", icons[i]);
			map.put("text", titles[i]);
			list.add(map);
		}
		// The adapter's item ids are the menu ids, so the callback matches on them.
		SimpleAdapter adapter = new SimpleAdapter(ctx, list, R.layout.row_icon_text,
				new String[]{"image", "text"}, new int[]{R.id.iv_icon, R.id.tv_text}) {
			@Override
			public long getItemId(int position) {
				return ids[position];
			}
		};
		ListPopupWindow popup = new ListPopupWindow(ctx);
		// Modal, so the popup takes the touch input and a touch outside closes it.
		popup.setModal(true);
		// 176 dp in pixels, for example 352 px at density 2.0.
		popup.setWidth((int) (ctx.getResources().getDisplayMetrics().density * 176.0f));
		popup.setAnchorView(anchor);
		popup.setAdapter(adapter);
		popup.setOnItemClickListener(new PopupItemListener(popup, cb));
		popup.setOnDismissListener(new PopupDismissListener(cb));
		popup.show();
	}
}
