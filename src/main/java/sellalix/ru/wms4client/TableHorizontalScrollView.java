/*
 * Horizontal scroll container for a table whose single LinearLayout child holds a ListView as its
 * second child. While intercepting touches, it uses the vertical drag direction and the list's
 * scroll position to decide whether ancestors may take the gesture. As a result, the list keeps
 * vertical scrolling until it reaches an end.
 */
package sellalix.ru.wms4client;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;

public class TableHorizontalScrollView extends HorizontalScrollView {

  public TableHorizontalScrollView(Context context) {
    super(context);
  }

  public TableHorizontalScrollView(final Context context, final AttributeSet attrs, final int defStyle, final int defStyleRes) {
    super(context, attrs, defStyle, defStyleRes);
  }

  public TableHorizontalScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  public TableHorizontalScrollView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  @Override
  public boolean onInterceptTouchEvent(final MotionEvent ev) {
    LinearLayout linearLayout = null;
    ListView listView = null;

    // The layout must match exactly: one LinearLayout child with two children, the second a
    // ListView. Any other layout, or a list with no visible rows, skips the request to the parent.
    if (getChildCount() == 1 && getChildAt(0) instanceof LinearLayout) {
      linearLayout = (LinearLayout) getChildAt(0);
      if (linearLayout.getChildCount() == 2 && linearLayout.getChildAt(1) instanceof ListView) {
        listView = (ListView) linearLayout.getChildAt(1);
      } else {
        listView = null;
      }
    } else {
      linearLayout = null;
      listView = null;
    }

    if (listView != null && listView.getChildCount() > 0) {
      getParent().requestDisallowInterceptTouchEvent(
          shouldRequestDisallowIntercept(listView, ev));
    }

    // Horizontal interception is still decided by HorizontalScrollView itself.
    return super.onInterceptTouchEvent(ev);
  }


  /**
   * Returns false only at an edge being dragged past: the finger moving down while the first row's
   * top is visible, or moving up while the last adapter row's bottom is inside the list. In every
   * other case the parent is blocked.
   */
  private boolean shouldRequestDisallowIntercept(final ListView listview,
                                                 final MotionEvent ev) {
    final float y = getYOffset(ev);

    // Touch is on scrolling up and first child top is visible
    if (y < 0 && listview.getFirstVisiblePosition() == 0
        && listview.getChildAt(0).getTop() >= 0) {
      return false;
    }

    // Touch is on scrolling down and last child bottom is visible
    return !(y > 0
        && listview.getLastVisiblePosition() == listview.getAdapter().getCount() - 1
        && listview.getChildAt(listview.getChildCount() - 1).getBottom() <= listview.getHeight());
  }

  /**
   * Takes the last y coordinate from the motion event history and subtracts
   * the current y coordinate to find the y axis offset for the motion event.
   *
   * @param ev
   * @return yOffset
   */
  private float getYOffset(final MotionEvent ev) {
    float offset = 0.0f;
    final int historyLength = ev.getHistorySize();
    final int pointerCount = ev.getPointerCount();
    if (historyLength > 0 && pointerCount > 0) {
      // Uses the last pointer and the newest history sample; e.g. historical 300 and current 320
      // give -20, a downward finger move. With no history the offset stays 0, and the caller then
      // blocks the parent.
      final float currentY = ev.getY(pointerCount - 1);
      final float historicalY = ev.getHistoricalY(pointerCount - 1,
          historyLength - 1);
      offset = historicalY - currentY;
    }
    return offset;
  }

}
