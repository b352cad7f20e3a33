/*
 * Single access point to the local greenDAO database. The first getInstance call takes the
 * DaoSession from the application object, so that session must exist before then. It caches the
 * DAOs for users, projects, floor-plan pictures, picture matrices and lines, and every other
 * method uses these directly. Floor-plan queries mostly filter by project, the Complete flag and
 * the IsLocal flag, and differ in sort order. Bulk saves and deletes go through the DAOs'
 * transaction calls. markDeletedLineByStandingPosition flags lines as deleted instead of removing
 * the rows.
 */
package com.lorrabex.scan.greendao;

import android.util.Log;

import com.lorrabex.scan.MyAppclication;
import com.lorrabex.scan.base.Constant;
import com.lorrabex.scan.greendao.entity.FloorPlanPicture;
import com.lorrabex.scan.greendao.entity.Line;
import com.lorrabex.scan.greendao.entity.PictureMatrix;
import com.lorrabex.scan.greendao.entity.Project;
import com.lorrabex.scan.greendao.entity.StandingEntity;
import com.lorrabex.scan.greendao.gen.DaoSession;
import com.lorrabex.scan.greendao.gen.FloorPlanPictureDao;
import com.lorrabex.scan.greendao.gen.LineDao;
import com.lorrabex.scan.greendao.gen.PictureMatrixDao;
import com.lorrabex.scan.greendao.gen.ProjectDao;
import com.lorrabex.scan.greendao.gen.UserDao;

import java.util.List;

public class DbService {
    private static final String TAG = "DbService";
    private DaoSession mDaoSession;
    /**
     * Created on the first getInstance call and reused for every later call.
     */
    private static DbService instance;
    private PictureMatrixDao pictureMatrixDao;
    private UserDao userDao;
    private ProjectDao projectDao;
    private FloorPlanPictureDao floorPlanPictureDao;
    private LineDao lineDao;

    private DbService() {

    }

    public static DbService getInstance() {
        // The DAOs are read from the session once and cached, so all later calls work through this
        // one session.
        if (instance == null) {
            instance = new DbService();
            instance.mDaoSession = MyAppclication.getInstance().getDaoSession();
            instance.userDao = instance.mDaoSession.getUserDao();
            instance.projectDao = instance.mDaoSession.getProjectDao();
            instance.floorPlanPictureDao = instance.mDaoSession.getFloorPlanPictureDao();
            instance.pictureMatrixDao = instance.mDaoSession.getPictureMatrixDao();
            instance.lineDao = instance.mDaoSession.getLineDao();
        }
        return instance;
    }

    /**
     * 保存project
     *
     * @param list
     */
    public void saveProjectLists(final List<Project> list) {
        // A null or empty list returns before any transaction is opened.
        if (null == list || list.isEmpty()) {
            return;
        }
        // runInTx wraps all the inserts in one transaction. If one insert throws, the whole batch
        // rolls back instead of leaving part of the list written.
        projectDao.getSession().runInTx(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < list.size(); i++) {
                    Project project = list.get(i);
                    // insertOrReplace overwrites a row with the same key, so saving a project
                    // again updates it instead of duplicating it.
                    projectDao.insertOrReplace(project);
                }
            }
        });
    }

    /**
     * 保存project
     *
     * @param project
     */
    public Long saveOrUpdateProject(Project project) {
        // Returns the row id greenDAO reports for the inserted or replaced row.
        return projectDao.insertOrReplace(project);
    }


    /**
     * 删除一个project
     */
    public void deleteProject(long projectId) {
        // The row with this key must exist. load returns the attached entity, and its delete()
        // removes it through the session.
        projectDao.load(projectId).delete();
    }

    /**
     * 查询所有的Project
     */
    public List<Project> getAllProjectList() {
        // Sorts newest first by create time and caps the result at Constant's pageSize, so only
        // one page comes back. For example, with a page size of 20 and 30 stored projects, the 20
        // newest are returned.
        return projectDao.queryBuilder().orderDesc(ProjectDao.Properties.CreateTime).limit(new Constant().pageSize).list();
    }

    /**
     * 删除所有的project
     */
    public void deleteAllProject() {
        projectDao.deleteAll();
    }

    /**
     * 根据projectId查询Project
     *
     * @param projectId
     * @return
     */
    public Project getProjectByProjectId(long projectId) {
        // unique() returns null when no row matches and throws when more than one does.
        return projectDao.queryBuilder().where(ProjectDao.Properties.ProjectId.eq(projectId)).unique();
    }

    /**
     * 根据projectId查询FloorPlanPicture
     *
     * @param projectId
     * @return
     */
    public List<FloorPlanPicture> getFloorPlanPictureListByProjectId(long projectId) {
        return floorPlanPictureDao.queryBuilder().where(FloorPlanPictureDao.Properties.ProjectId.eq(projectId))
                .orderAsc(FloorPlanPictureDao.Properties.FloorPlanPictureId).list();
    }

    /**
     * 根据projectId查询已经拼接好的图纸的数量
     *
     * @param projectId
     * @return
     */
    public long getCompletePictureNumsByProjectId(long projectId) {
        // Uses the same filter as getCompletePictureByProjectId, so the count equals the size of
        // that list.
        return floorPlanPictureDao.queryBuilder().where(FloorPlanPictureDao.Properties.ProjectId.eq(projectId),
                FloorPlanPictureDao.Properties.Complete.eq(true)).count();
    }

    /**
     * 查询本地数据
     *
     * @return
     */
    public List<FloorPlanPicture> findLocalData() {
        return floorPlanPictureDao.queryBuilder().where(FloorPlanPictureDao.Properties.IsLocal.eq(true))
                .orderDesc(FloorPlanPictureDao.Properties.UploadTime).list();
    }

    /**
     * 根据projectId查询已经拼接好的图纸
     *
     * @param projectId
     * @return
     */
    public List<FloorPlanPicture> getCompletePictureByProjectId(long projectId) {
        return floorPlanPictureDao.queryBuilder().where(FloorPlanPictureDao.Properties.ProjectId.eq(projectId),
                FloorPlanPictureDao.Properties.Complete.eq(true)).orderDesc(FloorPlanPictureDao.Properties.UploadTime).list();

    }

    /**
     * 根据projectId查询未拼接好的图纸
     *
     * @param projectId
     * @return
     */
    public List<FloorPlanPicture> getAlbumPicturesByProjectId(long projectId) {
        // Returns the Complete-false set, newest upload first. getPartsPicturesByProjectId returns
        // the same rows unordered, and findAblumPictureByProjectId returns them oldest first.
        return floorPlanPictureDao.queryBuilder().where(FloorPlanPictureDao.Properties.ProjectId.eq(projectId),
                FloorPlanPictureDao.Properties.Complete.eq(false)).orderDesc(FloorPlanPictureDao.Properties.UploadTime).list();
    }


    /**
     * 根据projectId查询未拼接好的图片的数量
     *
     * @param projectId
     * @return
     */
    public long getPartsPictureNumsByProjectId(long projectId) {
        // Counts the same Complete-false rows that getAlbumPicturesByProjectId lists.
        return floorPlanPictureDao.queryBuilder().where(FloorPlanPictureDao.Properties.ProjectId.eq(projectId),
                FloorPlanPictureDao.Properties.Complete.eq(false)).count();
    }


    /**
     * 查询未拼接的图片
     *
     * @param projectId
     * @return
     */
    public List<FloorPlanPicture> getPartsPicturesByProjectId(long projectId) {
        return floorPlanPictureDao.queryBuilder().where(FloorPlanPictureDao.Properties.ProjectId.eq(projectId),
                FloorPlanPictureDao.Properties.Complete.eq(false)).list();

    }

    /**
     * 保存图纸集
     *
     * @param list
     */
    public void saveFloorPlanPictureList(List<FloorPlanPicture> list) {
        if (null == list || list.isEmpty()) {
            return;
        }
        // Writes the whole list in one transaction, overwriting rows whose keys already exist.
        floorPlanPictureDao.insertOrReplaceInTx(list);
    }

    /**
     * 查询未拼接的本地图片
     *
     * @return
     */
    public List<FloorPlanPicture> findAlbumLoaclPicture() {
        // Local rows with Complete false. findLoaclMergePicture returns the matching Complete-true
        // set, and both are newest first.
        return floorPlanPictureDao.queryBuilder().where(FloorPlanPictureDao.Properties.IsLocal.eq(true), FloorPlanPictureDao.Properties.Complete.eq(false))
                .orderDesc(FloorPlanPictureDao.Properties.UploadTime).list();
    }


    /**
     * 查询已拼接的本地图片
     *
     * @return
     */
    public List<FloorPlanPicture> findLoaclMergePicture() {
        return floorPlanPictureDao.queryBuilder().where(FloorPlanPictureDao.Properties.IsLocal.eq(true), FloorPlanPictureDao.Properties.Complete.eq(true))
                .orderDesc(FloorPlanPictureDao.Properties.UploadTime).list();
    }

    /**
     * 保存图片
     *
     * @param floorPlanPicture
     */
    public void saveFloorPlanPicture(FloorPlanPicture floorPlanPicture) {
        if (null == floorPlanPicture) {
            return;
        }
        floorPlanPictureDao.insertOrReplace(floorPlanPicture);
    }


    /**
     * 根据图纸id获取所需要的图片坐标
     *
     * @param floorPlanPictureId
     * @return
     */
    public List<PictureMatrix> getPictureMatrixListByFloorPlanPictureId(long floorPlanPictureId) {
        // Filters matrices by their floor-plan picture. getPictureMatrixListByCompositePictureId
        // filters the same table by composite id instead.
        return pictureMatrixDao.queryBuilder().where(PictureMatrixDao.Properties.FloorPlanPictureId.eq(floorPlanPictureId)).list();
    }


    /**
     * 保存图片坐标数据
     *
     * @param pictureMatrixes
     */
    public void savePictureMatrixList(List<PictureMatrix> pictureMatrixes) {
        if (null == pictureMatrixes || pictureMatrixes.isEmpty()) {
            return;
        }
        // Skips null or empty lists; otherwise one transaction overwrites rows with matching keys.
        pictureMatrixDao.insertOrReplaceInTx(pictureMatrixes);
    }


    public List<PictureMatrix> getPictureMatrixListByCompositePictureId(long compositePictureId) {
        return pictureMatrixDao.queryBuilder().where(PictureMatrixDao.Properties.CompositePictureId.eq(compositePictureId)).list();
    }

    public FloorPlanPicture getCompletePictureByFloorPicId(long floorPlanPictureId) {
        // Returns null when the picture is missing or not complete, and throws if the id matches
        // more than one complete row.
        return floorPlanPictureDao.queryBuilder().where(FloorPlanPictureDao.Properties.FloorPlanPictureId.eq(floorPlanPictureId),
                FloorPlanPictureDao.Properties.Complete.eq(true)).unique();
    }

    /**
     * 根据projectId展示拼好的图纸
     *
     * @param projectId
     * @return
     */
    public List<FloorPlanPicture> findMergePictureByProjectId(long projectId) {
        // Same filter as getCompletePictureByProjectId, but oldest upload first.
        return floorPlanPictureDao.queryBuilder().where(FloorPlanPictureDao.Properties.ProjectId.eq(projectId), FloorPlanPictureDao.Properties.Complete.eq(true)).orderAsc(FloorPlanPictureDao.Properties.UploadTime).list();
    }

    /**
     * 根据projectId展示未拼好的图纸
     *
     * @param projectId
     * @return
     */
    public List<FloorPlanPicture> findAblumPictureByProjectId(long projectId) {
        return floorPlanPictureDao.queryBuilder().where(FloorPlanPictureDao.Properties.ProjectId.eq(projectId),
                FloorPlanPictureDao.Properties.Complete.eq(false)).orderAsc(FloorPlanPictureDao.Properties.UploadTime).list();
    }

    /**
     * 删除单张图纸
     *
     * @param plan
     */
    public void deletePicture(FloorPlanPicture plan) {
        floorPlanPictureDao.delete(plan);
    }

    public void deletePictureMatrixById(Long compositePictureId) {
        // The parameter is matched against CompositePictureId. Every match is then removed in one
        // transaction.
        List<PictureMatrix> pictureMatrices = pictureMatrixDao.queryBuilder()
                .where(PictureMatrixDao.Properties.CompositePictureId.eq(compositePictureId)).list();
        pictureMatrixDao.deleteInTx(pictureMatrices);
    }

    /**
     * 查询所有的图纸集
     *
     * @return
     */
    public List<FloorPlanPicture> getAllFloorPlanPictureList() {
        // Loads every row of the table, with no filter or order.
        return floorPlanPictureDao.loadAll();
    }

    /**
     * 删除一种project下的图片
     *
     * @param projectId
     */
    public void deletePictureListByProjectId(Long projectId) {
        // Removes only this project's pictures; its matrices and lines are left as they are.
        List<FloorPlanPicture> list = floorPlanPictureDao.queryBuilder().where(FloorPlanPictureDao.Properties.ProjectId.eq(projectId)).list();
        floorPlanPictureDao.deleteInTx(list);
    }

    /**
     * 根据projectId删除非本地数据
     *
     * @param projectId
     */
    public void deleteLocalPictureListByProjectId(Long projectId) {
        // Deletes only rows whose IsLocal is false, so this project's locally stored pictures
        // remain.
        List<FloorPlanPicture> list = floorPlanPictureDao.queryBuilder().where(FloorPlanPictureDao.Properties.ProjectId.eq(projectId), FloorPlanPictureDao.Properties.IsLocal.eq(false)).list();
        floorPlanPictureDao.deleteInTx(list);
    }

    /**
     * 根据floorId删除一种图片
     *
     * @param floorId
     */
    public void deletePictureListByFloorId(Long floorId) {
        // Uses a list instead of unique(), so every row with this id is removed and no match
        // deletes nothing.
        List<FloorPlanPicture> list = floorPlanPictureDao.queryBuilder().where(FloorPlanPictureDao.Properties.FloorPlanPictureId.eq(floorId)).list();
        floorPlanPictureDao.deleteInTx(list);
    }

    /**
     * 根据projectId和downloadName查询图纸集
     */
    public List<FloorPlanPicture> getFloorPlanPictureListByProjectIdName(long projectId, String downloadName) {
        // downloadName must match exactly.
        return floorPlanPictureDao.queryBuilder().where(FloorPlanPictureDao.Properties.ProjectId.eq(projectId), FloorPlanPictureDao.Properties.DownloadName.eq(downloadName)).list();
    }

    /**
     * 根据floorId查询一个图片
     *
     * @param floorId
     * @return
     */
    public FloorPlanPicture getFloorPlanPictureListByFloorId(long floorId) {
        // Returns null if no row has this id; throws if the id appears more than once.
        return floorPlanPictureDao.queryBuilder().where(FloorPlanPictureDao.Properties.FloorPlanPictureId.eq(floorId)).unique();
    }

    /**
     * 获取本地数据
     *
     * @return
     */
    public FloorPlanPicture getLocalFloorPlanPictureByFloorId(long floorId) {
        // Returns null when the picture is missing or not flagged IsLocal.
        return floorPlanPictureDao.queryBuilder().where(FloorPlanPictureDao.Properties.FloorPlanPictureId.eq(floorId),
                FloorPlanPictureDao.Properties.IsLocal.eq(true)).unique();
    }


    //---------------local lines start-------------------------//

    public void saveOrUpdateLine(Line line){
        lineDao.insertOrReplace(line);
    }

    public Line getLineByLineUUID(String lineUUID){
        // Looks up a line by UUID: null if none matches, an exception on duplicates.
        return lineDao.queryBuilder().where(LineDao.Properties.LineUUID.eq(lineUUID)).unique();
    }

    public void saveOrUpdateLineList(List<Line> lineList){
        lineDao.insertOrReplaceInTx(lineList);
    }

    public void deleteLineList(List<Line> lineList){
        lineDao.deleteInTx(lineList);
    }

    public void deleteLine(Line line){
        // Passes the single line as the varargs list, so only that line is deleted, inside a
        // transaction.
        lineDao.deleteInTx(line);
    }

    public List<Line> getLineByProjectId(long projectId){
        return lineDao.queryBuilder().where(LineDao.Properties.ProjectId.eq(projectId)).list();
    }

    public List<Line> getNotDeleteLineByProjectId(long projectId){
        // Leaves out lines that markDeletedLineByStandingPosition has flagged Deleted.
        return lineDao.queryBuilder().where(LineDao.Properties.ProjectId.eq(projectId),LineDao.Properties.Deleted.eq(false)).list();
    }

    public List<Line> getNotUploadedLines(){
        // A null LineId is the test used here for a line that is not uploaded.
        return lineDao.queryBuilder().where(LineDao.Properties.LineId.isNull()).list();
    }

    public List<Line> getNeedUpdateLines(){
        // Includes lines flagged by markDeletedLineByStandingPosition, which sets NeedUpdate along
        // with Deleted.
        return lineDao.queryBuilder().where(LineDao.Properties.NeedUpdate.eq(true)).list();
    }

    public Line getFirstNeedUpdateLines(){
        // limit(1) fetches at most one pending line. No order is set, so which pending line comes
        // first is not fixed.
        List<Line> lines = lineDao.queryBuilder().where(LineDao.Properties.NeedUpdate.eq(true)).limit(1).list();
        if(lines.isEmpty())return null;
        return lines.get(0);
    }

    public void markDeletedLineByStandingPosition(StandingEntity standingPosition){
        // Every line starting at this position is flagged Deleted and NeedUpdate, so
        // getNeedUpdateLines will pick it up. The row itself stays in the table.
        List<Line> fromLines = lineDao.queryBuilder().where(LineDao.Properties.FromUUID.eq(standingPosition.getStandingPositionUUID())).list();
        for(Line line : fromLines){
            line.setDeleted(true);
            line.setNeedUpdate(true);
        }
        // Writes the flagged rows back in one transaction; an empty list writes nothing.
        lineDao.saveInTx(fromLines);

        // A second query finds lines ending here. A line that both starts and ends at this
        // position is in both lists and is flagged twice.
        List<Line> toLines = lineDao.queryBuilder().where(LineDao.Properties.ToUUID.eq(standingPosition.getStandingPositionUUID())).list();
        for(Line line : toLines){
            line.setDeleted(true);
            line.setNeedUpdate(true);
        }
        lineDao.saveInTx(toLines);
        // Logs the counts at error level. For example, two outgoing and three incoming lines log
        // "fromList: 2 toList:3".
        Log.e(TAG, "markDeletedLineByStandingPosition:fromList: "+fromLines.size()+" toList:"+toLines.size() );
    }

    // ----------------local lines end----------------------//

}
