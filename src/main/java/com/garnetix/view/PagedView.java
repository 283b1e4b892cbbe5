/*
 * A horizontal pager that builds every adapter view up front and lays them side by side, each one
 * view wide. Paging works by scrolling the whole view. During a drag the scroll is clamped to the
 * pages, and on release a fling or the nearest page picks the target. snapToPage animates there
 * through mScroller, and computeScroll advances the animation frame by frame. The listener hears
 * when a drag starts and stops, and when the current page changes.
 */
package com.garnetix.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

import com.garnetix.adapter.PagedAdapter;

/**
 * 横向分页控件：适配器的每一项占满一页，左右滑动翻页
 */
public class PagedView extends ViewGroup {

    public interface OnPagedViewChangeListener {
        void onStartTracking(PagedView pagedView);

        void onPageChanged(PagedView pagedView, int previousPage, int newPage);

        void onStopTracking(PagedView pagedView);
    }

    private PagedAdapter mAdapter;
    private OnPagedViewChangeListener mListener;
    private final Scroller mScroller;
    /**
     * Horizontal distance a finger must travel before a drag starts.
     */
    private final int mTouchSlop;
    /**
     * Speed in pixels per second a release must exceed to count as a fling.
     */
    private final int mMinFling;
    private VelocityTracker mVelocityTracker;
    private int mCurrentPage;
    /**
     * mDownX is where the gesture began, used for the slop test. mLastX is the previous position,
     * used to scroll by deltas.
     */
    private float mDownX;
    private float mLastX;
    /**
     * True once the slop is passed, until the finger lifts or the gesture is cancelled.
     */
    private boolean mDragging;

    public PagedView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScroller = new Scroller(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        mTouchSlop = configuration.getScaledTouchSlop();
        mMinFling = configuration.getScaledMinimumFlingVelocity();
    }

    /**
     * The adapter must not be null. Views are created once with no view to reuse, and the pager
     * returns to page 0.
     */
    public void setAdapter(PagedAdapter adapter) {
        mAdapter = adapter;
        removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
            addView(adapter.getView(i, null, this));
        }
        mCurrentPage = 0;
        scrollTo(0, 0);
    }

    public void setOnPageChangeListener(OnPagedViewChangeListener listener) {
        mListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        for (int i = 0; i < getChildCount(); i++) {
            // Every page is forced to exactly the pager's own size.
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        for (int i = 0; i < getChildCount(); i++) {
            // Page i sits at i × width, so with width 1080, page 2 spans 2160 to 3240.
            getChildAt(i).layout(i * width, 0, (i + 1) * width, b - t);
        }
        // After a size change the scroll is recomputed so the same page stays in view.
        if (changed) {
            scrollTo(mCurrentPage * width, 0);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = mLastX = ev.getX();
                mDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Until the slop is passed, children keep getting events, so taps inside pages
                // still work.
                if (!mDragging && Math.abs(ev.getX() - mDownX) > mTouchSlop) {
                    startTracking(ev.getX());
                }
                break;
        }
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // The tracker is created on demand and released at the end of each gesture.
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(ev);
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = mLastX = ev.getX();
                break;
            case MotionEvent.ACTION_MOVE:
                if (!mDragging && Math.abs(ev.getX() - mDownX) > mTouchSlop) {
                    startTracking(ev.getX());
                }
                if (mDragging) {
                    // With 3 pages of width 1000 the scroll stays between 0 and 2000, and a single
                    // page cannot scroll at all.
                    int maxScroll = Math.max(0, (getChildCount() - 1) * getWidth());
                    // Content moves with the finger: dragging left by 50 px raises scrollX by 50.
                    int x = (int) (getScrollX() + mLastX - ev.getX());
                    scrollTo(Math.max(0, Math.min(maxScroll, x)), 0);
                    mLastX = ev.getX();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mDragging) {
                    mVelocityTracker.computeCurrentVelocity(1000);
                    float velocity = mVelocityTracker.getXVelocity();
                    // By default the target is the nearest page: scrollX 1400 at width 1000 gives
                    // page 1. A fast fling instead moves one page from the current page, even if
                    // the drag already passed the halfway point.
                    int page = Math.round(getScrollX() / (float) getWidth());
                    if (velocity < -mMinFling) {
                        page = mCurrentPage + 1;
                    } else if (velocity > mMinFling) {
                        page = mCurrentPage - 1;
                    }
                    // Dragging is cleared before snapping, so the next gesture starts fresh.
                    mDragging = false;
                    snapToPage(page);
                    if (mListener != null) {
                        mListener.onStopTracking(this);
                    }
                }
                mVelocityTracker.recycle();
                mVelocityTracker = null;
                break;
        }
        // Returning true keeps the pager receiving the rest of the gesture, even when it began
        // over empty space.
        return true;
    }

    private void startTracking(float x) {
        mDragging = true;
        mLastX = x;
        // Stopping any running snap lets the drag continue from where the pages are now.
        mScroller.abortAnimation();
        // Stops ancestors from intercepting, so a scrolling parent cannot take the gesture once
        // paging has begun.
        getParent().requestDisallowInterceptTouchEvent(true);
        if (mListener != null) {
            mListener.onStartTracking(this);
        }
    }

    private void snapToPage(int page) {
        // Clamped so a fling past the first or last page stays in range.
        page = Math.max(0, Math.min(getChildCount() - 1, page));
        mScroller.startScroll(getScrollX(), 0, page * getWidth() - getScrollX(), 0);
        invalidate();
        // onPageChanged fires when the animation starts, not when it ends, and only if the target
        // differs from the current page.
        if (page != mCurrentPage) {
            int previousPage = mCurrentPage;
            mCurrentPage = page;
            if (mListener != null) {
                mListener.onPageChanged(this, previousPage, page);
            }
        }
    }

    @Override
    public void computeScroll() {
        // Each frame applies the scroller's next offset and asks for another frame until the
        // animation ends.
        if (mScroller.computeScrollOffset()) {
            scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
            postInvalidateOnAnimation();
        }
    }
}
