/*
 * Tracks which list positions are selected, mapping each position to the view that shows it and
 * toggling that view's selected state. tapView, selectView and deselectView change the shared map
 * and then tell the optional listener the new count. restore unselects every stored view and
 * empties the map without notifying the listener.
 */
package com.cysanor.framework.core.adapters;

import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CrMultiSelector {

    public static final String TAG = "MultiSelector";

    private HashMap<Integer, View> selectedPositionViews = new HashMap<>();
    private OnMultiSelectorListener multiSelectorListener;

    /**
     * Returns true when the position becomes selected and false when it is deselected.
     */
    public boolean tapView(int index, View v) {
        if (isPositionSelected(index)) {
            deselectView(index, v);
            return false;
        } else {
            selectView(index, v);
            return true;
        }
    }

    public void selectView(int index, View v) {
        // Selecting an index that is already selected replaces its stored view, and the listener
        // is still notified.
        selectedPositionViews.put(index, v);
        v.setSelected(true);
        notifySelectChangedListener();
    }

    public void deselectView(int index, View v) {
        // The entry is removed before notifying, so the listener sees the updated count.
        selectedPositionViews.remove(index);
        v.setSelected(false);
        notifySelectChangedListener();
    }

    public void restore() {
        // Deselect all views and clear the selection
        for (Map.Entry<Integer, View> entry : selectedPositionViews.entrySet()) {
            entry.getValue().setSelected(false);
        }
        // Clearing after the loop keeps the map unchanged during iteration; no listener call
        // happens here.
        selectedPositionViews.clear();
    }

    private void notifySelectChangedListener() {
        if (multiSelectorListener == null) return;

        int amountSelected = selectedPositionViews.size();
        // A count of zero goes to onNothingSelected instead of onSelectedSizeChanged(0).
        if (amountSelected == 0) {
            multiSelectorListener.onNothingSelected();
        } else {
            multiSelectorListener.onSelectedSizeChanged(amountSelected);
        }
    }

    /**
     * This method gets the positions of selected object, applies to models.
     *
     * @return List of ints with positions of selected objects in current listModel
     * */
    public List<Integer> getSelectedPositions() {
        // The order follows HashMap iteration, not the order of selection, so callers should not
        // rely on it.
        List<Integer> positions = new ArrayList<>();
        for (Map.Entry entry : selectedPositionViews.entrySet()) {
            positions.add((Integer) entry.getKey());
        }
        return positions;
    }

    public List<View> getSelectedViews() {
        List<View> views = new ArrayList<>();
        for (Map.Entry entry : selectedPositionViews.entrySet()) {
            views.add((View) entry.getValue());
        }
        return views;
    }

    public boolean isPositionSelected(int position) {
        return selectedPositionViews.containsKey(position);
    }

    public void setOnSelectionListener(OnMultiSelectorListener multiSelectorListener) {
        this.multiSelectorListener = multiSelectorListener;
    }

    public interface OnMultiSelectorListener {

        void onSelectedSizeChanged(int amountSelected);
        void onNothingSelected();
    }

}
