/** Stand-in for MVPArms (com.jess.arms), which no registry serves: the model side of a screen. */
package com.jess.arms.mvp;

public interface IModel {
    void onDestroy();
}
