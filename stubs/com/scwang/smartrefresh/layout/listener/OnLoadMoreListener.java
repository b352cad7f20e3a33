/**
 * Stand-in for OnLoadMoreListener of SmartRefreshLayout (com.scwang.smartrefresh.layout), which
 * no registry serves: called when the user pulls up past the end of the list; the listener
 * answers with {@link RefreshLayout#finishLoadMore(boolean)}.
 */
package com.scwang.smartrefresh.layout.listener;

import android.support.annotation.NonNull;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

public interface OnLoadMoreListener {
    void onLoadMore(@NonNull RefreshLayout refreshLayout);
}
