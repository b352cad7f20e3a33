/*
 * View callbacks for editing tags: the category list, the tags of one category, and a save result.
 * The Model is empty.
 */
package com.lorrabex.scan.mvp.contract;

import com.lorrabex.scan.mvp.model.entity.CategoryEntity;
import com.jess.arms.mvp.IModel;
import com.jess.arms.mvp.IView;

import java.util.List;

/**
 * <pre>
 *     desc   : 编辑作品标签
 * </pre>
 */
public interface ProjectEditTagsContract {
    //对于经常使用的关于UI的方法可以定义到IView中,如显示隐藏进度条,和显示文字消息
    interface View extends IView {
        void getCategoriesRet(List<CategoryEntity> categoryList);

        /**
         * The categoryId is returned together with its tags, so the View can match the reply to
         * its request.
         */
        void getTagsByCategoryRet(String categoryId, List<String> tagList);

        void saveTagsRet();
    }

    //Model 层定义接口, 外部只需关心Model返回的数据,无需关心内部细节,及是否使用缓存
    interface Model extends IModel {
    }
}
