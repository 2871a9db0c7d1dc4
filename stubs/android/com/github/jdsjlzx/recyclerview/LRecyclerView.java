// Stand-in for the LRecyclerView library (a RecyclerView with pull-to-refresh and load-more),
// written for this project from its callers.
package com.github.jdsjlzx.recyclerview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.github.jdsjlzx.interfaces.OnLoadMoreListener;
import com.github.jdsjlzx.interfaces.OnRefreshListener;

/**
 * Dragging down by 64dp at the top and releasing calls the refresh listener; scrolling to the last
 * row calls the load-more listener while load-more is on and not at "no more". Both states end
 * with refreshComplete.
 */
public class LRecyclerView extends RecyclerView {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private OnRefreshListener onRefreshListener;
    private OnLoadMoreListener onLoadMoreListener;
    private LRecyclerViewAdapter wrapper;
    private boolean loadMoreEnabled = true;
    private boolean noMore;
    private boolean refreshing;
    private boolean loading;
    /** Inner row count when the running load-more began. */
    private int loadStart;
    private float downY;
    private boolean pulled;

    public LRecyclerView(Context context) {
        this(context, null);
    }

    public LRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        density = getResources().getDisplayMetrics().density;
        paint.setTextSize(14 * density);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    public void setAdapter(Adapter adapter) {
        super.setAdapter(adapter);
        wrapper = adapter instanceof LRecyclerViewAdapter ? (LRecyclerViewAdapter) adapter : null;
        updateFooter();
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        onRefreshListener = listener;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        onLoadMoreListener = listener;
    }

    /** This stand-in has one look for the refresh state, so the style is not used. */
    public void setRefreshProgressStyle(int style) {
    }

    public void setLoadMoreEnabled(boolean enabled) {
        loadMoreEnabled = enabled;
        updateFooter();
    }

    public void setNoMore(boolean noMore) {
        this.noMore = noMore;
        loading = false;
        updateFooter();
    }

    /**
     * Ends a refresh or load-more. Fewer than pageSize new rows since it began (since an empty
     * list for a refresh) means there is no more.
     */
    public void refreshComplete(int pageSize) {
        int count = wrapper != null ? wrapper.innerCount() : getAdapter() == null ? 0 : getAdapter().getItemCount();
        if (count - (loading ? loadStart : 0) < pageSize) {
            noMore = true;
        }
        refreshing = false;
        loading = false;
        updateFooter();
        invalidate();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                pulled = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (canScrollVertically(-1)) {
                    // The drag is measured from where the list reached its top.
                    downY = ev.getY();
                }
                boolean was = pulled;
                pulled = onRefreshListener != null && !refreshing && ev.getY() - downY > 64 * density;
                if (pulled != was) {
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_UP:
                if (pulled) {
                    pulled = false;
                    refreshing = true;
                    noMore = false;
                    loading = false;
                    updateFooter();
                    invalidate();
                    onRefreshListener.onRefresh();
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                pulled = false;
                invalidate();
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
        // Posted, so the listener does not run inside a layout pass.
        post(this::checkLoadMore);
    }

    private void checkLoadMore() {
        if (onLoadMoreListener == null || wrapper == null || !loadMoreEnabled || noMore || loading || refreshing
                || wrapper.innerCount() == 0 || lastVisiblePosition() < wrapper.getItemCount() - 1) {
            return;
        }
        loading = true;
        loadStart = wrapper.innerCount();
        updateFooter();
        onLoadMoreListener.onLoadMore();
    }

    private int lastVisiblePosition() {
        if (getLayoutManager() instanceof LinearLayoutManager) {
            return ((LinearLayoutManager) getLayoutManager()).findLastVisibleItemPosition();
        }
        return getChildCount() == 0 ? NO_POSITION : getChildAdapterPosition(getChildAt(getChildCount() - 1));
    }

    private void updateFooter() {
        if (wrapper != null) {
            wrapper.setFooter(loadMoreEnabled, noMore ? "没有更多了" : loading ? "正在加载..." : "上拉加载更多");
        }
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        if (pulled || refreshing) {
            float band = paint.getTextSize() * 2.5f;
            paint.setColor(0xEEFFFFFF);
            canvas.drawRect(0, 0, getWidth(), band, paint);
            paint.setColor(Color.GRAY);
            canvas.drawText(refreshing ? "正在刷新..." : "释放立即刷新", getWidth() / 2f, band * 0.62f, paint);
        }
    }
}
