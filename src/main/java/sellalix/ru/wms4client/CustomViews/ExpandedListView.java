/*
 * Extends ListView, keeping the context and delegating drawing unchanged to ListView; it adds no
 * behaviour of its own.
 */
package sellalix.ru.wms4client.CustomViews;

import android.content.Context;
import android.graphics.Canvas;
import android.widget.ListView;

public class ExpandedListView extends ListView {
    private Context mContext;
    private int old_count = 0;

    public ExpandedListView(Context context) {
        super(context);
        mContext = context;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

}
