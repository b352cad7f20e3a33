/*
 * Wraps the greenDAO FactoryProject table, taken from the application's shared DaoSession when the
 * object is built. Lookups go by local key or by server uid, and saves and deletes pass straight
 * through. Three flag queries list projects whose gnsskey file, project info or profile still has
 * to be uploaded.
 */
package com.lorrabex.scan.greendao;

import com.lorrabex.scan.MyAppclication;
import com.lorrabex.scan.greendao.entity.FactoryProject;
import com.lorrabex.scan.greendao.gen.FactoryProjectDao;

import java.util.List;

/**
 * 工厂版项目的数据库操作
 */
public class FactoryProjectDb {
    private FactoryProjectDao mFactoryProjectDao;

    public FactoryProjectDb() {
        // The DAO is fetched once here, so MyAppclication.getInstance() must already hold a
        // DaoSession when a FactoryProjectDb is created.
        mFactoryProjectDao = MyAppclication.getInstance().getDaoSession().getFactoryProjectDao();
    }

    /**
     * 根据本地主键查询项目，不存在时返回null
     */
    public FactoryProject findProjectById(long id) {
        return mFactoryProjectDao.load(id);
    }

    /**
     * 根据服务端uid查询项目，不存在时返回null
     */
    public FactoryProject findProjectByUid(long uid) {
        // limit(1) lets unique() return the first of several rows sharing a uid instead of
        // failing, and null when none match.
        return mFactoryProjectDao.queryBuilder().where(FactoryProjectDao.Properties.Uid.eq(uid)).limit(1).unique();
    }

    /**
     * 新项目插入，已有项目（有id）更新
     */
    public void saveProject(FactoryProject project) {
        // save decides on the key: a null id inserts and assigns a new key, a set id updates that
        // row.
        mFactoryProjectDao.save(project);
    }

    /**
     * 从本地数据库删除项目
     */
    public void deleteProject(FactoryProject project) {
        mFactoryProjectDao.delete(project);
    }

    /**
     * gnsskey文件还未上传到oss的项目
     */
    public List<FactoryProject> findGnsskeyNoUploadProjects() {
        // Like the other flag queries, this gives an empty list rather than null when no project
        // matches.
        return mFactoryProjectDao.queryBuilder().where(FactoryProjectDao.Properties.IsGnsskeyUploadedToOss.eq(false)).list();
    }

    /**
     * 项目信息（phone_num.json）需要上传的项目
     */
    public List<FactoryProject> findProjectInfoNeedUpdateProjects() {
        return mFactoryProjectDao.queryBuilder().where(FactoryProjectDao.Properties.IsProjectInfoNeedUpdate.eq(true)).list();
    }

    /**
     * profile_v2.txt需要上传的项目
     */
    public List<FactoryProject> findProfileNeedUpdateProjects() {
        return mFactoryProjectDao.queryBuilder().where(FactoryProjectDao.Properties.IsProfileNeedUpdate.eq(true)).list();
    }
}
