/*
 * Builds lines between two standing positions from successive taps, saves them locally and syncs
 * them with the server. addLine fills the shared in-progress line; on a second distinct point it
 * saves the line, keeps it as pending and calls uploadLines. uploadLines works on an IO thread and
 * clears pending entries on the main thread. saveCloudLineList merges a server list into the
 * database without losing local changes.
 */
package com.lorrabex.scan.manager;

import com.lorrabex.scan.MyAppclication;
import com.lorrabex.scan.greendao.DbService;
import com.lorrabex.scan.greendao.entity.Line;
import com.lorrabex.scan.greendao.entity.StandingEntity;
import com.lorrabex.scan.retrofit.response.NetResponse;
import com.socks.library.KLog;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;
import retrofit2.Response;

/**
 * 站点之间的连线: 依次点两个站点连成一条线, 先存本地再上传(project/saveLine),
 * 删除的线上传 project/deleteLine 后从本地删去
 */
public class LineManager {
    private static final LineManager INSTANCE = new LineManager();
    // 本次新加、尚未上传的线
    private final List<Line> mTempLineList = new ArrayList<>();
    // 正在连的线(只有起点)
    private Line mTempLine = new Line();

    public static LineManager getInstance() {
        return INSTANCE;
    }

    /**
     * Returns the live list itself, not a copy; uploadLines removes entries from it later.
     */
    public List<Line> getTempLineList() {
        return mTempLineList;
    }

    public Line getTempLine() {
        return mTempLine;
    }

    /**
     * 第一个站点为起点, 第二个为终点, 两点相同时重新选起点
     */
    public void addLine(StandingEntity standingEntity) {
        String uuid = standingEntity.getStandingPositionUUID();
        // A null start, or a second tap on the start point, only resets the start, so a line never
        // joins a point to itself.
        if (mTempLine.getFromUUID() == null || mTempLine.getFromUUID().equals(uuid)) {
            mTempLine.setFromUUID(uuid);
            mTempLine.setFromStandingEntity(standingEntity);
            return;
        }
        Line line = mTempLine;
        // A fresh Line replaces the finished one before saving, so the next tap begins a new line.
        mTempLine = new Line();
        line.setToUUID(uuid);
        line.setToStandingEntity(standingEntity);
        // The line id is a random UUID with its dashes removed.
        line.setLineUUID(UUID.randomUUID().toString().replaceAll("-", ""));
        line.setProjectId(standingEntity.getProjectId());
        DbService.getInstance().saveOrUpdateLine(line);
        mTempLineList.add(line);
        uploadLines();
    }

    public void cancelTempLine() {
        mTempLine = new Line();
    }

    /**
     * 服务器的线替换本地已上传的线, 未上传和待更新的保留
     */
    public void saveCloudLineList(List<Line> cloudLines, long projectId) {
        if (cloudLines == null) {
            return;
        }
        DbService dbService = DbService.getInstance();
        List<Line> uploaded = new ArrayList<>();
        for (Line line : dbService.getLineByProjectId(projectId)) {
            // A server line id with no pending change marks a row as uploaded and unchanged; only
            // those rows are replaced.
            if (line.getLineId() != null && !line.getNeedUpdate()) {
                uploaded.add(line);
            }
        }
        dbService.deleteLineList(uploaded);
        for (Line line : cloudLines) {
            line.setId(null);
            line.setProjectId(projectId);
            // Cloud lines whose UUID still exists locally after the delete (unsent or changed
            // rows) are skipped, so local edits win.
            if (dbService.getLineByLineUUID(line.getLineUUID()) == null) {
                dbService.saveOrUpdateLine(line);
            }
        }
    }

    /**
     * 上传未上传的线和删除的线
     */
    public void uploadLines() {
        // Runs on an IO thread. Any exception, such as a network error from execute, ends the pass
        // and is only logged; rows still flagged are retried on the next call.
        Observable.create(e -> {
            DbService dbService = DbService.getInstance();
            for (Line line : dbService.getNeedUpdateLines()) {
                if (line.getDeleted()) {
                    Response<NetResponse<Line>> response = MyAppclication.getInstance().getScanApi().deleteLine(line.getLineUUID()).execute();
                    // The local row is removed only when the server answers code 0; otherwise it
                    // stays flagged.
                    if (response.body() != null && response.body().code == 0) {
                        dbService.deleteLine(line);
                    }
                }
            }
            for (Line line : dbService.getNotUploadedLines()) {
                // A line deleted before it was ever uploaded is dropped locally with no server
                // call.
                if (line.getDeleted()) {
                    dbService.deleteLine(line);
                    continue;
                }
                Response<NetResponse<Line>> response = MyAppclication.getInstance().getScanApi().saveLine(line).execute();
                if (response.body() != null && response.body().code == 0) {
                    line.setLineId(response.body().data.getLineId());
                    dbService.saveOrUpdateLine(line);
                    // The server id is stored first; the removal from the pending list is posted
                    // to the main looper instead of running on the IO thread.
                    new Handler(Looper.getMainLooper()).post(() -> mTempLineList.remove(line));
                }
            }
            e.onNext(1);
        }).subscribeOn(Schedulers.io()).subscribe(o -> {
        }, KLog::e);
    }
}
