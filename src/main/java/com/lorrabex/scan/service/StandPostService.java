/*
 * Pushes locally changed standing positions to the server, one blocking request per record, inside
 * the pass that SiteUploadService runs on its worker thread. Each selected record is first checked
 * for deletion, then held back if its floor plan picture is still local. Otherwise it is sent as
 * JSON built by toPosition. After a successful add or update the flags are cleared and the entity
 * is saved; a failure leaves the flags set for the next pass.
 */
package com.lorrabex.scan.service;

import com.google.gson.Gson;
import com.lorrabex.scan.MyAppclication;
import com.lorrabex.scan.event.AutoUpPicEvent;
import com.lorrabex.scan.greendao.DbService;
import com.lorrabex.scan.greendao.StandingsDao;
import com.lorrabex.scan.greendao.entity.StandingEntity;
import com.lorrabex.scan.greendao.gen.StandingEntityDao;
import com.lorrabex.scan.retrofit.response.NetResponse;
import com.lorrabex.scan.retrofit.response.StandingPosition;

import org.simple.eventbus.EventBus;

import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * 上传站点
 * 随工程列表(MainActivity)启动和停止。本地新加的站点 project/addStandingPosition，移动过的
 * project/updateStandingPosition，本地删除的 project/deleteStandingPosition；图纸还只在本地的站点等图纸先上传。
 * 有新站点上传后通知上传它们的照片(AutoUpPicEvent(10))。
 */
public class StandPostService extends SiteUploadService {
    private final Gson mGson = new Gson();

    @Override
    protected void upload() {
        StandingsDao standingsDao = new StandingsDao();
        StandingEntityDao dao = MyAppclication.getInstance().getDaoSession().getStandingEntityDao();
        // whereOr selects a record when any one of IsLocalOnly, LocalChange or IsLocaDelete is
        // true.
        List<StandingEntity> stands = dao.queryBuilder().whereOr(StandingEntityDao.Properties.IsLocalOnly.eq(true),
                StandingEntityDao.Properties.LocalChange.eq(true), StandingEntityDao.Properties.IsLocaDelete.eq(true)).list();
        boolean added = false;
        for (StandingEntity stand : stands) {
            // Deletion is checked first, so a record that is both local-only and deleted is sent
            // as a delete, never added.
            if (stand.getIsLocaDelete()) {
                // 服务器已答复(删除了或已没有)就不再保留
                mScanApi.deleteStandingPosition(stand.getStandingPositionUUID()).blockingFirst();
                standingsDao.deleteStandByUUID(stand.getStandingPositionUUID());
                continue;
            }
            // While DbService still holds a local floor plan picture for this id, the record is
            // skipped and picked up again in a later pass.
            if (DbService.getInstance().getLocalFloorPlanPictureByFloorId(stand.getFloorPlanPictureId()) != null) {
                continue;
            }
            RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), mGson.toJson(toPosition(stand)));
            // IsLocalOnly chooses add or update; both answers carry the standingPositionId stored
            // below.
            NetResponse<StandingPosition> response = (stand.getIsLocalOnly() ? mScanApi.addStandingPosition(body)
                    : mScanApi.updateStandingPosition(body)).blockingFirst();
            // A nonzero code leaves all flags set, so the record is sent again next pass.
            if (response.code == 0) {
                // Read before IsLocalOnly is cleared below, so only adds, not updates, set added.
                added |= stand.getIsLocalOnly();
                stand.setStandingPositionId(response.data.standingPositionId);
                stand.setIsLocalOnly(false);
                stand.setLocalChange(false);
                standingsDao.updateStandingEntity(stand);
            }
        }
        if (added) {
            EventBus.getDefault().post(new AutoUpPicEvent(10));
        }
    }

    private StandingPosition toPosition(StandingEntity stand) {
        StandingPosition position = new StandingPosition();
        position.standingPositionUUID = stand.getStandingPositionUUID();
        position.floorPlanPictureId = stand.getFloorPlanPictureId();
        position.standingPositionCreateTime = stand.getStandingPositionCreateTime();
        position.pointX = stand.getPointX();
        position.pointY = stand.getPointY();
        position.picX = stand.getPicX();
        position.picY = stand.getPicY();
        // mConstant was loaded by the base class just before upload() ran.
        position.uploaderId = mConstant.userId;
        position.uploaderName = mConstant.userName;
        position.projectName = stand.getProjectName();
        position.standAddIdNum = stand.getStandAddIdNum();
        position.userSetViewId = stand.getUserSetViewId();
        // A null edit time is sent as 0.
        position.editTime = stand.getEditTime() == null ? 0 : stand.getEditTime();
        return position;
    }
}
