/*
 * Overrides SiteUploadService.upload() to push floor plans that exist only locally. Each picture
 * is handled on its own: a failed file transfer or a non-zero reply code skips just that picture,
 * and it stays marked local. On success the server's picture id replaces the local one in the
 * database before the events are posted.
 */
package com.lorrabex.scan.service;

import com.jalnevo.utils.GetFileImg;
import com.lorrabex.scan.event.AutoUpPicEvent;
import com.lorrabex.scan.event.RefreshPicDataEvent;
import com.lorrabex.scan.greendao.DbService;
import com.lorrabex.scan.greendao.StandingsDao;
import com.lorrabex.scan.greendao.entity.FloorPlanPicture;
import com.lorrabex.scan.greendao.entity.StandingEntity;
import com.lorrabex.scan.retrofit.response.NetResponse;

import org.simple.eventbus.EventBus;

/**
 * 自动上传图纸
 * 随工程列表(MainActivity)启动和停止。只在本地的平面图(导入的XY平面图)：图片传到 OSS 的 工程名/保存名，
 * 再 file/uploadFloorPlanPictureToOSS 登记；本地记录和其上的站点换成服务器的图纸 id，
 * 通知 RefreshPicDataEvent(12)，再让站点上传(AutoUpPicEvent(10))。
 */
public class AutoUpPictureService extends SiteUploadService {

    @Override
    protected void upload() {
        DbService dbService = DbService.getInstance();
        StandingsDao standingsDao = new StandingsDao();
        for (FloorPlanPicture picture : dbService.findLocalData()) {
            String projectName = dbService.getProjectByProjectId(picture.getProjectId()).getProjectName();
            // The same key names the OSS object and is sent as downloadName, so the server record
            // points at the uploaded file.
            String objectKey = projectName + "/" + picture.getSaveFileName();
            if (!putFile(objectKey, GetFileImg.PROJECT_PATH + projectName + "/album/" + picture.getSaveFileName())) {
                continue;
            }
            // blockingFirst waits for the reply on the calling thread, so upload() must not run on
            // the main thread.
            NetResponse<FloorPlanPicture> response = mScanApi.uploadFloorPlanPictureToOSS(picture.complete, picture.complete,
                    parts("projectId", picture.getProjectId(), "originalFileName", picture.originalFileName,
                            "saveFileName", picture.getSaveFileName(), "downloadName", objectKey,
                            "width", picture.width, "height", picture.height, "uploaderId", mConstant.userId,
                            "uploaderName", mConstant.userName)).blockingFirst();
            if (response.code != 0) {
                continue;
            }
            // The old and new ids are put into the event first, so the stand update below and the
            // event listeners use the same pair.
            RefreshPicDataEvent event = new RefreshPicDataEvent();
            event.type = 12;
            event.oldFloorPicId = picture.floorPlanPictureId;
            event.newFloorPicId = response.data.floorPlanPictureId;
            // Stands are re-pointed before the picture's own id changes, because they are looked
            // up by the old id.
            for (StandingEntity stand : standingsDao.getStandingsByPictureId(event.oldFloorPicId)) {
                stand.setFloorPlanPictureId(event.newFloorPicId);
                standingsDao.updateStandingEntity(stand);
            }
            picture.floorPlanPictureId = event.newFloorPicId;
            picture.setDownloadName(objectKey);
            picture.setIsLocal(false);
            dbService.saveFloorPlanPicture(picture);
            // Posted only after the picture is saved, so receivers reading the database see the
            // new id; the site upload event follows because stands on this plan now carry a server
            // floor plan id.
            EventBus.getDefault().post(event);
            EventBus.getDefault().post(new AutoUpPicEvent(10));
        }
    }
}
