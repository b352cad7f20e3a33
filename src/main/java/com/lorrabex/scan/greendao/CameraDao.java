/*
 * Wraps the greenDAO CameraEntityDao taken from the application's DaoSession, offering lookups by
 * standing-position UUID, file name and id, plus insert-or-replace, update and bulk delete.
 */
package com.lorrabex.scan.greendao;

import com.lorrabex.scan.MyAppclication;
import com.lorrabex.scan.greendao.entity.CameraEntity;
import com.lorrabex.scan.greendao.gen.CameraEntityDao;

import java.util.List;

/**
 * 站点相机照片的数据库操作
 */
public class CameraDao {
    private CameraEntityDao mCameraEntityDao;

    public CameraDao() {
        mCameraEntityDao = MyAppclication.getInstance().getDaoSession().getCameraEntityDao();
    }

    /**
     * Both conditions are combined with AND; an empty list means no photo matches that pair.
     */
    public List<CameraEntity> findCameraByUUID(String standingPositionUUID, String originalFileName) {
        return mCameraEntityDao.queryBuilder().where(CameraEntityDao.Properties.StandingPositionUUID.eq(standingPositionUUID),
                CameraEntityDao.Properties.OriginalFileName.eq(originalFileName)).list();
    }

    public List<CameraEntity> findCamerasByUUID(String standingPositionUUID) {
        return mCameraEntityDao.queryBuilder().where(CameraEntityDao.Properties.StandingPositionUUID.eq(standingPositionUUID)).list();
    }

    public CameraEntity findCameraById(long id) {
        // greenDAO returns null when no row has this primary key, so callers must check.
        return mCameraEntityDao.load(id);
    }

    public void saveCamera(CameraEntity cameraEntity) {
        // Inserts a new row or overwrites the row with the same primary key.
        mCameraEntityDao.insertOrReplace(cameraEntity);
    }

    /**
     * 更新已有的相机照片
     */
    public void uploadCamera(CameraEntity cameraEntity) {
        // Needs the entity's primary key to match an existing row; it does not insert.
        mCameraEntityDao.update(cameraEntity);
    }

    public void deleteCameraByUUID(String standingPositionUUID) {
        // Loads all matching rows, then deletes them in one transaction; nothing happens when none
        // match.
        mCameraEntityDao.deleteInTx(mCameraEntityDao.queryBuilder()
                .where(CameraEntityDao.Properties.StandingPositionUUID.eq(standingPositionUUID)).list());
    }
}
