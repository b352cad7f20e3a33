/*
 * Reads and writes FaroEntity rows in greenDAO, looked up by standing-position UUID or by floor
 * plan picture id. Saving uses insertOrReplace, while uploadFaro only updates an existing row.
 * Deletion by UUID first loads every matching row and then removes them in one transaction.
 */
package com.lorrabex.scan.greendao;

import com.lorrabex.scan.MyAppclication;
import com.lorrabex.scan.greendao.entity.FaroEntity;
import com.lorrabex.scan.greendao.gen.FaroEntityDao;

import java.util.List;

/**
 * 站点faro文件的数据库操作
 */
public class FaroDao {
    private FaroEntityDao mFaroEntityDao;

    public FaroDao() {
        mFaroEntityDao = MyAppclication.getInstance().getDaoSession().getFaroEntityDao();
    }

    public List<FaroEntity> findFaroByUUID(String standingPositionUUID) {
        return mFaroEntityDao.queryBuilder().where(FaroEntityDao.Properties.StandingPositionUUID.eq(standingPositionUUID)).list();
    }

    /**
     * 站点的第一条faro数据，没有时返回null
     */
    public FaroEntity findOneByUUID(String standingPositionUUID) {
        // limit(1) before unique() returns the first row when a station has several, instead of
        // raising an error.
        return mFaroEntityDao.queryBuilder().where(FaroEntityDao.Properties.StandingPositionUUID.eq(standingPositionUUID))
                .limit(1).unique();
    }

    public List<FaroEntity> findFaroByFloorId(Long floorPlanPictureId) {
        return mFaroEntityDao.queryBuilder().where(FaroEntityDao.Properties.FloorPlanPictureId.eq(floorPlanPictureId)).list();
    }

    public void saveFaro(FaroEntity faroEntity) {
        // insertOrReplace overwrites a row with the same primary key, so re-saving an entity adds
        // no second row.
        mFaroEntityDao.insertOrReplace(faroEntity);
    }

    /**
     * 更新已有的faro数据
     */
    public void uploadFaro(FaroEntity faroEntity) {
        mFaroEntityDao.update(faroEntity);
    }

    public void deleteFaroByUUID(String standingPositionUUID) {
        // An unknown UUID loads an empty list, so nothing is deleted.
        mFaroEntityDao.deleteInTx(findFaroByUUID(standingPositionUUID));
    }
}
