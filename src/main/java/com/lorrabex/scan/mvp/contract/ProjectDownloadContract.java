/*
 * Project download contract: the Model returns paged remote projects as a Flowable, and the View
 * receives each page along with a flag that the server has no more.
 */
package com.lorrabex.scan.mvp.contract;

import com.lorrabex.scan.mvp.model.entity.Pagelist;
import com.lorrabex.scan.mvp.model.entity.RemoteProjectBean;
import com.lorrabex.scan.retrofit.response.NetResponse;
import com.jess.arms.mvp.IModel;
import com.jess.arms.mvp.IView;

import java.util.List;

import io.reactivex.Flowable;

/**
 * <pre>
 *     desc   : 项目下载模块
 * </pre>
 */
public interface ProjectDownloadContract {
    //对于经常使用的关于UI的方法可以定义到IView中,如显示隐藏进度条,和显示文字消息
    interface View extends IView {
        /**
         * @param noMore 服务器已没有更多数据
         */
        void setRemoteProjects(List<RemoteProjectBean> remoteProjectsList, boolean noMore);
    }

    //Model 层定义接口, 外部只需关心Model返回的数据,无需关心内部细节,及是否使用缓存
    interface Model extends IModel {
        /**
         * Returns one page wrapped in NetResponse and Pagelist; pageNum and pageSize pick the
         * page, and paramName is passed as given.
         */
        Flowable<NetResponse<Pagelist<RemoteProjectBean>>> getRemoteProjects(String paramName, int pageNum, int pageSize);
    }
}
