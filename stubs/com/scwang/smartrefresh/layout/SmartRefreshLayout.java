/**
 * Stand-in for SmartRefreshLayout (com.scwang.smartrefresh.layout), which no registry serves:
 * a FrameLayout hosting one scrolling view (its first child). Pulling up past the end of that
 * view drags it up; released far enough, it stays up while the OnLoadMoreListener loads and
 * springs back on finishLoadMore. Pulling down at the top, when refresh is enabled, only drags
 * elastically (no refresh listener exists here).
 */
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;

/**
 * No header or footer view is drawn and only the content view moves, unlike the library's
 * SmartRefreshLayout, which shows a footer while loading.
 */
public class SmartRefreshLayout extends FrameLayout implements RefreshLayout {
    /** 拖动距离与手指移动距离之比 */
    private static final float DRAG_RATE = 0.5f;

    private final int mTouchSlop;
    /** 触发加载所需的上拉距离 (60dp) */
    private final int mTriggerDistance;

    private boolean mEnableRefresh = true;
    private boolean mEnableLoadMore = true;
    private boolean mEnableScrollContentWhenLoaded = true;
    private boolean mEnableLoadMoreWhenContentNotFull = true;
    private boolean mNoMoreData;
    private boolean mLoading;
    private OnLoadMoreListener mLoadMoreListener;
    private float mDownY;

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mTriggerDistance = (int) (60 * context.getResources().getDisplayMetrics().density);
    }

    public SmartRefreshLayout setEnableRefresh(boolean enabled) {
        mEnableRefresh = enabled;
        return this;
    }

    public SmartRefreshLayout setEnableLoadMore(boolean enabled) {
        mEnableLoadMore = enabled;
        return this;
    }

    /** Whether the content scrolls on by the pull distance after a successful load. */
    public SmartRefreshLayout setEnableScrollContentWhenLoaded(boolean enabled) {
        mEnableScrollContentWhenLoaded = enabled;
        return this;
    }

    /** Whether load-more may start while the content does not fill the layout. */
    public SmartRefreshLayout setEnableLoadMoreWhenContentNotFull(boolean enabled) {
        mEnableLoadMoreWhenContentNotFull = enabled;
        return this;
    }

    public SmartRefreshLayout setNoMoreData(boolean noMoreData) {
        mNoMoreData = noMoreData;
        return this;
    }

    public SmartRefreshLayout setOnLoadMoreListener(OnLoadMoreListener listener) {
        mLoadMoreListener = listener;
        return this;
    }

    @Override
    public SmartRefreshLayout finishLoadMore(boolean success) {
        if (mLoading) {
            mLoading = false;
            View content = getContent();
            springBack();
            if (success && mEnableScrollContentWhenLoaded && content != null) {
                content.scrollBy(0, mTriggerDistance);
            }
        }
        return this;
    }

    public SmartRefreshLayout finishRefresh() {
        if (!mLoading) {
            springBack();
        }
        return this;
    }

    private View getContent() {
        return getChildCount() > 0 ? getChildAt(0) : null;
    }

    private boolean canPullUp(View content) {
        return mEnableLoadMore && !mNoMoreData && !mLoading && mLoadMoreListener != null
                && !content.canScrollVertically(1)
                && (mEnableLoadMoreWhenContentNotFull || content.canScrollVertically(-1));
    }

    private boolean canPullDown(View content) {
        return mEnableRefresh && !mLoading && !content.canScrollVertically(-1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        View content = getContent();
        if (content == null) {
            return false;
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownY = ev.getY();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            float dy = ev.getY() - mDownY;
            return (dy < -mTouchSlop && canPullUp(content)) || (dy > mTouchSlop && canPullDown(content));
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        View content = getContent();
        if (content == null) {
            return false;
        }
        float dy = ev.getY() - mDownY;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                return true;
            case MotionEvent.ACTION_MOVE:
                if ((dy < 0 && canPullUp(content)) || (dy > 0 && canPullDown(content))) {
                    content.setTranslationY(dy * DRAG_RATE);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (-content.getTranslationY() >= mTriggerDistance && canPullUp(content)) {
                    mLoading = true;
                    content.animate().translationY(-mTriggerDistance).start();
                    mLoadMoreListener.onLoadMore(this);
                } else {
                    springBack();
                }
                return true;
            default:
                return super.onTouchEvent(ev);
        }
    }

    private void springBack() {
        View content = getContent();
        if (content != null) {
            content.animate().translationY(0).start();
        }
    }
}
