/** Stand-in for MVPArms (com.jess.arms), which no registry serves: a list row that binds its views with ButterKnife. */
package com.jess.arms.base;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;

public abstract class BaseHolder<T> extends RecyclerView.ViewHolder {

    public BaseHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }

    public abstract void setData(T data, int position);

    /**
     * 列表销毁时释放行内的资源
     */
    protected void onRelease() {
    }
}
