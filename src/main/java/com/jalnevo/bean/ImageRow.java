/*
 * Holds one image record used in three ways: greenDAO persists its non-transient fields, a Parcel
 * carries every field (transient ones included) between screens, and adapters and activities read
 * and write it through plain accessors. Camera-side state such as file ids, thumbnail and progress
 * is marked @Transient, so it lives only as long as the object. The Parcel constructor and
 * writeToParcel must list the fields in one shared order, because neither stores names, only
 * values in sequence.
 */
package com.jalnevo.bean;

import android.os.Parcel;
import android.os.Parcelable;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;
import org.greenrobot.greendao.annotation.Transient;

/**
 * 一张全景图（或平面图）的记录，由 ThetaDao 存进数据库，也通过 Intent 传递（Parcelable）。
 * 标 @Transient 的是只在内存里用的相机/进度信息。
 */
@Entity
public class ImageRow implements Parcelable {
    /**
     * Boxed primary key; null means the row has not been inserted yet, and with autoincrement
     * greenDAO assigns the next value on insert.
     */
    @Id(autoincrement = true)
    private Long id;
    /** 相机上的 JPEG 地址 */
    @Transient
    private String fileId;
    /** 相机上的 DNG 地址，只拍 JPEG 时为 null */
    @Transient
    private String dngFileId;
    /** 缩略图 JPEG 数据 */
    @Transient
    private byte[] thumbnail;
    /** 是照片（不是视频） */
    @Transient
    private boolean isPhoto;
    /** 从相机下载的进度 0-100 */
    @Transient
    private int getProgress;
    /** 上传进度 0-100 */
    @Transient
    private int uploadProgress;
    /**
     * Boxed like id, so an unset project stays null in the database and across a Parcel, where it
     * costs a presence byte plus the long.
     */
    private Long projectId;
    private Long projectUid;
    private String projectName;
    private String standingPositionUUID;
    /**
     * Primitive int, so an unset value reads as 0 rather than null, both on a new row and after a
     * round trip through a Parcel.
     */
    private int standingPositionId;
    /** 所在站点（标签）id，-1 为未绑定 */
    private long locationId;
    private long floorPlanPictureId;
    /**
     * TakePhotoActivity fills this with the part of the camera file id after the last '/', and
     * ImageAdapter shows it under each grid cell.
     */
    private String fileName;
    private String originalFileName;
    private String saveFileName;
    /** 本地 JPEG 路径 */
    private String filePath;
    /** 本地 DNG 路径 */
    private String dngFilePath;
    /** OSS 上的下载地址 */
    private String downloadName;
    private boolean upload;
    private boolean isOssUpdate;
    /** 正在从相机传输 */
    private boolean isLoadingTheta;
    private String uploaderName;
    private long uploaderId;
    /** yyyyMMddHHmmss */
    private String captureDate;
    private long createTime;
    private String iso;
    private String shutter;
    private String exposure;
    private boolean hdr;
    /** 拍摄高度（毫米），"1500" 室内，"1700" 室外 */
    private String height;
    private String sceneName;
    private String note;
    /** 已标出与另一张图的位置关系 */
    private boolean hasTag;
    private String attachImageName;
    private String wPercent;
    private String hPercent;
    private boolean isCheckedInScene;
    /** 合成图 */
    private boolean isCompositeGraph;

    /**
     * Leaves every field at its Java default: null references, 0 numbers, false flags.
     * TakePhotoActivity builds its new rows this way before setting ids, name and height.
     */
    public ImageRow() {
    }

    /**
     * 从 Parcel 读回；传入空的 Parcel.obtain() 时得到全是默认值的新记录。
     */
    public ImageRow(Parcel in) {
        // Each boxed or array field is preceded by a one-byte presence flag written by
        // writeToParcel; a 0 flag means null and nothing else follows, so the next read starts at
        // the following field.
        id = in.readByte() == 0 ? null : in.readLong();
        // Strings go through writeString/readString, which carry null themselves, so they need no
        // separate flag.
        fileId = in.readString();
        dngFileId = in.readString();
        // Presence flag, then the array as stored by writeByteArray; a null thumbnail comes back
        // as null rather than as an empty array.
        thumbnail = in.readByte() == 0 ? null : in.createByteArray();
        // Booleans travel as one byte, written as 1 or 0; any nonzero byte reads back as true.
        isPhoto = in.readByte() != 0;
        // Progress values are read back as plain ints, with no range check, so whatever was
        // written returns unchanged.
        getProgress = in.readInt();
        uploadProgress = in.readInt();
        projectId = in.readByte() == 0 ? null : in.readLong();
        projectUid = in.readByte() == 0 ? null : in.readLong();
        projectName = in.readString();
        standingPositionUUID = in.readString();
        standingPositionId = in.readInt();
        // locationId and floorPlanPictureId are primitives and are written unconditionally as
        // longs, so an unbound locationId of -1 survives as -1.
        locationId = in.readLong();
        floorPlanPictureId = in.readLong();
        fileName = in.readString();
        originalFileName = in.readString();
        saveFileName = in.readString();
        filePath = in.readString();
        dngFilePath = in.readString();
        downloadName = in.readString();
        upload = in.readByte() != 0;
        isOssUpdate = in.readByte() != 0;
        isLoadingTheta = in.readByte() != 0;
        uploaderName = in.readString();
        uploaderId = in.readLong();
        captureDate = in.readString();
        createTime = in.readLong();
        iso = in.readString();
        shutter = in.readString();
        exposure = in.readString();
        hdr = in.readByte() != 0;
        height = in.readString();
        sceneName = in.readString();
        note = in.readString();
        hasTag = in.readByte() != 0;
        attachImageName = in.readString();
        wPercent = in.readString();
        hPercent = in.readString();
        isCheckedInScene = in.readByte() != 0;
        isCompositeGraph = in.readByte() != 0;
    }

    /**
     * Writes fields in exactly the order the Parcel constructor reads them. Adding, removing or
     * reordering a field here needs the same change there, or every later field is read from the
     * wrong offset.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Example: id 42 is written as byte 1 followed by long 42. A null id is written as the
        // single byte 0, and the reader then moves straight on to fileId.
        dest.writeByte((byte) (id == null ? 0 : 1));
        if (id != null) {
            dest.writeLong(id);
        }
        dest.writeString(fileId);
        dest.writeString(dngFileId);
        // Same flag scheme as id; the reader calls createByteArray only when the flag is 1.
        dest.writeByte((byte) (thumbnail == null ? 0 : 1));
        if (thumbnail != null) {
            dest.writeByteArray(thumbnail);
        }
        dest.writeByte((byte) (isPhoto ? 1 : 0));
        dest.writeInt(getProgress);
        dest.writeInt(uploadProgress);
        dest.writeByte((byte) (projectId == null ? 0 : 1));
        if (projectId != null) {
            dest.writeLong(projectId);
        }
        dest.writeByte((byte) (projectUid == null ? 0 : 1));
        if (projectUid != null) {
            dest.writeLong(projectUid);
        }
        dest.writeString(projectName);
        dest.writeString(standingPositionUUID);
        dest.writeInt(standingPositionId);
        dest.writeLong(locationId);
        dest.writeLong(floorPlanPictureId);
        dest.writeString(fileName);
        dest.writeString(originalFileName);
        dest.writeString(saveFileName);
        dest.writeString(filePath);
        dest.writeString(dngFilePath);
        dest.writeString(downloadName);
        dest.writeByte((byte) (upload ? 1 : 0));
        dest.writeByte((byte) (isOssUpdate ? 1 : 0));
        dest.writeByte((byte) (isLoadingTheta ? 1 : 0));
        dest.writeString(uploaderName);
        dest.writeLong(uploaderId);
        dest.writeString(captureDate);
        dest.writeLong(createTime);
        dest.writeString(iso);
        dest.writeString(shutter);
        dest.writeString(exposure);
        dest.writeByte((byte) (hdr ? 1 : 0));
        dest.writeString(height);
        dest.writeString(sceneName);
        dest.writeString(note);
        dest.writeByte((byte) (hasTag ? 1 : 0));
        dest.writeString(attachImageName);
        dest.writeString(wPercent);
        dest.writeString(hPercent);
        dest.writeByte((byte) (isCheckedInScene ? 1 : 0));
        dest.writeByte((byte) (isCompositeGraph ? 1 : 0));
    }

    /**
     * Returns 0 because no field is a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Lets Android rebuild rows from a Parcel, for example when TakePhotoActivity returns a row as
     * an Intent extra; newArray only allocates and fills nothing.
     */
    public static final Creator<ImageRow> CREATOR = new Creator<ImageRow>() {
        @Override
        public ImageRow createFromParcel(Parcel in) {
            return new ImageRow(in);
        }

        @Override
        public ImageRow[] newArray(int size) {
            return new ImageRow[size];
        }
    };

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getFileId() {
        return fileId;
    }

    /**
     * TakePhotoActivity sets the JPEG id here and the DNG id through setDngFileId, both from the
     * ids the camera reports after a shot.
     */
    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public String getDngFileId() {
        return dngFileId;
    }

    public void setDngFileId(String dngFileId) {
        this.dngFileId = dngFileId;
    }

    public byte[] getThumbnail() {
        return thumbnail;
    }

    /**
     * Stores the array reference as given; TakePhotoActivity passes JPEG bytes, or null when no
     * thumbnail could be fetched.
     */
    public void setThumbnail(byte[] thumbnail) {
        this.thumbnail = thumbnail;
    }

    public boolean isPhoto() {
        return isPhoto;
    }

    public void setIsPhoto(boolean isPhoto) {
        this.isPhoto = isPhoto;
    }

    public int getGetProgress() {
        return getProgress;
    }

    public void setGetProgress(int getProgress) {
        this.getProgress = getProgress;
    }

    public int getUploadProgress() {
        return uploadProgress;
    }

    public void setUploadProgress(int uploadProgress) {
        this.uploadProgress = uploadProgress;
    }

    public Long getProjectId() {
        return projectId;
    }

    public void setProjectId(Long projectId) {
        this.projectId = projectId;
    }

    public Long getProjectUid() {
        return projectUid;
    }

    public void setProjectUid(Long projectUid) {
        this.projectUid = projectUid;
    }

    public String getProjectName() {
        return projectName;
    }

    public void setProjectName(String projectName) {
        this.projectName = projectName;
    }

    public String getStandingPositionUUID() {
        return standingPositionUUID;
    }

    public void setStandingPositionUUID(String standingPositionUUID) {
        this.standingPositionUUID = standingPositionUUID;
    }

    public int getStandingPositionId() {
        return standingPositionId;
    }

    public void setStandingPositionId(int standingPositionId) {
        this.standingPositionId = standingPositionId;
    }

    public long getLocationId() {
        return locationId;
    }

    public void setLocationId(long locationId) {
        this.locationId = locationId;
    }

    public long getFloorPlanPictureId() {
        return floorPlanPictureId;
    }

    public void setFloorPlanPictureId(long floorPlanPictureId) {
        this.floorPlanPictureId = floorPlanPictureId;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getOriginalFileName() {
        return originalFileName;
    }

    public void setOriginalFileName(String originalFileName) {
        this.originalFileName = originalFileName;
    }

    public String getSaveFileName() {
        return saveFileName;
    }

    public void setSaveFileName(String saveFileName) {
        this.saveFileName = saveFileName;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getDngFilePath() {
        return dngFilePath;
    }

    public void setDngFilePath(String dngFilePath) {
        this.dngFilePath = dngFilePath;
    }

    public String getDownloadName() {
        return downloadName;
    }

    public void setDownloadName(String downloadName) {
        this.downloadName = downloadName;
    }

    public boolean isUpload() {
        return upload;
    }

    public void setUpload(boolean upload) {
        this.upload = upload;
    }

    public boolean getIsOssUpdate() {
        return isOssUpdate;
    }

    public void setIsOssUpdate(boolean isOssUpdate) {
        this.isOssUpdate = isOssUpdate;
    }

    /**
     * Returns the same field as isLoadingTheta(); both accessor names read it.
     */
    public boolean getIsLoadingTheta() {
        return isLoadingTheta;
    }

    public boolean isLoadingTheta() {
        return isLoadingTheta;
    }

    /**
     * TakePhotoActivity sets this to true on rows it hands to GetThetaService in project mode.
     */
    public void setIsLoadingTheta(boolean isLoadingTheta) {
        this.isLoadingTheta = isLoadingTheta;
    }

    public String getUploaderName() {
        return uploaderName;
    }

    public void setUploaderName(String uploaderName) {
        this.uploaderName = uploaderName;
    }

    public long getUploaderId() {
        return uploaderId;
    }

    public void setUploaderId(long uploaderId) {
        this.uploaderId = uploaderId;
    }

    public String getCaptureDate() {
        return captureDate;
    }

    public void setCaptureDate(String captureDate) {
        this.captureDate = captureDate;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public String getIso() {
        return iso;
    }

    public void setIso(String iso) {
        this.iso = iso;
    }

    public String getShutter() {
        return shutter;
    }

    public void setShutter(String shutter) {
        this.shutter = shutter;
    }

    public String getExposure() {
        return exposure;
    }

    public void setExposure(String exposure) {
        this.exposure = exposure;
    }

    public boolean getHdr() {
        return hdr;
    }

    public void setHdr(boolean hdr) {
        this.hdr = hdr;
    }

    public String getHeight() {
        return height;
    }

    /**
     * TakePhotoActivity copies its height text here, which may be a custom digit string besides
     * 1500 and 1700.
     */
    public void setHeight(String height) {
        this.height = height;
    }

    public String getSceneName() {
        return sceneName;
    }

    public void setSceneName(String sceneName) {
        this.sceneName = sceneName;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public boolean getHasTag() {
        return hasTag;
    }

    public void setHasTag(boolean hasTag) {
        this.hasTag = hasTag;
    }

    public String getAttachImageName() {
        return attachImageName;
    }

    public void setAttachImageName(String attachImageName) {
        this.attachImageName = attachImageName;
    }

    public String getWPercent() {
        return wPercent;
    }

    public void setWPercent(String wPercent) {
        this.wPercent = wPercent;
    }

    public String getHPercent() {
        return hPercent;
    }

    public void setHPercent(String hPercent) {
        this.hPercent = hPercent;
    }

    public boolean getIsCheckedInScene() {
        return isCheckedInScene;
    }

    public void setIsCheckedInScene(boolean isCheckedInScene) {
        this.isCheckedInScene = isCheckedInScene;
    }

    public boolean getIsCompositeGraph() {
        return isCompositeGraph;
    }

    public void setIsCompositeGraph(boolean isCompositeGraph) {
        this.isCompositeGraph = isCompositeGraph;
    }
}
