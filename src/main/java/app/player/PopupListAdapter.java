/*
 * A SimpleAdapter on the row_icon_text layout that binds each row as usual, then sets the given
 * typeface on the row's tv_text view. owner and typeface are stored as passed.
 */
package app.player;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.midador.chorditor.R;

import java.util.List;
import java.util.Map;

/** Text rows of a popup list (row_icon_text), drawn in the given typeface. */
public final class PopupListAdapter extends SimpleAdapter {
	public final Context owner;
	public final Typeface typeface;

	public PopupListAdapter(Context context, List<? extends Map<String, ?>> data,
			String[] from, int[] to, Context owner, Typeface typeface) {
		super(context, data, R.layout.row_icon_text, from, to);
		this.owner = owner;
		this.typeface = typeface;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// super.getView inflates or reuses the row and binds its data first, so the typeface is
		// applied on top of the bound text.
		View view = super.getView(position, convertView, parent);
		TextView text = view.findViewById(R.id.tv_text);
		// Applied on every bind, so new and recycled rows look alike; a null typeface leaves the
		// layout's own font.
		if (typeface != null) {
			text.setTypeface(typeface);
		}
		return view;
	}
}
