/*
 * Tracks the one open SlideView row, which SlideView.open registers through setOpenView. A finger
 * going down outside that row animates it closed before the touch reaches the list. Any change of
 * the adapter's data snaps the row shut at once, since the row may now show another item.
 */
package com.alvara.library.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * ListView of SlideView rows. At most one row is open: a touch on another row, or a data change,
 * closes it.
 */
public class SlideListView extends ListView {
    private SlideView openView;

    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            // reset rather than close, so the recycled row is shut without an animation.
            if (openView != null) {
                openView.reset();
                openView = null;
            }
        }
    };

    public SlideListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    void setOpenView(SlideView view) {
        openView = view;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN && openView != null) {
            int y = (int) ev.getY();
            // Only ACTION_DOWN is tested, so each gesture closes the row at most once. A row that
            // is no longer a direct child also counts as outside.
            if (openView.getParent() != this || y < openView.getTop() || y >= openView.getBottom()) {
                openView.close();
                openView = null;
            }
        }
        return super.dispatchTouchEvent(ev);
    }
}
