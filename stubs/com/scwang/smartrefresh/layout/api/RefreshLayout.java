// Replacement for SmartRefreshLayout 1.0.x's RefreshLayout interface.
package com.scwang.smartrefresh.layout.api;

/**
 * Declares only a few library methods.
 */
public interface RefreshLayout {
    RefreshLayout finishRefresh();

    RefreshLayout finishRefresh(int delayed);

    RefreshLayout finishLoadmore();

    RefreshLayout finishLoadmore(int delayed);

    boolean autoRefresh();
}
