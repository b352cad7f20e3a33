package com.lorrabex.scan.greendao.entity;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Generated;
import org.greenrobot.greendao.annotation.Id;

/**
 * 工厂版项目
 */
@Entity
public class FactoryProject {
    @Id(autoincrement = true)
    private Long id;
    // 服务端项目uid
    private Long uid;
    // 项目名称
    private String projectName;
    // 项目类型，ProjectType的ordinal
    private int projectType;
    // 项目在oss上的保存名
    private String projectOSSSaveName;
    // 原始全景图oss路径（以"/"结尾）
    private String panoramaOriginOssUrl;
    // 全景图oss路径（以"/"结尾）
    private String panoramaOssUrl;
    // 解算完成后的全景链接
    private String panoramaUrl;
    // 扫描地址
    private String scanLocation;
    // gnsskey文件本地路径
    private String gnsskeyPath;
    // gnsskey文件是否已上传到oss
    private boolean isGnsskeyUploadedToOss;
    // profile_v2.txt是否需要重新上传
    private boolean isProfileNeedUpdate;
    // phone_num.json是否需要重新上传
    private boolean isProjectInfoNeedUpdate;
    // 是否完成操作
    private boolean isOperationCompleted;
    // 是否已激活解算
    private boolean isActivatedSolver;
    // 是否解算完成
    private boolean isSolverFinished;
    // 项目封面图片名
    private String headImgName;
    // 图片计数器，用于生成图片名
    private long imageCounter;
    // 平面图比例
    private float planScale = 1f;
    // 联系电话
    private String phoneNum;
    // 项目描述
    private String projectDescription;
    // 是否公开
    private boolean isOpened;
    // 是否上线
    private boolean isOnline;
    // 背景音乐
    private long bgmUid;
    private String bgmSongName;
    private String bgmFileName;
    private String bgmResourceUrl;
    private String bgmMd5;

    @Generated(hash = 1178158573)
    public FactoryProject(Long id, Long uid, String projectName, int projectType,
            String projectOSSSaveName, String panoramaOriginOssUrl, String panoramaOssUrl,
            String panoramaUrl, String scanLocation, String gnsskeyPath,
            boolean isGnsskeyUploadedToOss, boolean isProfileNeedUpdate,
            boolean isProjectInfoNeedUpdate, boolean isOperationCompleted,
            boolean isActivatedSolver, boolean isSolverFinished, String headImgName,
            long imageCounter, float planScale, String phoneNum, String projectDescription,
            boolean isOpened, boolean isOnline, long bgmUid, String bgmSongName,
            String bgmFileName, String bgmResourceUrl, String bgmMd5) {
        this.id = id;
        this.uid = uid;
        this.projectName = projectName;
        this.projectType = projectType;
        this.projectOSSSaveName = projectOSSSaveName;
        this.panoramaOriginOssUrl = panoramaOriginOssUrl;
        this.panoramaOssUrl = panoramaOssUrl;
        this.panoramaUrl = panoramaUrl;
        this.scanLocation = scanLocation;
        this.gnsskeyPath = gnsskeyPath;
        this.isGnsskeyUploadedToOss = isGnsskeyUploadedToOss;
        this.isProfileNeedUpdate = isProfileNeedUpdate;
        this.isProjectInfoNeedUpdate = isProjectInfoNeedUpdate;
        this.isOperationCompleted = isOperationCompleted;
        this.isActivatedSolver = isActivatedSolver;
        this.isSolverFinished = isSolverFinished;
        this.headImgName = headImgName;
        this.imageCounter = imageCounter;
        this.planScale = planScale;
        this.phoneNum = phoneNum;
        this.projectDescription = projectDescription;
        this.isOpened = isOpened;
        this.isOnline = isOnline;
        this.bgmUid = bgmUid;
        this.bgmSongName = bgmSongName;
        this.bgmFileName = bgmFileName;
        this.bgmResourceUrl = bgmResourceUrl;
        this.bgmMd5 = bgmMd5;
    }

    @Generated(hash = -1783943560)
    public FactoryProject() {
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getUid() {
        return this.uid;
    }

    public void setUid(Long uid) {
        this.uid = uid;
    }

    public String getProjectName() {
        return this.projectName;
    }

    public void setProjectName(String projectName) {
        this.projectName = projectName;
    }

    public int getProjectType() {
        return this.projectType;
    }

    public void setProjectType(int projectType) {
        this.projectType = projectType;
    }

    public String getProjectOSSSaveName() {
        return this.projectOSSSaveName;
    }

    public void setProjectOSSSaveName(String projectOSSSaveName) {
        this.projectOSSSaveName = projectOSSSaveName;
    }

    public String getPanoramaOriginOssUrl() {
        return this.panoramaOriginOssUrl;
    }

    public void setPanoramaOriginOssUrl(String panoramaOriginOssUrl) {
        this.panoramaOriginOssUrl = panoramaOriginOssUrl;
    }

    public String getPanoramaOssUrl() {
        return this.panoramaOssUrl;
    }

    public void setPanoramaOssUrl(String panoramaOssUrl) {
        this.panoramaOssUrl = panoramaOssUrl;
    }

    public String getPanoramaUrl() {
        return this.panoramaUrl;
    }

    public void setPanoramaUrl(String panoramaUrl) {
        this.panoramaUrl = panoramaUrl;
    }

    public String getScanLocation() {
        return this.scanLocation;
    }

    public void setScanLocation(String scanLocation) {
        this.scanLocation = scanLocation;
    }

    public String getGnsskeyPath() {
        return this.gnsskeyPath;
    }

    public void setGnsskeyPath(String gnsskeyPath) {
        this.gnsskeyPath = gnsskeyPath;
    }

    public boolean getIsGnsskeyUploadedToOss() {
        return this.isGnsskeyUploadedToOss;
    }

    public void setIsGnsskeyUploadedToOss(boolean isGnsskeyUploadedToOss) {
        this.isGnsskeyUploadedToOss = isGnsskeyUploadedToOss;
    }

    public boolean getIsProfileNeedUpdate() {
        return this.isProfileNeedUpdate;
    }

    public void setIsProfileNeedUpdate(boolean isProfileNeedUpdate) {
        this.isProfileNeedUpdate = isProfileNeedUpdate;
    }

    public boolean getIsProjectInfoNeedUpdate() {
        return this.isProjectInfoNeedUpdate;
    }

    public void setIsProjectInfoNeedUpdate(boolean isProjectInfoNeedUpdate) {
        this.isProjectInfoNeedUpdate = isProjectInfoNeedUpdate;
    }

    public boolean getIsOperationCompleted() {
        return this.isOperationCompleted;
    }

    public void setIsOperationCompleted(boolean isOperationCompleted) {
        this.isOperationCompleted = isOperationCompleted;
    }

    public boolean getIsActivatedSolver() {
        return this.isActivatedSolver;
    }

    public void setIsActivatedSolver(boolean isActivatedSolver) {
        this.isActivatedSolver = isActivatedSolver;
    }

    public boolean getIsSolverFinished() {
        return this.isSolverFinished;
    }

    public void setIsSolverFinished(boolean isSolverFinished) {
        this.isSolverFinished = isSolverFinished;
    }

    public String getHeadImgName() {
        return this.headImgName;
    }

    public void setHeadImgName(String headImgName) {
        this.headImgName = headImgName;
    }

    public long getImageCounter() {
        return this.imageCounter;
    }

    public void setImageCounter(long imageCounter) {
        this.imageCounter = imageCounter;
    }

    public float getPlanScale() {
        return this.planScale;
    }

    public void setPlanScale(float planScale) {
        this.planScale = planScale;
    }

    public String getPhoneNum() {
        return this.phoneNum;
    }

    public void setPhoneNum(String phoneNum) {
        this.phoneNum = phoneNum;
    }

    public String getProjectDescription() {
        return this.projectDescription;
    }

    public void setProjectDescription(String projectDescription) {
        this.projectDescription = projectDescription;
    }

    public boolean getIsOpened() {
        return this.isOpened;
    }

    public void setIsOpened(boolean isOpened) {
        this.isOpened = isOpened;
    }

    public boolean getIsOnline() {
        return this.isOnline;
    }

    public void setIsOnline(boolean isOnline) {
        this.isOnline = isOnline;
    }

    public long getBgmUid() {
        return this.bgmUid;
    }

    public void setBgmUid(long bgmUid) {
        this.bgmUid = bgmUid;
    }

    public String getBgmSongName() {
        return this.bgmSongName;
    }

    public void setBgmSongName(String bgmSongName) {
        this.bgmSongName = bgmSongName;
    }

    public String getBgmFileName() {
        return this.bgmFileName;
    }

    public void setBgmFileName(String bgmFileName) {
        this.bgmFileName = bgmFileName;
    }

    public String getBgmResourceUrl() {
        return this.bgmResourceUrl;
    }

    public void setBgmResourceUrl(String bgmResourceUrl) {
        this.bgmResourceUrl = bgmResourceUrl;
    }

    public String getBgmMd5() {
        return this.bgmMd5;
    }

    public void setBgmMd5(String bgmMd5) {
        this.bgmMd5 = bgmMd5;
    }
}
