/**
 * Stand-in for RefreshLayout of SmartRefreshLayout (com.scwang.smartrefresh.layout), which no
 * registry serves: the layout as its listeners see it.
 */
package com.scwang.smartrefresh.layout.api;

public interface RefreshLayout {
    /**
     * Ends the running load-more.
     *
     * @param success whether new data was loaded
     */
    RefreshLayout finishLoadMore(boolean success);
}
