/*
 * Shows a grid of chord patterns: built-in ones matching the current delta and mask, then saved
 * rows from the pattern table, then a footer cell for adding a pattern or changing the column
 * count. onGridSized must run first, because it inflates the layout, reads the saved column
 * preference, opens the DAO and installs the adapter, whose constructor loads patterns at once.
 * Taps and popup-menu choices from the holders all go to PatternAdapter.onValueChanged, which
 * reports to the select listener cast to MainActivity. The column count is kept in columnPattern,
 * saved as a JSON array in preferences, and sets the cell size and the GridLayoutManager span.
 */
package app.chord.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.midador.chorditor.MainActivity;
import com.midador.chorditor.R;
import com.midador.views.BTTabView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

import app.data.ChordColumns;
import app.data.ChordDao;
import app.data.ChordDbHelper;
import app.player.MenuCallback;
import app.player.PatternData;
import app.player.PopupMenuHelper;
import app.player.Settings;
import app.ui.ValueListener;

public final class PatternListView extends ColumnBaseView {
	
	/**
	 * Marks an unset columnPattern entry; a value at index 3 that is zero or less makes
	 * onGridSized derive the column count from the width.
	 */
	public static final int NO_VALUE = 0;
	
	/**
	 * Marker type only; the adapter casts the stored listener to MainActivity, so whatever is set
	 * here must be a MainActivity.
	 */
	public static interface SelectListener {}
	
	/* variables */
	public int selectedIndex;
	/**
	 * Current grid column count, derived in onGridSized or taken from the saved choice, and
	 * replaced by setLayoutCols.
	 */
	public int columns;
	/**
	 * Cell size in pixels, applied to each holder's container in onBindViewHolder; the height is
	 * the width divided by 1.44.
	 */
	public int cellWidth;
	public int cellHeight;
	/**
	 * Index 2 holds the count that fits the width (1 or 2) and index 3 the chosen count; the list
	 * is padded to at least four entries and saved as JSON under col_pttn.
	 */
	public ArrayList<Integer> columnPattern;
	public SelectListener selectListener;
	
	/**
	 * Filter passed to loadPatterns; delta is also the total given to every BTTabView.
	 */
	public int delta;
	public int mask;
	
	/**
	 * Index into the column dialog's choices; ColumnSelectListener writes it and
	 * ColumnConfirmListener2 reads it.
	 */
	public int pendingColumn;
	
	/* database */
	public ChordDao database;
	
	/***************************************************
	 * constructor
	 ***************************************************/
	public PatternListView(Context context) {
		super(context);
	}
	
	/**
	 * Gives the listener classes access to the private getAdapter; it works only after onGridSized
	 * has set up the recycler.
	 */
	public static PatternAdapter adapterOf(PatternListView view) {
		return view.getAdapter();
	}
	
	/**
	 * Gives ColumnConfirmListener2 access to the private setLayoutCols.
	 */
	public static void setColumnsFor(
			PatternListView view, int cols) {
		view.setLayoutCols(cols);
	}
	
	/***************************************************
	 * methods
	 ***************************************************/
	@Override
	public final void onGridSized(int width, int height) {
		Context context = getContext();
		// Setup runs only once; later size changes only recompute the columns and cell size below.
		if (placeholder == null) {
			LayoutInflater inflater = (LayoutInflater)context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			placeholder = inflater.inflate(
					R.layout.view_patterns, this, false);
			addView(placeholder);
			
			Settings settings = Settings.from(context);
			// Null when no column choice has been saved yet; setLayoutCols writes this key.
			String pcolstr = settings.prefs.getString("col_pttn", null);
			
			// column num parse and set
			ArrayList<Integer> cols = new ArrayList<>();
			if (pcolstr != null) {
				try {
					// A malformed string is only logged; entries read before the error are kept,
					// and the list is padded to four further down.
					JSONArray jcols = new JSONArray(pcolstr);
					for (int i = 0; i < jcols.length(); i++)
						cols.add(jcols.getInt(i));
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			} else {
				cols.add(NO_VALUE);
				cols.add(NO_VALUE);
				cols.add(NO_VALUE);
				cols.add(NO_VALUE);
			}
			columnPattern = cols;
			
			// database open
			ChordDbHelper dbHelper = ChordDbHelper.getInstance(context);
			// database must be set before the adapter is created, because the adapter constructor
			// queries it straight away.
			database = dbHelper.dao;
			
			recycler = (RecyclerView)placeholder.findViewById(R.id.rv_list);
			recycler.setHasFixedSize(true);
			recycler.addItemDecoration(new DividerItemDecoration(
					context, DividerItemDecoration.HORIZONTAL));
			recycler.addItemDecoration(new DividerItemDecoration(
					context, DividerItemDecoration.VERTICAL));
		}
		
		// column check
		int fitColum = (int)(width / (density * 144.0F));
		columns = Math.min(fitColum, 2);
		if (columns == 0)
			columns = 2;
		
		if (columnPattern == null)
			columnPattern = new ArrayList<>();
		
		// Makes sure indexes 2 and 3 exist even when the saved JSON was short.
		while (columnPattern.size() < 4)
			columnPattern.add(NO_VALUE);
		columnPattern.set(2, columns);
		// A positive saved choice wins over the width-based count. Otherwise the grid shows at
		// least 2 columns and records that count at index 3, e.g. a fitting count of 1 records 2.
		int cs = columnPattern.get(3);
		if (cs <= 0) {
			columnPattern.set(2, columns);
			if (columns == 1)
				columns++;
			columnPattern.set(3, columns);
			
		} else {
			columns = cs;
		}
		
		// setLayout
		cellWidth = (int)(width / columns - density);
		cellHeight = (int)(cellWidth / 1.44F);
		// A new GridLayoutManager is set on every size change so that its span count follows
		// columns.
		recycler.setLayoutManager(new GridLayoutManager(getContext(), columns));
		
		// The adapter is created once, after database and columns are ready.
		if (recycler.getAdapter() == null)
			recycler.setAdapter(new PatternAdapter());
	}
	
	private PatternAdapter getAdapter() {
		return (PatternAdapter)recycler.getAdapter();
	}
	
	/**
	 * Reloads the built-in and saved patterns with the current state; loadPatterns also applies
	 * the selected pattern again.
	 */
	public final void refresh() {
		PatternAdapter adapter = getAdapter();
		adapter.loadPatterns(delta, mask, selectedIndex);
		adapter.notifyDataSetChanged();
	}
	
	public void setSelectListener(SelectListener listener) {
		this.selectListener = listener;
	}
	
	public final void setPatternState(
			int delta, int mask, int selectedPattern) {
		// Reloads only when delta or mask changes; when both are unchanged, the selectedPattern
		// argument is ignored.
		if (this.delta != delta || this.mask != mask) {
			this.delta = delta;
			this.mask = mask;
			this.selectedIndex = selectedPattern;
			PatternAdapter adapter = getAdapter();
			adapter.loadPatterns(delta, mask, selectedIndex);
			adapter.notifyDataSetChanged();
		}
	}
	
	public final class PatternAdapter extends
			RecyclerView.Adapter<RecyclerView.ViewHolder> implements ValueListener {
		/**
		 * Built-in matches come first, then saved rows in descending priority; it is a raw list
		 * whose elements are cast to PatternData.
		 */
		public final ArrayList patterns;
		
		/***************************************************
		 * constructor
		 ***************************************************/
		public PatternAdapter() {
			patterns = new ArrayList(); // empty
			// Loading at construction needs database and selectListener to be set already.
			loadPatterns(delta, mask, selectedIndex); // load
		}
		
		/***************************************************
		 * methods
		 ***************************************************/
		@Override
		public final void onValueChanged(
				int position, int key, boolean longClick) {
			// Key 0 is a plain tap from PatternHolder.onClick; the menu keys come from
			// PatternMenuListener with longClick true.
			if (key == 0) {
				// Cells are rebound only when the selection moves, but the pattern is applied even
				// when the same cell is tapped again.
				if (selectedIndex != position) {
					selectedIndex = position;
					notifyDataSetChanged();
				}
				
				SelectListener listener = selectListener;
				int selPos = selectedIndex;
				PatternData pttn = (PatternData)patterns.get(selPos);
				((MainActivity)listener).applyPattern(false, selPos, pttn);
			
			} else if (key == R.id.menu_delete) {
				// Builds a confirm dialog with a preview of the pattern; DeleteConfirmListener
				// does the actual delete.
				if (longClick) {
					PatternListView patternView = PatternListView.this;
					PatternData pattern = (PatternData)patterns.get(position);
					
					AlertDialog.Builder builder = new AlertDialog.Builder(patternView.getContext());
					LayoutInflater inflater= (LayoutInflater)patternView.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					View dialogView = inflater.inflate(R.layout.dlg_pattern, patternView, false);
					BTTabView tabv = (BTTabView)dialogView.findViewById(R.id.tabview);
					// Uses the same BTTabView settings as onBindViewHolder, so the preview looks
					// like the grid cell.
					tabv.mode = 1;
					tabv.total = patternView.delta;
					tabv.setDatas(pattern.patterns);
					tabv.state = pattern.type;
					
					builder.setTitle(R.string.delete);
					String message = patternView.getResources().getString(R.string.delete_pattern_confirm);
					builder.setMessage(message);

					builder.setPositiveButton(android.R.string.ok,
							new DeleteConfirmListener(patternView, pattern));
					
					builder.setNegativeButton(android.R.string.no, null);
					builder.setView(dialogView);

					AlertDialog dlg = builder.create();

					dlg.show();
				}
			
			} else if (key == R.id.menu_edit) {
				if (longClick) {
					SelectListener listener = selectListener;
					PatternData pttn = (PatternData)patterns.get(position);
					((MainActivity)listener).openPatternEditor(pttn);
				}
			}
		}
		
		public final void loadPatterns(
				int delta, int mask, int selectedPattern) {
			patterns.clear();
			patterns.addAll(PatternData.findMatching(delta, mask));
			
			ChordDao dao = database;
			// Without premium, limited is true and the query returns at most one row.
			boolean limited = !Settings.from(getContext()).isPremium();
			ArrayList restPttns = new ArrayList<>();
			// The second argument flips the low six bits of mask, so a row passes when its delta
			// is at most the current delta and its mask has no bit outside the current mask. E.g.
			// mask 3 gives 60: a row with mask 1 passes (1 & 60 = 0) and one with mask 4 fails (4
			// & 60 = 4).
			String[] args = {String.valueOf(delta), String.valueOf(mask ^ 0x3f)};
			String[] projection = ChordColumns.PATTERN_COLUMNS;
			Cursor cursor;
			// without premium only the top saved pattern is loaded
			if (limited) {
				cursor = dao.db.query("pattern", projection,
						"delta <= ? and not mask & ? > 0", args,
						null, null, "pri desc", "1");
			} else {
				cursor = dao.query("pattern", projection,
						"delta <= ? and not mask & ? > 0", args, "pri desc");
			}
			if (cursor.moveToFirst()) {
				// Column indexes are looked up once, before the loop over the rows.
				int idCol = cursor.getColumnIndex("rowid");
				int typeCol = cursor.getColumnIndex("type");
				int memoCol = cursor.getColumnIndex("memo");
				int priCol = cursor.getColumnIndex("pri");
				int maskCol = cursor.getColumnIndex("mask");
				int dmaskCol = cursor.getColumnIndex("dmask");
				int deltaCol = cursor.getColumnIndex("delta");
				int patternsCol = cursor.getColumnIndex("patterns");
				do {
					PatternData item = new PatternData();
					item.rowId = cursor.getLong(idCol);
					item.type = cursor.getInt(typeCol);
					item.memo = cursor.getString(memoCol);
					item.priority = cursor.getInt(priCol);
					item.mask = cursor.getInt(maskCol);
					item.lengthMask = cursor.getInt(dmaskCol);
					item.beats = cursor.getInt(deltaCol);
					// The patterns column holds comma-separated integers, which become the tab
					// data.
					String[] values = cursor.getString(patternsCol).split(",");
					ArrayList valueList;
					if (values.length > 0) {
						valueList = new ArrayList<>();
						for (String value : values)
							valueList.add(Integer.valueOf(Integer.parseInt(value)));
					} else {
						valueList = null;
					}
					item.patterns = valueList;
					restPttns.add(item);
				} while (cursor.moveToNext());
			}
			cursor.close();
			// Saved rows are placed after the built-in ones.
			patterns.addAll(restPttns);
			
			// A selection index past the end falls back to 0, e.g. selectedPattern 5 with 3
			// patterns selects 0.
			selectedIndex = patterns.size() <= selectedPattern
					? 0 : selectedPattern;
			
			// Each load applies the selected pattern with true as the first argument, while a tap
			// applies it with false.
			SelectListener listener = selectListener;
			int selPos = selectedIndex;
			PatternData pttn = (PatternData)patterns.get(selPos);
			((MainActivity)listener).applyPattern(true, selPos, pttn);
		}
		
		/***************************************************
		 * override methods
		 ***************************************************/
		@Override
		public final int getItemCount() {
			// One extra position holds the footer cell, e.g. 3 patterns give 4 items.
			return patterns == null ? 0 : patterns.size() + 1;
		}
		
		@Override
		public final int getItemViewType(int position) {
			// Type 1 is a pattern cell; type 2 is the footer at index patterns.size().
			return position != patterns.size() ? 1 : 2;
		}
		
		@Override
		public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			Context context = parent.getContext();
			
			// load
			LayoutInflater inflater = LayoutInflater.from(context);
			View view = inflater.inflate(viewType == 1
					? R.layout.row_pttn : R.layout.setting_footer,
					parent, false);
			return viewType == 1
					? new PatternHolder(view)
					: new AddFooterHolder(view);
		}
		
		@Override
		public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			// container
			BaseHolder baseHolder = (BaseHolder)holder;
			// The container is resized only when it differs from the current cell size, so a
			// column change also resizes recycled holders.
			if (cellWidth > 0 && cellWidth != baseHolder.container.getWidth()
					|| (cellHeight > 0 && cellHeight != baseHolder.container.getHeight()))
				baseHolder.container.setLayoutParams(
						new LinearLayout.LayoutParams(
								cellWidth, cellHeight));
			
			if (position != patterns.size()) {
				// values
				PatternHolder patternHolder = (PatternHolder)holder;
				// The adapter becomes the holder's listener, so taps and menu choices reach
				// onValueChanged.
				patternHolder.listener = this;
				PatternData pattern = (PatternData)patterns.get(position);
				
				BTTabView tabView = patternHolder.tabView;
				tabView.mode = 1;
				tabView.total = delta;
				tabView.setDatas(pattern.patterns);
				tabView.state = pattern.type;
				
				// Setting the background on every bind also clears the cyan highlight set in
				// onLongClick.
				holder.itemView.setBackgroundResource(position == selectedIndex
						? R.drawable.selector_pattern1: R.drawable.selector_pattern);
			}
		}
	}
	
	/**
	 * Shared holder for both cell types; container is the view sized to cellWidth by cellHeight.
	 */
	public static class BaseHolder extends RecyclerView.ViewHolder {
		public LinearLayout container;
		public ValueListener listener;
		
		public BaseHolder(View view) {
			super(view);
			container = (LinearLayout)view.findViewById(R.id.layout_container);
			view.setBackgroundResource(R.drawable.selector_pattern);
		}
	}
	
	public final class PatternHolder extends BaseHolder implements
			View.OnClickListener, View.OnLongClickListener {
		public BTTabView tabView;
		/**
		 * Lets PatternMenuListener reach the owning view and its adapter.
		 */
		final PatternListView patternView = PatternListView.this;
		
		public PatternHolder(View view) {
			super(view);
			view.setOnClickListener(this);
			view.setOnLongClickListener(this);
			
			tabView = (BTTabView)view.findViewById(R.id.tabview);
		}
		
		@Override
		public final void onClick(View view) {
			// listener stays null until the holder is first bound.
			if (listener != null)
				listener.onValueChanged(getAdapterPosition(), 0, false);
		}
		
		@Override
		public final boolean onLongClick(View view) {
			// The popup menu appears only for cells whose state is 1, which is pattern.type; the
			// long click is consumed either way.
			if (tabView.state == 1) {
				int position = getAdapterPosition();
				// The highlight stays until the menu is dismissed, when PatternMenuListener
				// rebinds all cells.
				view.setBackgroundColor(Color.CYAN);
				int[] imgResIds = {
						R.drawable.ic_delete_black_24dp,
						R.drawable.ic_edit_24dp,
				};
				String select = getResources().getString(R.string.delete);
				String modify = getResources().getString(R.string.edit);
				String[] labels = {select, modify};
				// These ids come back as the id argument of PatternMenuListener.onItemSelected.
				int[] menuIds = {R.id.menu_delete, R.id.menu_edit};
				
				PopupMenuHelper.showPopupMenu(
						getContext(),
						view,
						imgResIds,
						labels,
						menuIds,
						2,
						new PatternMenuListener(this, view, position));
			}
			
			return true;
		}
	}
	
	public final class AddFooterHolder extends BaseHolder implements
			View.OnClickListener {
		public AddFooterHolder(View view) {
			super(view);
			view.setOnClickListener(this);
		}
		
		@Override
		public final void onClick(View view) {
			int[] imgResIds = {
					R.drawable.ic_add_black_24dp,
					R.drawable.ic_grid_on_black_24dp
			};
			String add = getResources().getString(R.string.add);
			String column = getResources().getString(R.string.column);
			String[] labels = {add, column};
			int[] menuIds = {R.id.menu_new, R.id.menu_column};
			
			PopupMenuHelper.showPopupMenu(
					getContext(),
					view,
					imgResIds,
					labels,
					menuIds,
					2,
					new MenuCallback()
			{
				@Override
				public final void onItemSelected(
						int index, long id) {
					int key = (int)id;
					if (key == R.id.menu_new) {
						MainActivity activity = (MainActivity)selectListener;
						// without premium only one saved pattern is allowed
						if (!activity.settings.isPremium()
								&& (int)DatabaseUtils.queryNumEntries(activity.getDatabase().db, "pattern") > 0) {
							AlertHelper.show(activity,
									activity.getString(R.string.sorry),
									activity.getString(R.string.no_more_1pattern));
						} else {
							activity.openPatternEditor(null);
						}
						
					} else if (key == R.id.menu_column) {
						AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
						ArrayList<Integer> columnPattern = PatternListView.this.columnPattern;
						// num is the width-based count from index 2: with num 2 the choices are 1,
						// 2 and 3, and with num 1 only 1 and 2.
						int num = columnPattern.get(2);
						final String[] strArr = new String[num > 1 ? 3 : 2];
						if (strArr.length == 3) {
							strArr[0] = String.valueOf(num - 1);
							strArr[1] = String.valueOf(num);
							strArr[2] = String.valueOf(num + 1);
							
							// The preselected choice depends on columns compared with num, e.g.
							// num 2 with columns 3 preselects index 2, which is "3".
							if (columns == num) {
								pendingColumn = 1;
								
							} else if (columns > num) {
								pendingColumn = 2;
								
							} else if (columns < num) {
								pendingColumn = 0;
							}
							
						} else {
							strArr[0] = String.valueOf(num);
							strArr[1] = String.valueOf(num + 1);
							// With num 1, any column count other than 1 preselects "2".
							pendingColumn = columns == num ? 0 : 1;
						}

						// ColumnSelectListener stores each tap in pendingColumn and
						// ColumnConfirmListener2 applies it on OK; Cancel leaves columns
						// unchanged.
						builder.setSingleChoiceItems(strArr, pendingColumn, new ColumnSelectListener(PatternListView.this));
						builder.setTitle(R.string.column);
						builder.setPositiveButton(android.R.string.ok,
								new ColumnConfirmListener2(PatternListView.this, strArr));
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
	
	/**
	 * Stores cols at index 3 and writes the whole columnPattern as JSON under col_pttn, which
	 * onGridSized reads at its next setup. It then recomputes the cell size from lastWidth with
	 * the same formula and replaces the layout manager.
	 */
	private void setLayoutCols(int cols) {
		Context context = getContext();
		final Settings settings = Settings.from(context);
		
		columnPattern.set(3, cols);
		ArrayList<Integer> colPattern = columnPattern;
		
		// save
		SharedPreferences.Editor editor = settings.prefs.edit();
		JSONArray jcols = new JSONArray();
		for (int i = 0; i < colPattern.size(); i++)
			jcols.put(colPattern.get(i));
		if (!colPattern.isEmpty())
			editor.putString("col_pttn", jcols.toString());
		editor.apply();
		
		columns = cols;
		cellWidth = (int)(lastWidth / columns - density);
		cellHeight = (int)(cellWidth / 1.44F);
		recycler.setLayoutManager(new GridLayoutManager(getContext(), columns));
		PatternAdapter adapter = getAdapter();
		// Rebinding makes every holder take the new cell size.
		adapter.notifyDataSetChanged();
	}
}
