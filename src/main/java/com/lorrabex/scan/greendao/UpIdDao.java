/*
 * Keeps UpDataId rows for multipart uploads. Rows are found by the file's total MD5 and removed by
 * uploadId, and a save replaces any row that has the same key.
 */
package com.lorrabex.scan.greendao;

import com.lorrabex.scan.MyAppclication;
import com.lorrabex.scan.greendao.entity.UpDataId;
import com.lorrabex.scan.greendao.gen.UpDataIdDao;

import java.util.List;

/**
 * 分片上传uploadId的数据库操作
 */
public class UpIdDao {
    private UpDataIdDao mUpDataIdDao;

    public UpIdDao() {
        mUpDataIdDao = MyAppclication.getInstance().getDaoSession().getUpDataIdDao();
    }

    public List<UpDataId> findUpIdsByTotalM5(String totalMd5) {
        return mUpDataIdDao.queryBuilder().where(UpDataIdDao.Properties.TotalMd5.eq(totalMd5)).list();
    }

    public void saveUpDataId(UpDataId upDataId) {
        mUpDataIdDao.insertOrReplace(upDataId);
    }

    public void deleteUpFaroByUpId(String upDataId) {
        // Every row with the given uploadId is loaded and then removed in one transaction.
        mUpDataIdDao.deleteInTx(mUpDataIdDao.queryBuilder()
                .where(UpDataIdDao.Properties.UpDataId.eq(upDataId)).list());
    }
}
