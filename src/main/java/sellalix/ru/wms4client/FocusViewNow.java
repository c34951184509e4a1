/*
 * Keeps an ordered list of views for custom focus navigation and steps through it from whichever
 * listed view the Activity currently has focused, wrapping at both ends. Views are registered one
 * at a time in navigation order. setTablePosition records the index that the next registered view
 * will take, so isTableView can recognise that view later. clearFocusableViews resets the list,
 * the table mark and the disable flag together.
 */
package sellalix.ru.wms4client;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import java.util.ArrayList;

public class FocusViewNow {

    private Context mContext;
    private ArrayList<View> focusableViews = new ArrayList<>();
    private Boolean disableCustomFocus = false;
    /**
     * A value of -1 means no table view is marked.
     */
    private int tablePosition = -1;

    public FocusViewNow(Context context) {
        this.mContext = context;
    }

    public void setFocusableViews(View focusableView) {
        focusableViews.add(focusableView);
    }

    public View getNextToFocus() {

        // mContext must be an Activity because it is cast here. When focus is null or on a view
        // outside the list, the method returns null.
        View focusedView = ((Activity) mContext).getCurrentFocus();
        if (focusableViews.contains(focusedView)) {
            int index = focusableViews.indexOf(focusedView);
            // With three views, for example, index 2 wraps around to index 0.
            if (index < focusableViews.size() - 1) {
                return focusableViews.get(++index);
            } else {
                index = 0;
                return focusableViews.get(index);
            }
        }
        return null;
    }

    public View getPreviousToFocus() {

        View focusedView = ((Activity) mContext).getCurrentFocus();
        if (focusableViews.contains(focusedView)) {
            int index = focusableViews.indexOf(focusedView);
            // Index 0 wraps around to the last view.
            return focusableViews.get((index > 0) ? --index : focusableViews.size() - 1);
        }
        return null;
    }

    public void clearFocusableViews() {
        this.focusableViews.clear();
        tablePosition = -1;
        disableCustomFocus = false;
    }

    public void setDisableCustomFocus(Boolean disableCustomFocus) {
        this.disableCustomFocus = disableCustomFocus;
    }

    public Boolean getDisableCustomFocus() {
        return disableCustomFocus;
    }

    public int getFocusableViewsSize() {
        return focusableViews.size();
    }

    public int getTablePosition() {
        return tablePosition;
    }

    public void setTablePosition() {
        // Call this just before adding the table view. With 4 views registered, the position
        // becomes 4, which is the index the next added view receives.
        this.tablePosition = focusableViews.size();
    }

    public boolean isTableView(View view) {
        // indexOf returns the first occurrence, so a view added twice matches only by its first
        // position.
        return focusableViews.contains(view) && focusableViews.indexOf(view) == tablePosition;
    }
}
