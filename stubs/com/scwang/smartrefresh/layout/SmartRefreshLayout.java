// Replacement for SmartRefreshLayout 1.0.x: a layout around its content; a pull down at the top refreshes, a pull up at the end loads more.
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

public class SmartRefreshLayout extends FrameLayout implements RefreshLayout {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final float threshold = 48 * getResources().getDisplayMetrics().density;
    private OnRefreshListener refreshListener;
    private OnLoadmoreListener loadmoreListener;
    private boolean refreshing;
    private boolean loading;
    private float downY;

    public SmartRefreshLayout(Context context) {
        super(context);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SmartRefreshLayout setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
        return this;
    }

    public SmartRefreshLayout setOnLoadmoreListener(OnLoadmoreListener listener) {
        loadmoreListener = listener;
        return this;
    }

    @Override
    public boolean autoRefresh() {
        if (refreshing || loading) return false;
        handler.post(this::startRefresh);
        return true;
    }

    private void startRefresh() {
        if (refreshing || loading) return;
        refreshing = true;
        if (refreshListener != null) refreshListener.onRefresh(this);
        else finishRefresh(3000);
    }

    private void startLoadmore() {
        if (refreshing || loading || loadmoreListener == null) return;
        loading = true;
        loadmoreListener.onLoadmore(this);
    }

    @Override
    public SmartRefreshLayout finishRefresh() {
        return finishRefresh(0);
    }

    @Override
    public SmartRefreshLayout finishRefresh(int delayed) {
        handler.postDelayed(() -> refreshing = false, delayed);
        return this;
    }

    @Override
    public SmartRefreshLayout finishLoadmore() {
        return finishLoadmore(0);
    }

    @Override
    public SmartRefreshLayout finishLoadmore(int delayed) {
        handler.postDelayed(() -> loading = false, delayed);
        return this;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        if (e.getActionMasked() == MotionEvent.ACTION_DOWN) downY = e.getY();
        return e.getActionMasked() == MotionEvent.ACTION_MOVE && pull(e.getY() - downY) != 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (e.getActionMasked() == MotionEvent.ACTION_DOWN) downY = e.getY();
        if (e.getActionMasked() == MotionEvent.ACTION_UP) {
            int pull = pull(e.getY() - downY);
            if (pull > 0) startRefresh();
            else if (pull < 0) startLoadmore();
        }
        return true;
    }

    /**
     * Unlike the library, which drags the content and shows a header or footer, this stub only
     * measures the distance from touch-down: more than 48dp down with the first child unable to
     * scroll up gives 1, more than 48dp up with it unable to scroll down gives -1.
     */
    private int pull(float dy) {
        View content = getChildAt(0);
        if (dy > threshold && (content == null || !content.canScrollVertically(-1))) return 1;
        if (dy < -threshold && (content == null || !content.canScrollVertically(1))) return -1;
        return 0;
    }
}
