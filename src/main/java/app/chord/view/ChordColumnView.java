/*
 * Shows the chord groups from ChordDao as a RecyclerView grid, with one footer cell at the end
 * whose menu adds a chord or changes the column count. Setup is lazy: the first onGridSized call,
 * fired from ColumnBaseView.onLayout, inflates the layout, loads the saved column counts from the
 * "col_cn" preference and binds the DAO. Each later call recomputes the column count and cell
 * sizes. Taps and menu picks go through ChordAdapter.onItemAction to the MainActivity held in
 * listener, so listener must be a MainActivity before any item is used.
 */
package app.chord.view;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.ListPopupWindow;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.midador.chorditor.MainActivity;
import com.midador.chorditor.R;

import app.data.BaseDao;
import app.data.ChordDao;
import app.data.ChordDbHelper;
import app.data.ChordGroup;
import app.player.MenuCallback;
import app.player.PopupDismissListener;
import app.player.PopupItemListener;
import app.player.PopupMenuHelper;
import app.player.Settings;
import app.music.MusicTheory;
import app.ui.ChordViewFragment;
import app.ui.OpenChordNameEditor;
import app.ui.SetTextRunnable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Grid of chord names loaded from the database, with a footer item
 * for adding chords and changing the column count.
 */

public final class ChordColumnView extends ColumnBaseView {

	public interface SelectListener {
	}

	public static final int DEFAULT_VALUE = 0;

	public ChordDao dataSource;
	public List<ChordGroup> chords;
	/**
	 * Four slots: 0 and 2 are the width-derived base that the column dialog centres on (normal and
	 * wide screens), and 1 and 3 are the chosen counts. Zero or less means no choice is stored.
	 */
	public ArrayList<Integer> colCounts;

	public SelectListener listener;
	/**
	 * The current column count: either derived from the width or a stored choice.
	 */
	public int columns;
	public int displayMode;
	/**
	 * Set by layoutGrid and passed to TextView.setTextSize, so it is in sp.
	 */
	public float textSize;
	/**
	 * The checked row of the column dialog, seeded with the row of the current count when the
	 * dialog opens.
	 */
	public int selectedIndex;

	public final class ChordViewHolder extends BaseViewHolder
			implements View.OnClickListener, View.OnLongClickListener {
		public TextView nameView;

		public ChordViewHolder(View view) {
			super(view);
			view.setOnClickListener(this);
			view.setOnLongClickListener(this);
			nameView = view.findViewById(R.id.tv_name);
		}

		/**
		 * A plain tap passes add=false, which selects this chord and opens its chord list.
		 */
		@Override
		public final void onClick(View view) {
			((ChordAdapter) owner).onItemAction(false, getAdapterPosition(), nameView.getText().toString());
		}

		@Override
		public final boolean onLongClick(View view) {
			// A name equal to one of the first 17 MusicTheory.NOTE_NAMES entries is consumed with
			// no menu, so only other names can be deleted or edited.
			String s = nameView.getText().toString();
			String[] names = MusicTheory.NOTE_NAMES;
			boolean basic = false;
			for (int i = 0; i < 17; i++) {
				if (names[i].equals(s)) {
					basic = true;
					break;
				}
			}
			if (basic) {
				// Names from the fixed list get no menu
				return true;
			}
			// The cell stays highlighted while the popup is open; onDismiss restores the selector
			// background.
			view.setBackgroundColor(0xFF00FFFF);
			int[] icons = {R.drawable.ic_delete_black_24dp, R.drawable.ic_edit_24dp};
			String[] texts = {getResources().getString(R.string.delete),
					getResources().getString(R.string.edit)};
			Context ctx = getContext();
			MenuCallback callback = new MenuCallback() {

				@Override
				public final void onItemSelected(int position, long id) {
					// Row 0 is delete, matching the order of icons and texts. It asks for
					// confirmation, and GroupDeleteListener gets the adapter position read now.
					if (position == 0) {
						String name = nameView.getText().toString();
						int pos = ChordViewHolder.this.getAdapterPosition();
						AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
						builder.setTitle(getResources().getString(R.string.delete_name_x, name));
						builder.setMessage(getResources().getString(R.string.delete_name_confirm));
						builder.setPositiveButton(android.R.string.ok,
								new GroupDeleteListener(ChordColumnView.this, pos));
						builder.setNegativeButton(android.R.string.no, new NoOpClickListener());
						builder.create().show();
					} else {
						// Row 1 is edit: add=true opens the name editor for this group's row id.
						AdapterHost o = owner;
						int pos = ChordViewHolder.this.getAdapterPosition();
						String name = nameView.getText().toString();
						((ChordAdapter) o).onItemAction(true, pos, name);
					}
				}

				@Override
				public final void onDismiss() {
					view.setBackgroundResource(R.drawable.selector_0);
				}
			};
			ArrayList<HashMap<String, Object>> list = new ArrayList<>();
			for (int i = 0; i < 2; i++) {
				HashMap<String, Object> map = new HashMap<>();
				map.put("image", icons[i]);
				map.put("text", texts[i]);
				list.add(map);
			}
			// The popup width is 176dp in pixels; at density 3 that is 528 px.
			int width = (int) (ctx.getResources().getDisplayMetrics().density * 176.0f);
			SimpleAdapter adapter = new SimpleAdapter(ctx, list, R.layout.row_icon_text,
					new String[]{"image", "text"}, new int[]{R.id.iv_icon, R.id.tv_text});
			ListPopupWindow popup = new ListPopupWindow(ctx);
			popup.setModal(true);
			popup.setWidth(width);
			popup.setAnchorView(view);
			popup.setAdapter(adapter);
			// The item and dismiss events of the popup are routed to callback.
			popup.setOnItemClickListener(new PopupItemListener(popup, callback));
			popup.setOnDismissListener(new PopupDismissListener(callback));
			popup.show();
			return true;
		}
	}

	public static class BaseViewHolder extends RecyclerView.ViewHolder {
		public AdapterHost owner;
		public LinearLayout container;
		public BaseViewHolder(View view) {
			super(view);
			container = view.findViewById(R.id.layout_container);
			view.setBackgroundResource(R.drawable.selector_0);
		}
	}

	public interface AdapterHost {
	}

//========================== adapter ==========================
	public final class ChordAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
			implements AdapterHost {

		@Override
		public final int getItemCount() {
			// One extra item for the footer
			return chords == null ? 1 : chords.size() + 1;
		}

		@Override
		public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

			View v = LayoutInflater.
						from(parent.getContext()).
						inflate(viewType == 1? R.layout.row_chord_symbol :
									R.layout.setting_footer, parent, false);

			return viewType == 1? new ChordViewHolder(v) :
					new FooterViewHolder(v);
		}

		@Override
		public final void onBindViewHolder(RecyclerView.ViewHolder vh, int pos) {

			BaseViewHolder holder = (BaseViewHolder) vh;

			// Layout params are replaced only when layoutGrid has produced a positive size that
			// differs from the container's current size, so unchanged cells keep their params.
			if (viewWidth > 0 && viewWidth != holder.container.getWidth() ||
				viewHeight > 0 && viewHeight != holder.container.getHeight()) {

				holder.container.setLayoutParams(new LinearLayout.LayoutParams
						(viewWidth, viewHeight));
			}

			// With chords null, the only position is the footer, which needs nothing beyond the
			// size.
			if (chords == null) {
				return;
			}
			// Position chords.size() is the footer; every lower position is a chord.
			if (pos != chords.size()) {
				ChordViewHolder h = (ChordViewHolder) vh;
				// owner is set on bind so that a tap on the holder can call back into this
				// adapter.
				h.owner = this;
				h.nameView.setTextSize(textSize);
				// displayMode and Settings.capo are read at bind time, so a change to either shows
				// only after a rebind.
				h.nameView.setText(ChordGroup.formatName
						(chords.get(pos), displayMode, Settings.capo));
			}
		}

		@Override
		public final int getItemViewType(int position) {
			// Type 2 is the footer at the end and 1 is any chord; onCreateViewHolder maps every
			// type other than 1 to the footer.
			// While chords is null, the footer is the only item.
			if (chords == null) {
				return 2;
			}
			if (position == chords.size()) {
				return 2;
			}
			return 1;
		}

		public final void onItemAction(boolean add, int pos, String name) {
			if (add) {
				// The edit path opens OpenChordNameEditor for the group's row id through
				// runAfterAd; pos must be a chord position, not the footer.
				long rowId = chords.get(pos).rowId;
				int mode = displayMode;
				MainActivity activity = (MainActivity) listener;
				activity.runAfterAd(true, new OpenChordNameEditor(activity, mode, rowId));
			} else {
				long rowId = chords.get(pos).rowId;
				MainActivity activity = (MainActivity) listener;
				// The select path keeps the old name in previousChordName, shows the chord list
				// for baseKey and this group, and turns on back navigation.
				activity.previousChordName = activity.chordName;
				activity.chordName = name;
				activity.showChordList((int) activity.baseKey, rowId, name);
				activity.setBackEnabled(true);
				// The current time in seconds (milliseconds / 1000, truncated to int) is written
				// to column pri of table grp for this group's row.
				int time = (int) (System.currentTimeMillis() / 1000L);
				BaseDao dao = dataSource;
				long groupId = chords.get(pos).rowId;
				ContentValues values = new ContentValues();
				values.put("pri", time);
				String[] args = {String.valueOf(groupId)};
				dao.db.update("grp", values, "rowid = ?", args);
			}
		}
	}

	public final class FooterViewHolder extends BaseViewHolder
			implements View.OnClickListener {

		public FooterViewHolder(View view) {
			super(view);
			view.setOnClickListener(this);
		}

		@Override
		public final void onClick(View view) {
			// The ids are passed as the menu items' ids, and onItemSelected compares against them.
			int[] icons = {R.drawable.ic_add_black_24dp, R.drawable.ic_grid_on_black_24dp};
			String[] texts = {getResources().getString(R.string.add),
					getResources().getString(R.string.column)};
			int[] ids = {R.id.menu_new, R.id.menu_column};
			PopupMenuHelper.show(getContext(), view, icons, texts,
					ids, 2,
					new MenuCallback() {

				@Override
				public final void onItemSelected(int position, long id) {
					int menu = (int) id;
					if (menu == R.id.menu_new) {
						MainActivity activity = (MainActivity) listener;
						// A new chord passes -1 as the row id, where the edit path passes an
						// existing group's row id; the mode here is baseKey.
						int mode = (int) activity.baseKey;
						activity.runAfterAd(true, new OpenChordNameEditor(activity, mode, -1L));
					} else if (menu == R.id.menu_column) {
						AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
						String[] items;
						int sel;
						// The dialog offers the base count from slot 2 (wide) or slot 0, with one
						// below and one above. For example, base 4 gives "3","4","5"; base 1 gives
						// only "1","2", since a count of 0 is never offered.
						int i = colCounts.get(isWideScreen() ? 2 : 0);
						if (i > 1) {
							items = new String[3];
							items[0] = String.valueOf(i - 1);
							items[1] = String.valueOf(i);
							items[2] = String.valueOf(i + 1);
							// The checked row follows the current count; for example, base 4 with
							// columns 5 checks row 2. Any count above the base checks the last
							// row.
							sel = columns == i ? 1 : columns > i ? 2 : 0;
						} else {
							items = new String[2];
							items[0] = String.valueOf(i);
							items[1] = String.valueOf(i + 1);
							sel = columns == i ? 0 : 1;
						}
						selectedIndex = sel;
						builder.setSingleChoiceItems(items, sel,
								new ColumnChoiceListener(ChordColumnView.this));
						builder.setTitle(R.string.column);
						builder.setPositiveButton(android.R.string.ok,
								new ColumnConfirmListener(ChordColumnView.this, items));
						builder.setNegativeButton(android.R.string.cancel, null);
						builder.create().show();
					}
				}

				@Override
				public final void onDismiss() {
				}
			});
		}
	}
//======================== end of adapter =======================

	public ChordColumnView(MainActivity activity) {
		super(activity);
	}

	/**
	 * Nothing happens for rowId -1 or lower, with no adapter yet, or when the group isn't found.
	 * upDown 0 replaces the first entry with the same rowId in place; any other value appends the
	 * group.
	 */
	public final void updateChordItem(int upDown, long rowId) {
		if (rowId > -1) {
			ChordGroup g = dataSource.findGroup(rowId);
			ChordAdapter adapter = getAdapter();
			if (adapter == null) {
				return;
			}
			if (g != null) {
				if (upDown == 0) {
					int i = 0;
					for (ChordGroup chord : chords) {
						if (chord.rowId == rowId) {
							chords.set(i, g);
							String chordName = ChordGroup.formatName(
									chords.get(i), displayMode, Settings.capo);
							MainActivity h = (MainActivity) listener;
							// If the chord view fragment shows this chord, its name is updated on
							// its view's next frame.
							ChordViewFragment frag = (ChordViewFragment)
									h.getSupportFragmentManager().findFragmentByTag("0");
							// When the fragment tagged "0" shows this chord, its name field is
							// updated at once and the label on its next frame.
							if (frag != null && frag.chordId == rowId) {
								frag.chordName = chordName;
								frag.chordNameView.post(new SetTextRunnable(frag, chordName));
							}
							adapter.notifyItemChanged(i);
							return;
						}
						i++;
					}
				} else {
					chords.add(g);
					int p = chords.size() - 1;
					// The new item lands at chords.size() - 1, just before the footer, which moves
					// down one place.
					adapter.notifyItemInserted(p);
				}
			}
		}
	}

	/**
	 * These static wrappers let other classes reach the private getAdapter and setLayoutCols.
	 */
	public static ChordAdapter adapterOf(ChordColumnView view) {
		return view.getAdapter();
	}

	public static void applyLayoutCols(ChordColumnView view, int cols) {
		view.setLayoutCols(cols);
	}

	@Override
	public final void onGridSized(int width, int height) {
		// Runs once: placeholder stays set after the first sizing.
		if (placeholder == null) {
			addView(placeholder =
					((LayoutInflater) getContext().getSystemService
							(Context.LAYOUT_INFLATER_SERVICE)).inflate
							(R.layout.view_chord_name, this, false));

			Settings.getInstance(getContext());
			// "col_cn" holds the four slots of colCounts as a JSON array of ints.
			String json = Settings.prefs.getString("col_cn", null);
			ArrayList<Integer> cols = new ArrayList<>();
			if (json != null) {
				try {
					JSONArray array = new JSONArray(json);
					for (int i = 0; i < array.length(); i++) {
						cols.add(array.getInt(i));
					}
				} catch (JSONException e) {
					// On malformed JSON, the entries parsed before the error are kept; the padding
					// loop below fills the list up to four.
					e.printStackTrace();
				}
			} else {
				// With no stored value, all four slots start at zero, meaning no choice is stored.
				cols.add(DEFAULT_VALUE);
				cols.add(DEFAULT_VALUE);
				cols.add(DEFAULT_VALUE);
				cols.add(DEFAULT_VALUE);
			}
			colCounts = cols;
			// getInstance is called first so that the static chordDao is set before it is read.
			ChordDbHelper.getInstance(getContext());
			dataSource = ChordDbHelper.chordDao;
			recycler = placeholder.findViewById(R.id.rv_list);
			recycler.setHasFixedSize(true);
			// Dividers on both axes draw the lines between cells.
			recycler.addItemDecoration(new DividerItemDecoration(
						getContext(), RecyclerView.HORIZONTAL));
			recycler.addItemDecoration(new DividerItemDecoration(
						getContext(), RecyclerView.VERTICAL));
		}

		// About one column per 72dp, capped at 5. For example, 1080 px at density 3 gives 1080 /
		// 216 = 5, and 600 px gives 2.
		columns = Math.min((int) (width / (72 * density)), 5);
		if (colCounts == null) {
			colCounts = new ArrayList<>();
		}
		while (colCounts.size() < 4) {
			colCounts.add(DEFAULT_VALUE);
		}

		// Wide screens: slot 2 always takes the computed count, and a stored choice in slot 3 wins
		// over it.
		boolean wide = isWideScreen();
		if (wide) {
			colCounts.set(2, columns);
			int j = colCounts.get(3);
			if (j <= 0) {
				colCounts.set(2, columns);
				// With no stored choice, a computed count of 1 is raised to 2 and saved in slot 3,
				// while slot 2 keeps 1.
				if (columns == 1) {
					columns++;
				}
				colCounts.set(3, columns);
			} else {
				columns = j;
			}
		} else {
			// Normal width: a stored choice in slot 1 wins. Otherwise the computed count becomes
			// both the base and the choice.
			int j = colCounts.get(1);
			if (j <= 0) {
				colCounts.set(0, columns);
				colCounts.set(1, columns);
			} else {
				columns = j;
			}
		}

		layoutGrid(columns, width);

		// The adapter is attached only once; later size changes only redo the layout.
		if (recycler.getAdapter() == null) {
			recycler.setAdapter(new ChordAdapter());
		}
	}

	/**
	 * For example, width 1080, 5 columns, density 3: the cell is 213 px wide, max(140, 144) = 144
	 * px high, and the text is 144 / 3 / 3 = 16 sp.
	 */
	public final void layoutGrid(int columns, int width) {
		// width / columns is integer division, so leftover pixels are dropped before the
		// conversion to float.
		float w = width / columns;
		viewWidth =  (int) (w - density);
		viewHeight =  (int) Math.max(viewWidth * 0.66f, density * 48);
		textSize = (float) Math.min
				(viewWidth, viewHeight) / 3 / density;
		recycler.setLayoutManager(new GridLayoutManager(getContext(), columns));
	}

	private void setLayoutCols(int cols) {
		Settings.getInstance(getContext());
		boolean wide = isWideScreen();
		// The choice goes to slot 3 on wide screens or slot 1 otherwise, and the whole list is
		// saved under "col_cn".
		colCounts.set(wide ? 3 : 1, cols);
		ArrayList<Integer> counts = colCounts;
		SharedPreferences.Editor editor = Settings.prefs.edit();
		JSONArray array = new JSONArray();
		for (int i = 0; i < counts.size(); i++) {
			array.put(counts.get(i));
		}
		if (!counts.isEmpty()) {
			editor.putString("col_cn", array.toString());
		}
		editor.apply();
		columns = cols;
		layoutGrid(columns, getWidth());
		// This needs the adapter from onGridSized; every cell is rebound with the new size.
		getAdapter().notifyDataSetChanged();
	}

	private ChordAdapter getAdapter() {
		return (ChordAdapter) recycler.getAdapter();
	}

	public void setSelectListener(SelectListener listener) {
		this.listener = listener;
	}
}
