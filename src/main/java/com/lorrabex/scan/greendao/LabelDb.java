/*
 * Queries and changes Label rows through greenDAO, mostly filtered by project uid and optionally
 * by image name. The isPlan overloads add a condition from planCondition that splits labels by
 * whether labelStyle is null, so plan labels and picture labels come from the same table. Saves
 * use insertOrReplace and return the row id. Deletion by project loads the matching rows and
 * removes them in one transaction.
 */
package com.lorrabex.scan.greendao;

import com.lorrabex.scan.MyAppclication;
import com.lorrabex.scan.greendao.entity.Label;
import com.lorrabex.scan.greendao.gen.LabelDao;

import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.query.WhereCondition;

import java.util.List;

/**
 * 标签的数据库操作。平面图上的站点标签没有样式（labelStyle为空），图片上的标签都有样式，
 * isPlan用来区分这两种标签。
 */
public class LabelDb {
    private LabelDao mLabelDao;

    public LabelDb() {
        mLabelDao = MyAppclication.getInstance().getDaoSession().getLabelDao();
    }

    /**
     * isPlan true selects rows whose labelStyle is null, and false selects rows with any non-null
     * style; a label with a style set is returned only by the false overloads.
     */
    private static WhereCondition planCondition(boolean isPlan) {
        Property style = LabelDao.Properties.LabelStyle;
        return isPlan ? style.isNull() : style.isNotNull();
    }

    /**
     * 项目的全部标签
     */
    public List<Label> findLabelsByProjectUid(long projectUid) {
        return mLabelDao.queryBuilder().where(LabelDao.Properties.ProjectUid.eq(projectUid)).list();
    }

    /**
     * 项目的平面图标签（isPlan为true）或图片标签（isPlan为false）
     */
    public List<Label> findLabelsByProjectUid(long projectUid, boolean isPlan) {
        // Conditions passed to where are ANDed, so a label must belong to the project and also
        // meet the style condition.
        return mLabelDao.queryBuilder().where(LabelDao.Properties.ProjectUid.eq(projectUid), planCondition(isPlan)).list();
    }

    /**
     * 项目中某张图片的标签
     */
    public List<Label> findLabelsByProjectUidAndImageName(Long projectUid, String imageName) {
        return mLabelDao.queryBuilder().where(LabelDao.Properties.ProjectUid.eq(projectUid),
                LabelDao.Properties.ImageName.eq(imageName)).list();
    }

    public List<Label> findLabelsByProjectUidAndImageName(Long projectUid, String imageName, boolean isPlan) {
        return mLabelDao.queryBuilder().where(LabelDao.Properties.ProjectUid.eq(projectUid),
                LabelDao.Properties.ImageName.eq(imageName), planCondition(isPlan)).list();
    }

    public Label findLabelById(long id) {
        return mLabelDao.load(id);
    }

    /**
     * 新标签插入，已有标签替换，返回标签的id
     */
    public long saveLabel(Label label) {
        // insertOrReplace returns the row id, which for a new label with a null id is the newly
        // assigned key.
        return mLabelDao.insertOrReplace(label);
    }

    public void deleteLabel(Label label) {
        mLabelDao.delete(label);
    }

    public void deleteLabelsByProjectUid(long projectUid) {
        // Rows are loaded first and then deleted in a single transaction; an unknown uid deletes
        // nothing.
        mLabelDao.deleteInTx(mLabelDao.queryBuilder().where(LabelDao.Properties.ProjectUid.eq(projectUid)).list());
    }
}
