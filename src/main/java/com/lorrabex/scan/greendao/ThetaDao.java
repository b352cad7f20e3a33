/*
 * Stores ImageRow records for panorama images in greenDAO and answers queries by project uid,
 * project id, station UUID, file name and upload state. Plan projects keep their base plan image
 * in the same table, where it is recognized only by a saveFileName starting with
 * PlanOperationActivity.PLAN_FILE_NAME. The plan queries therefore build a LIKE prefix pattern
 * from that constant. Composite projects separate source images from composite images by the
 * IsCompositeGraph flag. Single-row lookups apply limit(1) before unique(), so several matches
 * return the first row instead of failing.
 */
package com.lorrabex.scan.greendao;

import com.jalnevo.bean.ImageRow;
import com.lorrabex.scan.MyAppclication;
import com.lorrabex.scan.greendao.gen.ImageRowDao;
import com.lorrabex.scan.mvp.ui.activity.PlanOperationActivity;

import org.greenrobot.greendao.query.WhereCondition;

import java.util.List;

/**
 * 全景图（theta图片）的数据库操作。平面图项目的底图也存在这张表里，它的保存文件名以
 * {@link PlanOperationActivity#PLAN_FILE_NAME} 开头。
 */
public class ThetaDao {
    /**
     * In SQL LIKE, "%" matches any suffix, so any saveFileName that begins with the plan prefix
     * matches this pattern.
     */
    private static final String PLAN_NAME_PATTERN = PlanOperationActivity.PLAN_FILE_NAME + "%";
    private ImageRowDao mImageRowDao;

    public ThetaDao() {
        mImageRowDao = MyAppclication.getInstance().getDaoSession().getImageRowDao();
    }

    /**
     * 新图片插入，已有图片（有id）更新
     */
    public void saveTheta(ImageRow imageRow) {
        // save inserts when the id is null and updates the existing row when it is set.
        mImageRowDao.save(imageRow);
    }

    public void saveThetas(List<ImageRow> imageRows) {
        // The whole list is written in one transaction, and rows whose keys already exist are
        // replaced.
        mImageRowDao.insertOrReplaceInTx(imageRows);
    }

    public void updateTheta(ImageRow imageRow) {
        mImageRowDao.update(imageRow);
    }

    public void deleteTheta(ImageRow imageRow) {
        mImageRowDao.delete(imageRow);
    }

    public ImageRow getThetaById(Long id) {
        return mImageRowDao.load(id);
    }

    public List<ImageRow> getThetasByProjectUid(long projectUid) {
        return mImageRowDao.queryBuilder().where(ImageRowDao.Properties.ProjectUid.eq(projectUid)).list();
    }

    public List<ImageRow> getThetasByProjectId(Long projectId) {
        return mImageRowDao.queryBuilder().where(ImageRowDao.Properties.ProjectId.eq(projectId)).list();
    }

    /**
     * 合成项目某个素材位置（locationId）上的图片
     */
    public List<ImageRow> getMaterialThetasByIndex(Long projectUid, long locationId) {
        // Both conditions are ANDed, so a row must match both the project uid and the location id.
        return mImageRowDao.queryBuilder().where(ImageRowDao.Properties.ProjectUid.eq(projectUid),
                ImageRowDao.Properties.LocationId.eq(locationId)).list();
    }

    /**
     * 合成项目的素材图片（非合成图）
     */
    public List<ImageRow> getMaterialThetasByProjectUid(Long projectUid) {
        // Rows with IsCompositeGraph false are the source images; getCompositeThetasByProjectUid
        // below takes the true ones, so together the two cover the project.
        return mImageRowDao.queryBuilder().where(ImageRowDao.Properties.ProjectUid.eq(projectUid),
                ImageRowDao.Properties.IsCompositeGraph.eq(false)).list();
    }

    /**
     * 合成项目的合成图
     */
    public List<ImageRow> getCompositeThetasByProjectUid(Long projectUid) {
        return mImageRowDao.queryBuilder().where(ImageRowDao.Properties.ProjectUid.eq(projectUid),
                ImageRowDao.Properties.IsCompositeGraph.eq(true)).list();
    }

    /**
     * 平面图项目的底图，没有时返回null
     */
    public ImageRow getPlanByProjectUid(long projectUid) {
        // Combined with the project uid, the LIKE prefix picks the plan image; if several rows
        // match, the first one is returned.
        return mImageRowDao.queryBuilder().where(ImageRowDao.Properties.ProjectUid.eq(projectUid),
                ImageRowDao.Properties.SaveFileName.like(PLAN_NAME_PATTERN)).limit(1).unique();
    }

    /**
     * 平面图项目中除底图外的图片
     */
    public List<ImageRow> getThetasByProjectUidExceptPlan(long projectUid) {
        // The project condition is ANDed with the OR group, so a row is kept when saveFileName is
        // null or does not start with the plan prefix. The isNull branch is needed because SQL NOT
        // LIKE on NULL yields NULL rather than true, which would drop images without a save name.
        // For example, names null, "abc.jpg" and a plan-prefixed name return the first two.
        return mImageRowDao.queryBuilder().where(ImageRowDao.Properties.ProjectUid.eq(projectUid))
                .whereOr(ImageRowDao.Properties.SaveFileName.isNull(),
                        new WhereCondition.PropertyCondition(ImageRowDao.Properties.SaveFileName, " NOT LIKE ?", PLAN_NAME_PATTERN))
                .list();
    }

    /**
     * 项目中保存文件名为name的图片，没有时返回null
     */
    public ImageRow getThetaByProjectUidAndName(long projectUid, String name) {
        // Matches on saveFileName, while getThetasByName matches originalFileName.
        return mImageRowDao.queryBuilder().where(ImageRowDao.Properties.ProjectUid.eq(projectUid),
                ImageRowDao.Properties.SaveFileName.eq(name)).limit(1).unique();
    }

    /**
     * 原始文件名为name的全部图片
     */
    public List<ImageRow> getThetasByName(String name) {
        return mImageRowDao.queryBuilder().where(ImageRowDao.Properties.OriginalFileName.eq(name)).list();
    }

    /**
     * 还没有上传到云存储的图片，按保存顺序
     */
    public List<ImageRow> findNoUploadThetas() {
        // Sorting by ascending id gives callers the same order on every call.
        return mImageRowDao.queryBuilder().where(ImageRowDao.Properties.IsOssUpdate.eq(false))
                .orderAsc(ImageRowDao.Properties.Id).list();
    }

    /**
     * 站点上的全部图片
     */
    public List<ImageRow> findLocationAllByUUID(String standingPositionUUID) {
        return mImageRowDao.queryBuilder().where(ImageRowDao.Properties.StandingPositionUUID.eq(standingPositionUUID)).list();
    }

    public List<ImageRow> findDataByStandUUID(String standingPositionUUID) {
        // Runs exactly the same query as findLocationAllByUUID.
        return findLocationAllByUUID(standingPositionUUID);
    }

    /**
     * 删除站点上已上传的图片
     */
    public void deleteAllUploadedThetaByUUID(String standingPositionUUID) {
        // Only rows with Upload true are removed, so images of the station that are not yet
        // uploaded stay.
        mImageRowDao.deleteInTx(mImageRowDao.queryBuilder().where(
                ImageRowDao.Properties.StandingPositionUUID.eq(standingPositionUUID),
                ImageRowDao.Properties.Upload.eq(true)).list());
    }

    /**
     * 删除站点上的全部图片
     */
    public void deleteAllThetaByUUId(String standingPositionUUID) {
        // Removes every row for the station, uploaded or not, in one transaction.
        mImageRowDao.deleteInTx(findLocationAllByUUID(standingPositionUUID));
    }
}
