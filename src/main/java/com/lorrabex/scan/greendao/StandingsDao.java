/*
 * Manages StandingEntity rows in greenDAO, looked up by floor plan picture id or by station UUID.
 * Locally deleted stations stay in the table with IsLocaDelete set, so the picture query leaves
 * them out. deleteCloudStandingListById removes only rows with none of the local flags set, so
 * local-only, locally changed and locally deleted stations survive it.
 */
package com.lorrabex.scan.greendao;

import com.lorrabex.scan.MyAppclication;
import com.lorrabex.scan.greendao.entity.StandingEntity;
import com.lorrabex.scan.greendao.gen.StandingEntityDao;

import java.util.List;

/**
 * 站点的数据库操作
 */
public class StandingsDao {
    private StandingEntityDao mStandingEntityDao;

    public StandingsDao() {
        mStandingEntityDao = MyAppclication.getInstance().getDaoSession().getStandingEntityDao();
    }

    public void insertStand(StandingEntity standingEntity) {
        // insertOrReplace overwrites a row with the same key instead of adding another.
        mStandingEntityDao.insertOrReplace(standingEntity);
    }

    /**
     * 图片上未被本地删除的站点
     */
    public List<StandingEntity> getStandingsByPictureId(Long floorPlanPictureId) {
        // Both conditions are ANDed, so rows flagged IsLocaDelete are skipped even though they are
        // still stored.
        return mStandingEntityDao.queryBuilder().where(StandingEntityDao.Properties.FloorPlanPictureId.eq(floorPlanPictureId),
                StandingEntityDao.Properties.IsLocaDelete.eq(false)).list();
    }

    public List<StandingEntity> getStandingsByStandUUIDId(String standingPositionUUID) {
        return mStandingEntityDao.queryBuilder().where(StandingEntityDao.Properties.StandingPositionUUID.eq(standingPositionUUID)).list();
    }

    /**
     * 删除图片上来自服务器的站点(本地新加、本地改过或本地删除的保留)
     */
    public void deleteCloudStandingListById(Long floorPlanPictureId) {
        // A row is deleted only when all four conditions hold: it is on this picture, not
        // local-only, not locally changed and not locally deleted.
        mStandingEntityDao.deleteInTx(mStandingEntityDao.queryBuilder().where(StandingEntityDao.Properties.FloorPlanPictureId.eq(floorPlanPictureId),
                StandingEntityDao.Properties.IsLocalOnly.eq(false), StandingEntityDao.Properties.LocalChange.eq(false),
                StandingEntityDao.Properties.IsLocaDelete.eq(false)).list());
    }

    public void deleteStandByUUID(String standingPositionUUID) {
        // Every row with the UUID is removed in one transaction, whatever its local flags.
        mStandingEntityDao.deleteInTx(getStandingsByStandUUIDId(standingPositionUUID));
    }

    public void updateStandingEntity(StandingEntity standingEntity) {
        mStandingEntityDao.update(standingEntity);
    }
}
