/*
 * Shows the bars of a Song in a RecyclerView grid. A tap picks the current bar, a long tap opens a
 * ChordEditView over a copy of a bar, and in selection mode taps toggle bars. The fragment holds
 * the shared state: chordList with its lastBarIndex, selectedItems (null while selection mode is
 * off), selectedIndex for one highlighted item, and the dirty flag. ChordAdapter reads this state
 * in onBindViewHolder to pick colours and changes it in onValueChanged, which ChordViewHolder
 * clicks reach. Changes go to the host through ComposeListener, which onAttach sets, so onAttach
 * must run before any method that notifies.
 */
package com.midador.chorditor;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.ChordData;
import app.ui.ValueListener;

import app.data.ChordDao;
import app.data.ChordDbHelper;
import app.data.ChordGroup;

import app.player.PatternData;
import app.player.Settings;
import app.player.Song;
import app.player.TimeSignature;

import app.chord.view.ChordEditView;

import app.music.ChordCodec;
import app.music.MusicTheory;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;

/**
 * Fragment that shows the bars of the song being composed in a grid.
 */
public class ComposeFragment extends Fragment {
    /**
     * Defaults to 120 and is replaced in setChordList by the first bar's selected value; addChords
     * copies the first bar's value onto new bars in the same way.
     */
    public int currentWidth = 120;
    public TimeSignature currentParams = new TimeSignature();
    /**
     * Set in onCreateView from the screen width; a value of 0 skips the height adjustment in
     * onBindViewHolder.
     */
    public int rowHeight;
    /**
     * When true, the current bar gets a solid colour in onBindViewHolder instead of the
     * selector_compose2 drawable.
     */
    public boolean tintEnabled;

    public float density;

    /**
     * The item view that last got the cyan highlight in onBindViewHolder.
     */
    public View selectedView;
    /**
     * A chosen bar has order equal to its bar position, and removed bars get -1. onValueChanged
     * and the select-all path keep this rule, and onBindViewHolder tests it to draw a bar as
     * chosen.
     */
    public ArrayList<ChordData> selectedItems = new ArrayList();
    public ArrayList<ChordData> pendingItems = new ArrayList();
    /**
     * -1 means nothing is highlighted. Otherwise it is an index into selectedItems when that list
     * is non-empty, or a bar position when it is not. While it is 0 or more, onValueChanged
     * ignores every tap.
     */
    public int selectedIndex = -1;

    public Song chordList;
    /**
     * Set when bars are added or an edited bar is saved; cleared only by setChordList.
     */
    public boolean dirty;
    public ChordDao chordDao;

    public int textSize;
    public View fragmentView;
    public RecyclerView recyclerView;

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    public ComposeListener listener;
    /**
     * Column count of the grid, computed once in onCreateView.
     */
    public int spanCount;

    public ComposeFragment() {
        // Required empty public constructor
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            getArguments().getString(ARG_PARAM1);
            getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        fragmentView = inflater.inflate(R.layout.fragment_compose, container, false);
        // The display density converts the 72 dp column width and the row height into pixels and
        // sp.
        density = requireContext().getResources().getDisplayMetrics().density;
        ChordDbHelper.getInstance(requireActivity().getApplicationContext());
        // chordDao is read from a static field of the helper class after getInstance has been
        // called with the application context.
        chordDao = ChordDbHelper.chordDao;
        // setChordList notifies the listener, so this relies on onAttach having attached the host
        // activity first.
        setChordList(new Song());

        recyclerView = (RecyclerView) fragmentView.findViewById(R.id.rv_list);
        // improve performance if you know that changes in content
        // do not change the layout size of the RecyclerView
        recyclerView.setHasFixedSize(true);
        // Orientation 0 is horizontal and 1 is vertical, so the grid cells get dividers in both
        // directions.
        recyclerView.addItemDecoration(new DividerItemDecoration(getContext(), 0));
        recyclerView.addItemDecoration(new DividerItemDecoration(getContext(), 1));

        Point size = new Point();
        requireActivity().getWindowManager().getDefaultDisplay().getSize(size);
        // One column per 72 dp of screen width, capped at 5. For example, 480 px at density 1.5
        // gives 480 / 108 = 4.4, which truncates to 4, while 1080 px at density 3 gives exactly 5.
        spanCount = (int) (size.x / (72 * density));
        if (spanCount >= 5) spanCount = 5;
        // A cell is 0.66 of a column width high, and the text is a third of that in sp. For
        // example, 1080 / 5 = 216 px, times 0.66 gives 142 px; 142 / 3 / 3 gives text size 15.
        rowHeight = (int) (size.x / spanCount * 0.66f);
        textSize = (int) (rowHeight / 3.0f / density);
        getContext();
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), spanCount));

        // specify an adapter
        RecyclerView.Adapter adapter = new ChordAdapter();
        recyclerView.setAdapter(adapter);

        return fragmentView;
    }

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        try {
            // A host that does not implement ComposeListener fails here with a ClassCastException
            // naming the context.
            listener = (ComposeListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement OnComposeSelectedListener");
        }
    }

    /**
     * While the editor overlay exists, returns the copy being edited. Otherwise returns the bar at
     * lastBarIndex, or null when that index is outside 0..count-1, such as -1 or any index in an
     * empty song.
     */
    public final ChordData getSelectedChord() {
        ChordEditView editView = (ChordEditView) getView().findViewById(R.id.edit_cu_view);
        if (editView != null) {
            return editView.getEditCu();
        } else {
            int selectedPos = chordList.lastBarIndex;
            int size = chordList.getBarCount();
            if (selectedPos < 0 || size <= selectedPos) return null;
            return chordList.getBar(selectedPos);
        }
    }

    public final boolean isEditing() {
        // Editing is detected only by the presence of a view with id edit_cu_view in the
        // fragment's layout.
        if (getView().findViewById(R.id.edit_cu_view) != null)
            return true;
        return false;
    }

    /**
     * Removes the overlay and shows the list again. With save, the edited copy replaces the bar at
     * the index stored in it when the editor was opened. The listener gets id 2 whether or not
     * anything was saved.
     */
    public final void closeEditor(boolean save) {
        ChordData cd = null;
        if (save) {
            ChordEditView editView = (ChordEditView) getView().findViewById(R.id.edit_cu_view);
            if (editView != null)
                cd = editView.getEditCu();
        }

        ((FrameLayout) getView().findViewById(R.id.root_view))
                .removeView(getView().findViewById(R.id.edit_cu_view));
        getView().findViewById(R.id.rv_list)
                .setVisibility(View.VISIBLE);
        if (cd != null) {
            chordList.bars.set(cd.index, cd);
            // Resets the index on the copy that is now stored in the song.
            cd.index = -1;
            dirty = true;
            getChordAdapter().notifyDataSetChanged();
        }
        listener.onSelectionChanged(2, chordList.getBar(chordList.lastBarIndex), chordList.getBarCount());
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface ComposeListener {
        void onItemHighlighted(ChordData cd);

        /**
         * Ids used in this class: 0 when the current bar or the list changes, 1 when the editor
         * opens, and 2 when it closes.
         */
        void onSelectionChanged(int id, ChordData cd, int totalCount);

        void onItemAction(int position, ChordData cd);
    }

    /**
     * Sets cd.extraNotes from a pattern that fits the chord and returns the stroke type actually
     * used. The chord's upper notes are encoded into a bit mask. The given pattern is kept only if
     * each of its mask bits is set in that mask. Otherwise, a strokeType above 0 picks from
     * PatternData.listFor, and an index past the list falls back to 0. If that leaves no pattern,
     * the default for prevStrokeType and the mask is used and 0 is returned.
     */
    public static int applyChordType(ChordData cd, PatternData pi, int prevStrokeType, int strokeType) {
        int mask = ChordCodec.encode(cd.upperNotes);
        // A pattern fits when masking removes none of its bits. For example, pi.mask 0b0101 with
        // chord mask 0b0111 gives 0b0101 and is kept, while chord mask 0b0110 gives 0b0100 and is
        // replaced.
        if (pi == null || (pi.mask & mask) != pi.mask) {
            pi = null;
            if (strokeType > 0) {
                ArrayList list = PatternData.listFor(prevStrokeType, mask);
                if (strokeType >= list.size()) strokeType = 0;
                pi = (PatternData) list.get(strokeType);
            }
            if (pi == null) {
                pi = PatternData.defaultFor(prevStrokeType, mask);
                strokeType = 0;
            }
        }
        cd.extraNotes = pi.patterns;
        return strokeType;
    }

    /**
     * Appends copies of the given chords, so the caller's objects are never put into the song.
     * Returns the number added, or -1 when the 512-bar limit cut the list short. For example, with
     * 510 bars and 5 chords, two are added, the third sees 512 and stops, and the method returns
     * -1. An empty list returns 0 and notifies nothing.
     */
    public final int addChords(ArrayList selected) {
        int index = chordList.getBarCount();
        ChordData info;
        if (index > 0) {
            // The first bar is read before anything is added. For an empty song, info stays null
            // and all added chords keep their own settings.
            info = chordList.getBar(0);
        } else {
            info = null;
        }
        // The index is reused from here on to count added bars.
        index = 0;
        for (Object item : selected) {
            ChordData cd = (ChordData) item;
            if (chordList.getBarCount() >= 512) {
                break;
            }

            cd = cd.copy();
            // added bars take over the settings of the first bar
            if (info != null) {
                cd.selected = info.selected;
                cd.tuning.beats = info.tuning.beats;
                cd.tuning.beatUnit = info.tuning.beatUnit;
            }
            chordList.addBar(cd);
            index++;
        }
        if (index > 0) {
            scrollToPosition(chordList.lastBarIndex);
            getChordAdapter().notifyDataSetChanged();
            dirty = true;
            // Reports id 0 with the bar at lastBarIndex, or null when the song has no bars.
            listener.onSelectionChanged(0, chordList.bars != null && chordList.bars.size() > 0 ? chordList.bars.get(chordList.lastBarIndex) : null, chordList.getBarCount());
        }
        return selected.size() > index ? -1 : index;
    }

    /**
     * Scrolls only when the position lies outside the visible items, counting the whole of the
     * last visible row as visible.
     */
    public final void scrollToPosition(int position) {
        GridLayoutManager layoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
        int firstPosition = layoutManager.findFirstVisibleItemPosition();
        int lastPosition = layoutManager.findLastVisibleItemPosition();
        // last position of the last visible row
        lastPosition -= (lastPosition % spanCount);
        lastPosition += (spanCount - 1);
        if (firstPosition > position || position > lastPosition) {
            layoutManager.scrollToPosition(position);
        }

    }

    /**
     * Enabling starts an empty list and leaves the order values of earlier chosen bars untouched.
     * Disabling resets the order of each chosen bar to -1 and sets the list to null. The change
     * flag decides whether the adapter redraws; setChordList passes false, which matters in
     * onCreateView, where it runs before recyclerView is assigned.
     */
    public final void setSelectionMode(boolean enable, boolean change) {
        if (enable) {
            selectedItems = new ArrayList();
        } else {
            if (selectedItems != null
                    && selectedItems.size() > 0) {
                Iterator it = selectedItems.iterator();
                while (it.hasNext()) {
                    ((ChordData) it.next()).order = -1;
                }
            }
            selectedItems = null;
        }
        if (change) {
            getChordAdapter().notifyDataSetChanged();
        }
    }

    /**
     * -1 clears the highlight without scrolling. With a non-empty selection, the position indexes
     * selectedItems and the scroll target is that bar's order, its position in the song. The
     * adapter is always redrawn so the highlight moves.
     */
    public final void setSelectedIndex(int position) {
        int pos;
        selectedIndex = position;
        if (position >= 0) {
            if (selectedItems != null && selectedItems.size() > 0) {
                pos = ((ChordData) selectedItems.get(selectedIndex)).order;
            } else {
                pos = position;
            }
            GridLayoutManager layoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
            if (pos > layoutManager.findLastVisibleItemPosition()
                    || pos < layoutManager.findFirstVisibleItemPosition()) {
                layoutManager.scrollToPosition(pos);
            }
        }
        getChordAdapter().notifyDataSetChanged();
    }

    public final ChordAdapter getChordAdapter() {
        return (ChordAdapter) recyclerView.getAdapter();
    }

    /**
     * Redraws, then reports the current bar only when lastBarIndex lies within the bar count.
     */
    public final void refreshList() {
        int position = 0;
        getChordAdapter().notifyDataSetChanged();
        position = chordList.lastBarIndex;
        int size = chordList.getBarCount();
        if (position >= 0 && size > position) {
            listener.onSelectionChanged(0, chordList.getBar(position), size);
        }
    }

    /**
     * Replaces the song and resets the per-song state. The listener gets id 0 with null and 0 even
     * when the song has bars.
     */
    public final void setChordList(Song chordList) {
        this.chordList = chordList;
        // 체크모드 해제
        setSelectionMode(false, false);
        // dirty flag reset
        dirty = false;

        currentWidth = 120;
        this.currentParams = new TimeSignature();
        if (chordList.getBarCount() > 0) {
            ChordData c = chordList.getBar(0);
            currentWidth = c.selected;
            // currentParams refers to the same tuning object as the first bar, not a copy.
            this.currentParams = c.tuning;
        }
        listener.onSelectionChanged(0, null, 0);
    }

    /**
     * Forwards clicks to the listener that onBindViewHolder sets, passing the adapter position and
     * whether the click was long. The text size comes from the fragment's textSize when the holder
     * is created.
     */
    public final class ChordViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        public ValueListener listener;
        public TextView deltaText;
        public TextView chordNameText;
        public RelativeLayout container;

        public ChordViewHolder(View v) {
            super(v);
            v.setOnClickListener(this);
            v.setOnLongClickListener(this);
            v.setBackgroundResource(R.drawable.selector_basic);
            deltaText = (TextView) v.findViewById(R.id.tv_delta_value);
            deltaText.setTypeface(Settings.typeface);
            deltaText.setTextSize(textSize);
            chordNameText = (TextView) v.findViewById(R.id.tv_chord_name);
            chordNameText.setTextSize(textSize);
            container = (RelativeLayout) v.findViewById(R.id.layout_container);
        }

        @Override
        public final void onClick(View v) {
            if (listener != null)
                listener.onValueChanged(getAdapterPosition(), 0, false);
        }

        @Override
        public final boolean onLongClick(View v) {
            if (listener != null)
                listener.onValueChanged(getAdapterPosition(), 0, true);
            // Returning true consumes the long click, so no ordinary click follows it.
            return true;
        }
    }

    public final class ChordAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements ValueListener {

        ChordAdapter() {
        }

        /**
         * oldValue is the tapped position, and value is not read. In selection mode, a tap toggles
         * that bar by comparing its order with its position. With selection off, a tap moves the
         * current bar and notifies only on a real change. A long tap opens the editor when
         * selection is off, and otherwise selects or clears every bar.
         */
        @Override
        public final void onValueChanged(int oldValue, int value, boolean longClicked) {
            if (selectedIndex > -1) return;
            int size = chordList.getBarCount();
            if (oldValue < 0 || size <= oldValue) {
                return;
            }
            if (longClicked) {
                if (selectedItems == null) {
                    // open the editor over the list for a copy of the bar
                    final ChordData chord = chordList.getBar(oldValue).copy();
                    chord.index = oldValue;
                    FrameLayout layout = (FrameLayout) ComposeFragment.this.getView().findViewById(R.id.root_view);
                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                    ChordEditView editView = new ChordEditView(ComposeFragment.this.getContext());
                    editView.setId(R.id.edit_cu_view);
                    editView.setInitEditCu(chord);
                    layout.addView(editView, params);

                    ComposeFragment.this.getView().findViewById(R.id.rv_list)
                            .setVisibility(View.INVISIBLE);
                    listener.onSelectionChanged(1, chord, size);
                    return;
                }
                // A size that differs from the bar count means not every bar is chosen. For
                // example, with 3 of 8 chosen, all 8 become chosen with orders 0 to 7; a second
                // long tap then clears them all.
                if (selectedItems.size() != size) {
                    selectedItems.clear();
                    selectedItems.addAll(chordList.bars);
                    int i = 0;
                    Iterator it = selectedItems.iterator();
                    while (it.hasNext()) {
                        ((ChordData) it.next()).order = i++;
                    }
                } else {
                    Iterator it = selectedItems.iterator();
                    while (it.hasNext()) {
                        ((ChordData) it.next()).order = -1;
                    }
                    selectedItems.clear();
                }
            } else {
                if (selectedItems == null) {
                    if (oldValue != chordList.lastBarIndex) {
                        chordList.lastBarIndex = oldValue;
                        notifyDataSetChanged();
                        listener.onSelectionChanged(0, chordList.getBar(oldValue), size);
                    }
                    return;
                }
                ChordData cu = chordList.getBar(oldValue);
                if (cu.order == oldValue) {
                    selectedItems.remove(cu);
                    cu.order = -1;
                } else {
                    cu.order = oldValue;
                    selectedItems.add(cu);
                }
            }
            notifyDataSetChanged();
        }

        @Override
        public final int getItemCount() {
            // Returns 0 while no song is set.
            return chordList == null ? 0 : chordList.getBarCount();
        }

        /**
         * Recycled views keep old colours, so each branch sets the background and text colours
         * again, starting with black text. The order is: selection-mode colours, or the
         * current-bar colour, or a colour based on the chord name; the cyan highlight is applied
         * last and overrides them.
         */
        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ChordViewHolder viewHolder = (ChordViewHolder) holder;
            viewHolder.listener = this;
            ChordData cd = chordList.getBar(position);
            viewHolder.chordNameText.setText(ChordGroup.formatName(cd.chord, -1, cd.capo));
            // look up the label that belongs to the bar's mode
            int[] modeValues = ChordCodec.modeValues;
            // The label stays at this fallback when cd.mode matches none of the first ten
            // modeValues entries.
            String label = "\u0100";
            for (int i = 0; i < 10; i++) {
                if (modeValues[i] == cd.mode) {
                    label = ChordCodec.modeLabels[i];
                    break;
                }
            }
            viewHolder.deltaText.setText(label);
            viewHolder.chordNameText.setTextColor(Color.BLACK);
            viewHolder.deltaText.setTextColor(Color.BLACK);
            if (selectedItems != null) {
                if (chordList.getBar(position).order != position) {
                    if (selectedIndex < 0) {
                        viewHolder.itemView.setBackgroundResource(
                                MusicTheory.backgroundFor((char)viewHolder.chordNameText.getText().charAt(0)));
                    } else {
                        // While an item is highlighted, every bar that is not chosen gets the
                        // plain selector instead of its chord colour.
                        viewHolder.itemView.setBackgroundResource(R.drawable.selector_compose);
                    }
                } else {
                    viewHolder.itemView.setBackgroundResource(R.drawable.selector_compose1);
                    viewHolder.chordNameText.setTextColor(Color.WHITE);
                    viewHolder.deltaText.setTextColor(Color.WHITE);
                }
            } else if (chordList.lastBarIndex == position
                    && selectedIndex < 0) {
                if (tintEnabled) {
                    viewHolder.itemView.setBackgroundColor(0xffd81b60);
                } else {
                    viewHolder.itemView.setBackgroundResource(R.drawable.selector_compose2);
                }
                viewHolder.chordNameText.setTextColor(Color.WHITE);
                viewHolder.deltaText.setTextColor(Color.WHITE);
            } else {
                if (selectedIndex < 0) {
                        viewHolder.itemView.setBackgroundResource(
                                MusicTheory.backgroundFor((char)viewHolder.chordNameText.getText().charAt(0)));
                } else {
                    viewHolder.itemView.setBackgroundResource(R.drawable.selector_compose);
                }
            }
            // onItemHighlighted fires while binding, so the host hears about the highlighted bar
            // only when its row is bound.
            if (selectedIndex >= 0) {
                if (selectedItems != null && selectedItems.size() > 0) {
                    if (((ChordData) selectedItems.get(selectedIndex)).order == position) {
                        listener.onItemHighlighted(cd);
                        viewHolder.itemView.setBackgroundColor(Color.CYAN);
                        viewHolder.chordNameText.setTextColor(Color.BLACK);
                        viewHolder.deltaText.setTextColor(Color.BLACK);
                        selectedView = viewHolder.itemView;
                    }
                } else if (selectedIndex == position) {
                    listener.onItemHighlighted(cd);
                    viewHolder.itemView.setBackgroundColor(Color.CYAN);
                    selectedView = viewHolder.itemView;
                }
            }
            // Raises the container to rowHeight only when it is shorter. getHeight is 0 before the
            // first layout, so new views always get the height.
            if (rowHeight > 0) {
                int h = viewHolder.container.getHeight();
                if (rowHeight > h) {
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.MATCH_PARENT,
                            rowHeight);
                    viewHolder.container.setLayoutParams(params);
                }
            }
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // create a new view
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            // attachToRoot is false because RecyclerView adds the item view itself.
            View v = inflater.inflate(R.layout.row_compose, parent, false);
            ChordViewHolder vh = new ChordViewHolder(v);
            return vh;
        }
    }

    /**
     * Sorts by order, highest first, so bars that are not chosen (order -1) end up last. For
     * example, orders 2, 5 and -1 sort to 5, 2, -1.
     */
    public static final class ChordComparator implements Comparator {
        @Override
        public final int compare(Object obj1, Object obj2) {
            ChordData cd1 = (ChordData) obj1;
            ChordData cd2 = (ChordData) obj2;
            int order1 = cd1.order;
            int order2 = cd2.order;
            if (order1 > order2) {
                return -1;
            } else if (order1 < order2) {
                return 1;
            }
            return 0;
        }
    }

}
