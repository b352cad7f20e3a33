/** Stand-in for MVPArms (com.jess.arms), which no registry serves: the presenter side of a screen. */
package com.jess.arms.mvp;

public interface IPresenter {
    void onDestroy();
}
