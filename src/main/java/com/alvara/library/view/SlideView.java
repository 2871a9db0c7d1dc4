/*
 * A horizontal LinearLayout with the content at index 0 and the menu after it; the row slides by
 * scrolling itself between 0 and the menu's width. onInterceptTouchEvent and onTouchEvent share
 * downX, downY, lastX and sliding. Once a move goes sideways past the touch slop, the row takes
 * the gesture and stops the parent from intercepting. On release it snaps open or closed through a
 * Scroller that computeScroll steps frame by frame. open also registers the row with a
 * SlideListView parent.
 */
package com.alvara.library.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.LinearLayout;
import android.widget.Scroller;

/**
 * A list row that slides left to reveal a menu to the right of its content. The content and the
 * menu are laid side by side; the row scrolls by up to the menu's width.
 */
public class SlideView extends LinearLayout {
    private final Scroller scroller;
    private final int touchSlop;
    private View contentView, mergeView;
    /**
     * downX and downY mark where the gesture began, for the slop test; lastX is the previous x,
     * for each drag step.
     */
    private float downX, downY, lastX;
    private boolean sliding;

    public SlideView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        scroller = new Scroller(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setContentView(View view) {
        contentView = view;
        // Index 0 keeps the content left of a menu even if the menu was added first.
        addView(view, 0);
    }

    /**
     * The menu shown when the row is slid open.
     */
    public void setMergeView(View view) {
        mergeView = view;
        addView(view);
    }

    public View getContentView() {
        return contentView;
    }

    public View getMergeView() {
        return mergeView;
    }

    public void open() {
        smoothScrollTo(menuWidth());
        ViewParent parent = getParent();
        if (parent instanceof SlideListView) {
            ((SlideListView) parent).setOpenView(this);
        }
    }

    public void close() {
        smoothScrollTo(0);
    }

    /**
     * Closes at once, without the animation.
     */
    void reset() {
        scroller.abortAnimation();
        scrollTo(0, 0);
    }

    private int menuWidth() {
        // The width is 0 until the menu has been laid out, so opening before layout does not move
        // the row.
        return mergeView == null ? 0 : mergeView.getWidth();
    }

    private void smoothScrollTo(int x) {
        scroller.abortAnimation();
        // Starts from the current offset and runs 200 ms, so a half-open row only travels the
        // remaining distance.
        scroller.startScroll(getScrollX(), 0, x - getScrollX(), 0, 200);
        invalidate();
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), 0);
            // Keeps asking for frames until the Scroller reports it has finished.
            postInvalidate();
        }
    }

    /**
     * Takes the gesture from the children once the finger moves sideways past the touch slop.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = ev.getX();
                downY = ev.getY();
                sliding = false;
                break;
            case MotionEvent.ACTION_MOVE:
                startSlideIfNeeded(ev);
                break;
        }
        // Returning true takes the rest of the gesture from the children, which then receive
        // ACTION_CANCEL.
        return sliding;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = ev.getX();
                downY = ev.getY();
                sliding = false;
                // Claims the down so later moves reach this view even when no child handles the
                // touch.
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!startSlideIfNeeded(ev)) break;
                // Dragging left raises scrollX. For example, scrollX 40, lastX 300 and a new x of
                // 280 give 60, which is then clamped to 0..menuWidth.
                int x = (int) (getScrollX() + lastX - ev.getX());
                scrollTo(Math.max(0, Math.min(menuWidth(), x)), 0);
                lastX = ev.getX();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Snaps open past half the menu width, closed otherwise.
                if (getScrollX() > menuWidth() / 2) {
                    open();
                } else {
                    close();
                }
                sliding = false;
                break;
        }
        return true;
    }

    private boolean startSlideIfNeeded(MotionEvent ev) {
        if (!sliding) {
            float dx = Math.abs(ev.getX() - downX);
            // The move must be more sideways than vertical, so vertical list scrolling is left to
            // the list.
            if (dx > touchSlop && dx > Math.abs(ev.getY() - downY)) {
                sliding = true;
                // Resetting lastX here makes the first drag step start from this point, so the row
                // does not jump by the slop distance.
                lastX = ev.getX();
                // Stops the parent list from stealing the gesture for its own scrolling.
                getParent().requestDisallowInterceptTouchEvent(true);
            }
        }
        return sliding;
    }
}
