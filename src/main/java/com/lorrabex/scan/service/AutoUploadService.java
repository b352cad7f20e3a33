/*
 * Uploads theta photos that are not yet uploaded, one at a time, through putFile and then the
 * blocking postTheta call. A photo is skipped if it has no stand UUID, no file on disk or no stand
 * record, or if its stand is still local only, and skipped rows stay unmarked. When the reply code
 * is 0, the row is saved with its OSS key and both upload flags set.
 */
package com.lorrabex.scan.service;

import android.text.TextUtils;

import com.jalnevo.bean.ImageRow;
import com.lorrabex.scan.greendao.StandingsDao;
import com.lorrabex.scan.greendao.ThetaDao;
import com.lorrabex.scan.greendao.entity.StandingEntity;
import com.lorrabex.scan.retrofit.response.BaseResponse;

import java.io.File;
import java.util.List;

/**
 * 自动上传站点的全景图
 * 随工程列表(MainActivity)启动和停止。站点上还没上传的 theta 照片：文件传到 OSS 的 工程名/thetas/文件名，
 * 再 file/uploadThetaFileInfoWithOSS 登记；站点本身还只在本地时等它先上传。
 */
public class AutoUploadService extends SiteUploadService {

    @Override
    protected void upload() {
        ThetaDao thetaDao = new ThetaDao();
        StandingsDao standingsDao = new StandingsDao();
        for (ImageRow row : thetaDao.findNoUploadThetas()) {
            // The cheap checks run first, and the file check keeps putFile from being given a path
            // that no longer exists.
            if (TextUtils.isEmpty(row.getStandingPositionUUID()) || row.getFilePath() == null || !new File(row.getFilePath()).exists()) {
                continue;
            }
            List<StandingEntity> stands = standingsDao.getStandingsByStandUUIDId(row.getStandingPositionUUID());
            // Only the first stand found for the UUID is checked, and a photo on a local-only
            // stand waits until that stand is uploaded.
            if (stands.isEmpty() || stands.get(0).getIsLocalOnly()) {
                continue;
            }
            String objectKey = row.getProjectName() + "/thetas/" + row.getOriginalFileName();
            if (!putFile(objectKey, row.getFilePath())) {
                continue;
            }
            BaseResponse response = mScanApi.postTheta(parts("standingPositionUUID", row.getStandingPositionUUID(),
                    "projectId", row.getProjectId(), "floorPlanPictureId", row.getFloorPlanPictureId(),
                    "originalFileName", row.getOriginalFileName(), "fileName", row.getFileName(), "downloadName", objectKey,
                    "uploaderId", mConstant.userId, "uploaderName", mConstant.userName,
                    "captureDate", row.getCaptureDate(), "createTime", row.getCreateTime())).blockingFirst();
            // A non-zero code leaves the row untouched even though the file has already been put
            // to OSS.
            if (response.code == 0) {
                row.setDownloadName(objectKey);
                row.setIsOssUpdate(true);
                row.setUpload(true);
                thetaDao.updateTheta(row);
            }
        }
    }
}
