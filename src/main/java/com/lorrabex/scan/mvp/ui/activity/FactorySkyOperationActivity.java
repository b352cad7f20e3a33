package com.lorrabex.scan.mvp.ui.activity;

/**
 * 航拍(SKY)项目的操作界面：与拍照操作界面相同（照片列表、导入、标注、场景名、上传），
 * 航拍项目不是主机项目，所以不显示蓝牙状态和地图关联。由 HomePresenter 启动，参数 long "projectId"。
 */
public class FactorySkyOperationActivity extends FactoryOperationActivity {
}
