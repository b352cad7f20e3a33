/*
 * Uploads per-project files to OSS one project per step on a background HandlerThread, in three
 * stages: the gnsskey file, then phone_num.json (uploaded or deleted), then a generated
 * profile_v2.txt. A start event posts one message, and handleMessage checks the network and calls
 * uploadGnsskey. That method falls through to updateProjectInfo, and then to updateProjectProfile,
 * whenever its own query is empty. Each success saves the project's flag and posts a new message
 * 100 ms later, so the chain restarts from stage one until every list is empty or a step fails.
 * isUploading and ossAsyncTask let the event handler block duplicate starts and cancel the running
 * transfer.
 */
package com.lorrabex.scan.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;
import com.lorrabex.scan.R;
import com.lorrabex.scan.base.FactoryConstant;
import com.lorrabex.scan.di.component.DaggerServiceComponent;
import com.lorrabex.scan.event.FactoryAutoUploadEvent;
import com.lorrabex.scan.greendao.FactoryProjectDb;
import com.lorrabex.scan.greendao.LabelDb;
import com.lorrabex.scan.greendao.ThetaDao;
import com.lorrabex.scan.greendao.entity.FactoryProject;
import com.lorrabex.scan.greendao.entity.Label;
import com.lorrabex.scan.listen.OSSDeleteCallback;
import com.lorrabex.scan.listen.OSSUploadCallback;
import com.lorrabex.scan.mvp.model.entity.ProjectType;
import com.lorrabex.scan.oss.OssService;
import com.lorrabex.scan.utils.SpfManager;
import com.jess.arms.base.App;
import com.jess.arms.base.BaseService;
import com.jess.arms.utils.NetworkType;
import com.jess.arms.utils.WifiUtils;
import com.socks.library.KLog;
import com.jalnevo.bean.ImageRow;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;

/**
 * 此服务处理工厂自动上传
 */
public class FactoryAutoUploadService extends BaseService {
    /**
     * Handler bound to handlerThread's looper; every upload step is started by a message handled
     * here, either from onReceive or from a success callback.
     */
    private Handler workingHandler;
    private HandlerThread handlerThread;
    private FactoryProjectDb factoryProjectDb;
    /**
     * Last started OSS transfer, kept so a stop event can cancel it; the delete request in
     * updateProjectInfo is not stored here.
     */
    private OSSAsyncTask ossAsyncTask;
    /**
     * Set when a stage picks a project and cleared in its success or failure callback; while true,
     * a start event is ignored.
     */
    private boolean isUploading = false;
    private FactoryConstant mConstant;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs in the foreground with id 1. START_STICKY asks the system to recreate the service
        // after it is killed. Android 8 and later refuse a foreground notification without a channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(
                    new NotificationChannel(TAG, getString(R.string.app_name), NotificationManager.IMPORTANCE_MIN));
        }
        startForeground(1, new NotificationCompat.Builder(this, TAG).setSmallIcon(android.R.drawable.stat_sys_upload).build());
        return START_STICKY;
    }

    /**
     * Injects dependencies and builds the worker thread and its handler, which must exist before
     * onReceive can post to it.
     */
    @Override
    public void init() {
        DaggerServiceComponent.builder()
                .appComponent(((App) getApplication()).getAppComponent())
                .build()
                .inject(this);

        handlerThread = new HandlerThread("工厂自动上传");
        handlerThread.start();
        workingHandler = new Handler(handlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Checked on every message, so a chain that loses connectivity stops here without
                // rescheduling; only a later start event retries.
                NetworkType networkType = WifiUtils.getNetworkType(FactoryAutoUploadService.this);
                if (networkType == NetworkType.NETWORK_NO || networkType == NetworkType.NETWORK_UNKNOWN) {
                    Log.i(FactoryAutoUploadService.this.TAG, "handleMessage:无网络 ");
                    return;
                }
                // Networks reported by WifiUtils.isTheta or isFlashAir stop the chain the same way
                // as having no network.
                if (WifiUtils.isTheta(FactoryAutoUploadService.this) || WifiUtils.isFlashAir(FactoryAutoUploadService.this)) {
                    Log.e(FactoryAutoUploadService.this.TAG, "handleMessage:isTheta isFlashAir 此类网络下不上传 ");
                    return;
                }
                uploadGnsskey();
            }
        };
        factoryProjectDb = new FactoryProjectDb();
    }

    /**
     * Stage one: uploads the gnsskey file of the first project the database reports as not
     * uploaded, or hands over to updateProjectInfo when there is none.
     */
    private void uploadGnsskey() {
        try {
            // Re-read from preferences every round; if reading fails or yields null, the method
            // returns before any stage runs, so nothing is uploaded.
            mConstant = (FactoryConstant) SpfManager.deSerialization(SpfManager.getObject(getApplication(), "FACTORY_USER"));
        } catch (IOException | ClassNotFoundException e) {
            e.printStackTrace();
        }
        if (mConstant == null)
            return;
        List<FactoryProject> uploadProjects = factoryProjectDb.findGnsskeyNoUploadProjects();
        KLog.e("imei files: " + uploadProjects.size());
        if (uploadProjects.size() == 0) {
            KLog.e("本地的imei文件已上传完成, 开始上传project info文件");
            updateProjectInfo();
            return;
        }
        // Set only after the empty check, so a round that falls through leaves the flag to the
        // next stage.
        isUploading = true;

        // Only the first project is handled per round; the others are picked up later because the
        // query runs again after each success.
        final FactoryProject uploadProject = uploadProjects.get(0);
        String uploadFileName;
        // Master-type projects upload as gnsskey.txt, every other type as aerialGPS.bin, both read
        // from the same local gnsskey path.
        if (uploadProject.getProjectType() == ProjectType.PROJECT_TYPE_MASTER.ordinal()) {
            uploadFileName = "gnsskey.txt";
        } else {
            uploadFileName = "aerialGPS.bin";
        }
        KLog.e("开始上传%s文件", uploadFileName);
        if (uploadProject.getGnsskeyPath() != null) {
            KLog.e("length:" + new File(uploadProject.getGnsskeyPath()).length());
        }

        // No separator is added, e.g. a stored prefix "p/1/panoramaOrigin/" gives the key
        // "p/1/panoramaOrigin/gnsskey.txt".
        String uploadFilePathAndName = uploadProject.getPanoramaOriginOssUrl() + uploadFileName;
        ossAsyncTask = OssService.getInstance().asyncPutImageByFile(uploadFilePathAndName,
                uploadProject.getGnsskeyPath(),
                new OSSUploadCallback() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onSuccess() {
                        isUploading = false;
                        //保存状态
                        uploadProject.setIsGnsskeyUploadedToOss(true);
                        // Saving the flag before rescheduling makes the next query skip this
                        // project; otherwise the same file would be uploaded again each round.
                        factoryProjectDb.saveProject(uploadProject);
                        Message message = Message.obtain();
                        // Continues the chain on the worker thread after 100 ms, starting again
                        // from stage one.
                        workingHandler.sendMessageDelayed(message, 100);
                    }

                    @Override
                    public void onFailure(String errorInfo) {
                        // A failure does not reschedule: the chain stops until another start event
                        // arrives, and the project stays flagged for a later round.
                        KLog.e("onFailure: " + errorInfo);
                        isUploading = false;
                    }

                    @Override
                    public void onProgress(long currentSize, long totalSize, int progress) {
                    }
                });
    }

    /**
     * Stage two: syncs phone_num.json for the first project whose info needs updating; a null
     * phone number deletes the remote file, otherwise the number is written locally and uploaded.
     */
    private void updateProjectInfo() {
        List<FactoryProject> uploadProjects = factoryProjectDb.findProjectInfoNeedUpdateProjects();
        KLog.e("profile files: " + uploadProjects.size());
        if (uploadProjects.size() == 0) {
            KLog.e("本地的project info文件已上传完成, 开始上传profile文件");
            updateProjectProfile();
            return;
        }
        isUploading = true;

        final FactoryProject uploadProject = uploadProjects.get(0);

        // Falls back to the origin URL with every "panoramaOrigin" replaced, e.g.
        // "p/1/panoramaOrigin/" becomes "p/1/panorama/"; the pattern has no regex metacharacters,
        // so replaceAll acts literally.
        String panoramaOssUrl = uploadProject.getPanoramaOssUrl() != null ?
                uploadProject.getPanoramaOssUrl() :
                uploadProject.getPanoramaOriginOssUrl().replaceAll("panoramaOrigin", "panorama");
        String objectKey = panoramaOssUrl + "phone_num.json";

        if (uploadProject.getPhoneNum() == null) {
            KLog.e("开始删除phone_num文件");
            // Deleting counts as completing the update, so success clears the same flag an upload
            // would; this request is not stored in ossAsyncTask.
            OssService.getInstance().asyncDeleteFile(objectKey, new OSSDeleteCallback() {
                @Override
                public void onSuccess() {
                    KLog.e("delete:" + "phone_num.json" + " in oss success!");
                    isUploading = false;
                    //保存状态
                    uploadProject.setIsProjectInfoNeedUpdate(false);
                    factoryProjectDb.saveProject(uploadProject);
                    Message message = Message.obtain();
                    workingHandler.sendMessageDelayed(message, 100);
                }

                @Override
                public void onFailure(String errorInfo) {
                    KLog.e("delete:" + "phone_num.json" + " in oss fail!");
                    isUploading = false;
                }
            });
            return;
        }

        KLog.e("开始生成phone_num文件");
        // The local copy lives in a per-project folder under external storage, named by the
        // project uid.
        String projectBaseDir = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator +
                "AlpcerFactory" + File.separator +
                "Projects" + File.separator +
                uploadProject.getUid() + File.separator;
        String uploadFilePathAndName = projectBaseDir + "phone_num.json";
        File dirFile = new File(projectBaseDir);
        if (!dirFile.exists()) {
            dirFile.mkdirs();
        }
        File readWriteFile = new File(uploadFilePathAndName);
        try {
            // Deleting first matters because RandomAccessFile does not truncate: writing a shorter
            // number over a longer old file would leave stale trailing bytes.
            if (readWriteFile.exists()) {
                readWriteFile.delete();
            }
            readWriteFile.createNewFile();
        } catch (Exception e) {
            e.printStackTrace();
        }
        RandomAccessFile raf = null;
        try {
            // "rwd" mode writes file content through to storage synchronously, so the file is
            // complete before the upload reads it.
            raf = new RandomAccessFile(readWriteFile, "rwd");
            raf.seek(0);
            String content = uploadProject.getPhoneNum() != null ? uploadProject.getPhoneNum() : "";
            // The file holds only the number plus a newline, encoded with the platform default
            // charset.
            raf.write((content + "\n").getBytes());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (raf != null) {
                    raf.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        KLog.e("开始上传phone_num文件");
        // Uploaded under the panorama key computed above, not under the origin URL used by the
        // other two stages.
        ossAsyncTask = OssService.getInstance().asyncPutImageByFile(objectKey,
                uploadFilePathAndName,
                new OSSUploadCallback() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onSuccess() {
                        isUploading = false;
                        //保存状态
                        uploadProject.setIsProjectInfoNeedUpdate(false);
                        factoryProjectDb.saveProject(uploadProject);
                        Message message = Message.obtain();
                        workingHandler.sendMessageDelayed(message, 100);
                    }

                    @Override
                    public void onFailure(String errorInfo) {
                        KLog.e("onFailure: " + errorInfo);
                        isUploading = false;
                    }

                    @Override
                    public void onProgress(long currentSize, long totalSize, int progress) {
                    }
                });
    }

    /**
     * Stage three and the end of the chain: builds a JSON profile from the first flagged project's
     * images and labels, writes it to profile_v2.txt and uploads it; with no flagged project,
     * nothing is rescheduled.
     */
    private void updateProjectProfile() {
        List<FactoryProject> uploadProjects = factoryProjectDb.findProfileNeedUpdateProjects();
        KLog.e("profile files: " + uploadProjects.size());
        if (uploadProjects.size() == 0) {
            KLog.e("本地的profile文件已上传完成");
            return;
        }
        KLog.e("开始生成profile文件");
        isUploading = true;
        final FactoryProject uploadProject = uploadProjects.get(0);
        JSONObject profileJsonObject = new JSONObject();
        // Images are looked up by the numeric project id, while labels use the uid.
        List<ImageRow> uploadThetas = new ThetaDao().getThetasByProjectId(uploadProject.getId());
        List<Label> uploadLabels = new LabelDb().findLabelsByProjectUid(uploadProject.getUid().longValue());
        try {
            profileJsonObject.put("type", uploadProject.getProjectType() );
            profileJsonObject.put("complete", uploadProject.getIsOperationCompleted());
            profileJsonObject.put("activate", uploadProject.getIsActivatedSolver());
            profileJsonObject.put("counter", uploadProject.getImageCounter());
            profileJsonObject.put("head", uploadProject.getHeadImgName());
            profileJsonObject.put("scale", uploadProject.getPlanScale());
            JSONArray imagesJsonArray;
            // "imgs" is written whenever the project has any image rows, even if none pass the
            // uploaded filter and the array stays empty; with no rows the key is omitted.
            if (uploadThetas.size() > 0) {
                imagesJsonArray = new JSONArray();
                for (ImageRow imageRow : uploadThetas) {
                    // Only images already marked as uploaded are listed.
                    if (imageRow.getIsOssUpdate()) {
                        JSONObject imageJsonObject = new JSONObject();
                        imageJsonObject.put("name", imageRow.getSaveFileName());
                        imageJsonObject.put("h", imageRow.getHeight());
                        imageJsonObject.put("n", imageRow.getNote());
                        imageJsonObject.put("s", imageRow.getSceneName());
                        // Tagged images also carry the attached image name and its width and
                        // height percentages.
                        if (imageRow.getHasTag()) {
                            imageJsonObject.put("a", imageRow.getAttachImageName());
                            imageJsonObject.put("wp", imageRow.getWPercent());
                            imageJsonObject.put("hp", imageRow.getHPercent());
                        }
                        // "cg" appears only for composition projects, just as label "x" and "y"
                        // appear only for plan projects.
                        if(uploadProject.getProjectType() == ProjectType.PROJECT_TYPE_COMPOSITION.ordinal()) {
                            imageJsonObject.put("cg", imageRow.getIsCompositeGraph());
                        }
                        imagesJsonArray.put(imageJsonObject);
                    }
                }
                profileJsonObject.put("imgs", imagesJsonArray);
            }
            JSONArray labelsJsonArray;
            // "labels" is omitted when the lookup returns null or an empty list.
            if (uploadLabels != null && uploadLabels.size() > 0) {
                labelsJsonArray = new JSONArray();
                for (Label label : uploadLabels) {
                    JSONObject labelJsonObject = new JSONObject();
                    labelJsonObject.put("wp", label.getWidthPercent());
                    labelJsonObject.put("hp", label.getHeightPercent());
                    labelJsonObject.put("in", label.getImageName());
                    labelJsonObject.put("s", label.getLabelStyle());
                    // The optional fields "d" and "fd" are left out when null instead of being
                    // written.
                    if (label.getDescription() != null) {
                        labelJsonObject.put("d", label.getDescription());
                    }
                    labelJsonObject.put("ft", label.getFunctionType());
                    if (label.getFunctionDescription() != null) {
                        labelJsonObject.put("fd", label.getFunctionDescription());
                    }
                    if (uploadProject.getProjectType() == ProjectType.PROJECT_TYPE_PLAN.ordinal()) {
                        labelJsonObject.put("x", label.getCoordX());
                        labelJsonObject.put("y", label.getCoordY());
                    }
                    labelsJsonArray.put(labelJsonObject);
                }
                profileJsonObject.put("labels", labelsJsonArray);
            }

        } catch (JSONException e) {
            // A JSON error stops building, but the partly filled object is still written and
            // uploaded below.
            KLog.e(e);
            e.printStackTrace();
        }

        String projectBaseDir = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator +
                "AlpcerFactory" + File.separator +
                "Projects" + File.separator +
                uploadProject.getUid() + File.separator;
        String filePath = projectBaseDir + "profile_v2.txt";
        File dirFile = new File(projectBaseDir);
        if (!dirFile.exists()) {
            dirFile.mkdirs();
        }
        File readWriteFile = new File(filePath);
        try {
            // Same delete-then-create as for phone_num.json, so a shorter profile leaves no old
            // bytes behind.
            if (readWriteFile.exists()) {
                readWriteFile.delete();
            }
            readWriteFile.createNewFile();
        } catch (Exception e) {
            e.printStackTrace();
        }
        RandomAccessFile raf = null;
        try {
            raf = new RandomAccessFile(readWriteFile, "rwd");
            raf.seek(0);
            raf.write((profileJsonObject.toString() + "\n").getBytes());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (raf != null) {
                    raf.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        KLog.e("开始上传profile文件");
        // Unlike phone_num.json, the profile goes under the origin URL, e.g.
        // "p/1/panoramaOrigin/profile_v2.txt".
        String uploadFilePathAndName = uploadProject.getPanoramaOriginOssUrl() + "profile_v2.txt";
        ossAsyncTask = OssService.getInstance().asyncPutImageByFile(uploadFilePathAndName,
                filePath,
                new OSSUploadCallback() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onSuccess() {
                        isUploading = false;
                        //保存状态
                        uploadProject.setIsProfileNeedUpdate(false);
                        // Rescheduling runs the whole chain once more, and it ends in this method
                        // once every list is empty.
                        factoryProjectDb.saveProject(uploadProject);
                        Message message = Message.obtain();
                        workingHandler.sendMessageDelayed(message, 100);
                    }

                    @Override
                    public void onFailure(String errorInfo) {
                        KLog.e("onFailure: " + errorInfo);
                        isUploading = false;
                    }

                    @Override
                    public void onProgress(long currentSize, long totalSize, int progress) {
                    }
                });
    }

    /**
     * Runs on the main thread while the steps run on the worker thread; the two meet only through
     * the handler queue and the shared fields.
     */
    @Subscriber(mode = ThreadMode.MAIN)
    public void onReceive(FactoryAutoUploadEvent event) {
        switch (event.type) {
            case 6000://开始上传
                KLog.e("收到消息：开始上传 isUploading:" + isUploading);
                // A running transfer schedules its own successor, so starting again would run two
                // chains at once.
                if (isUploading) {
                    return;
                }
                // Dropping queued and delayed messages first ensures only one new chain begins.
                workingHandler.removeCallbacksAndMessages(null);
                Message message = Message.obtain();
                workingHandler.sendMessage(message);
                break;
            case 6001://停止上传
                KLog.e("收到消息：停止上传");
                // Removing pending messages keeps the chain from continuing, and cancelling the
                // task stops the transfer in flight.
                workingHandler.removeCallbacksAndMessages(null);
                if (ossAsyncTask != null) {
                    ossAsyncTask.cancel();
                }
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        workingHandler.removeCallbacksAndMessages(null);
        // Pending messages are removed first; quitSafely then ends the looper once the work
        // already due is done.
        handlerThread.quitSafely();
    }
}
