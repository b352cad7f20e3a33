/*
 * Declares the HTTP endpoints the app calls, as a Retrofit service interface; Retrofit builds the
 * implementation from the annotations at runtime. Each method describes one request. The
 * annotation gives the verb and path, and the @Path, @Query, @Field, @Part, @PartMap and @Body
 * arguments fill in the URL, the form fields, the multipart parts or a converted body. Relative
 * paths resolve against the Retrofit instance's base URL, while an absolute URL in an annotation
 * or a @Url argument replaces it. Methods returning Flowable or Observable send nothing until
 * subscribed, those returning Call send only on execute or enqueue, and the interface holds no
 * state of its own.
 */
package com.lorrabex.scan.retrofit;

import com.lorrabex.scan.greendao.entity.CameraEntity;
import com.lorrabex.scan.greendao.entity.FactoryUser;
import com.lorrabex.scan.greendao.entity.FaroEntity;
import com.lorrabex.scan.greendao.entity.FaroPlyPicEntity;
import com.lorrabex.scan.greendao.entity.FloorPlanPicture;
import com.lorrabex.scan.greendao.entity.Line;
import com.lorrabex.scan.greendao.entity.Project;
import com.lorrabex.scan.greendao.entity.User;
import com.lorrabex.scan.greendao.entity.UserColor;
import com.lorrabex.scan.mvp.model.entity.AppVersion;
import com.lorrabex.scan.mvp.model.entity.CategoryEntity;
import com.lorrabex.scan.mvp.model.entity.Pagelist;
import com.lorrabex.scan.mvp.model.entity.RemoteProjectBean;
import com.lorrabex.scan.mvp.model.entity.RentingDetailBean;
import com.lorrabex.scan.mvp.model.entity.SecondHandDetailBean;
import com.lorrabex.scan.retrofit.response.AllProjectResponse;
import com.lorrabex.scan.retrofit.response.AtlasResponse;
import com.lorrabex.scan.retrofit.response.BaiduLocationResult;
import com.lorrabex.scan.retrofit.response.BaseResponse;
import com.lorrabex.scan.retrofit.response.DataAndExtraResponse;
import com.lorrabex.scan.retrofit.response.FactoryProjectInteractor;
import com.lorrabex.scan.retrofit.response.GetBgmsInteractor;
import com.lorrabex.scan.retrofit.response.GetTradedSitesInteractor;
import com.lorrabex.scan.retrofit.response.LeaseOrderInteractor;
import com.lorrabex.scan.retrofit.response.ManufactureUnifiedOrderInteractor;
import com.lorrabex.scan.retrofit.response.NetResponse;
import com.lorrabex.scan.retrofit.response.OrderStateInteractor;
import com.lorrabex.scan.retrofit.response.PhotographicEquipmentInteractor;
import com.lorrabex.scan.retrofit.response.PreSceneBean;
import com.lorrabex.scan.retrofit.response.ProfileBean;
import com.lorrabex.scan.retrofit.response.SceneBean;
import com.lorrabex.scan.retrofit.response.StandThetaResponse;
import com.lorrabex.scan.retrofit.response.StandingPosition;
import com.lorrabex.scan.retrofit.response.UpImgResponse;

import io.reactivex.Flowable;
import io.reactivex.Observable;

import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.PATCH;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Part;
import retrofit2.http.PartMap;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Url;

/**
 * Methods fall roughly into login and profile, projects and workers, lines and standing positions,
 * floor plans and scanner files, models with their tags, music and sale details, equipment, leases
 * and payment orders, and scenes. Under RxJava2's call adapter each request emits one value and
 * then completes, and a non-2xx status arrives as an HttpException error. The response wrappers
 * are filled by the converter from the reply body, so a failure the server reports inside a 2xx
 * body reaches onNext and is left to the caller to check.
 */
public interface ScanApi {
    /**
     * The path has no leading slash, so Retrofit appends it to the base URL's own path rather than
     * to the host root; this holds for every relative path in the interface. The request carries
     * no arguments, so it sends only what the client adds to every call.
     */
    @GET("c/profile")
    Flowable<NetResponse<ProfileBean>> getProfile();

    /**
     * 登录
     *
     * @param phone    手机号
     * @param password 密码
     * @return FactoryUser
     */
    @FormUrlEncoded
    @POST("c/login")
    Flowable<NetResponse<FactoryUser>> login(@Field("phone") String phone, @Field("password") String password);


    /**
     * 获取全景列表
     *
     * @param projectId
     * @return
     */
    @GET("project/getProjectById")
    Flowable<AtlasResponse> getAtlasImgs(@Query("projectId") String projectId);


    /**
     * The caller passes the whole endpoint URL, which replaces the base URL for this call, and
     * Retrofit appends standingPositionUUID as a query parameter. If the URL already has a query
     * such as "?a=1", the parameter is added after it as "&standingPositionUUID=…". The raw
     * NetResponse leaves the payload type unbound, so the converter has no model class to build
     * the data into.
     */
    @GET
    Flowable<NetResponse> getFaroStandPly(@Url String url, @Query("standingPositionUUID") String standingPositionUUID);


    /**
     * 根据平面图获取偏移后的faro
     * floorPlanPictureId:"758392"
     * projectId:"140578"
     *
     * @param projectId
     * @param floorPlanPictureId
     * @return
     */
    @GET("file/getFaroPlyPicInfo")
    Flowable<NetResponse<List<FaroPlyPicEntity>>> getFaroPlyPicInfo(@Query("projectId") Long projectId, @Query("floorPicId") Long floorPlanPictureId);

    /**
     * 创建工程
     *
     * @param project
     * @return
     */
    @POST("project/createProject")
    Flowable<BaseResponse> createProject(@Body AllProjectResponse.DataBean project);

    /**
     * 编辑已有工程
     *
     * @param project
     * @return
     */
    @POST("project/editProject")
    Flowable<BaseResponse> editProject(@Body AllProjectResponse.DataBean project);

    /**
     * 取得工程列表
     *
     * @param companyName
     * @param page
     * @param pageSize
     * @return
     */
    @GET("project/getAllProjectList")
    Observable<NetResponse<List<Project>>> getAllProjectList(@Query("companyName") String companyName, @Query("page") int page, @Query("pageSize") int pageSize);

    /**
     * 个人查看自己的project
     *
     * @param userId   操作人id
     * @param page
     * @param pageSize
     * @return
     */
    @GET("project/getProjectListByUserId")
    Observable<NetResponse<List<Project>>> getProjectListByUserId(@Query("userId") long userId, @Query("page") int page, @Query("pageSize") int pageSize);

    @FormUrlEncoded
    @POST("project/editWorkers")
    Flowable<BaseResponse> editWorks(@Field("projectId") long projectId, @Field("users") String users);

    /**
     * 获取公司的工人列表
     *
     * @param companyId
     * @return
     */
    @GET("user/getCompanyWorkers")
    Flowable<NetResponse<List<User>>> getWorkers(@Query("companyId") long companyId);

    /**
     * 保存线
     *
     * @param line
     * @return
     */
    @POST("project/saveLine")
    Call<NetResponse<Line>> saveLine(@Body Line line);

    /**
     * 删除线
     *
     * @param lineUUID
     * @return
     */
    @POST("project/deleteLine")
    Call<NetResponse<Line>> deleteLine(@Query("lineUUID") String lineUUID);

    /**
     * 更新飞雷申获取的测量点列表
     *
     * @param body
     * @return
     */
    @POST("project/updateStandingPosition")
    Flowable<NetResponse<StandingPosition>> updateStandingPosition(@Body RequestBody body);

    /**
     * 添加数字标点
     *
     * @param body
     * @return
     */
    @POST("project/addStandingPosition")
    Flowable<NetResponse<StandingPosition>> addStandingPosition(@Body RequestBody body);

    /**
     * The caller builds the RequestBody, including its media type and the serialized list, so
     * nothing here checks the shape of the list. The reply is parsed into a single
     * StandingPosition model, the same response type as the single-item add and update calls
     * above.
     */
    @POST("project/addStandingPositionList")
    Flowable<NetResponse<StandingPosition>> addStandingPositionList(@Body RequestBody list);

    /**
     * 获取房间内的所有测量点
     * {"userLog":false,"standingPosition":{"uuid":"7671351a-898d-4e37-a21e-6cbec257b0b6","stateCode":0,"orderIndex":10,"name":"0","directionLegacy":0,"floorPlanPictureId":776004,"imgX":-0.0019,"imgY":-0.061,"cameras":[]},"searchCriteria":2}
     * 获取房间内的所有测量点
     *
     * @param standingPositionUUID
     * @return
     */
    @GET("project/getStandingPositionByUUID")
    Flowable<StandThetaResponse> getStandingPositionByUUID(@Query("standingPositionUUID") String standingPositionUUID);

    /**
     * 删除测量点
     *
     * @param StandUUID
     * @return
     */
    @GET("project/deleteStandingPosition")
    Flowable<NetResponse<String>> deleteStandingPosition(@Query("standingPositionUUID") String StandUUID);


    /**
     * postTheta
     *
     * @param map
     * @return
     */
    @Multipart
    @POST("file/uploadThetaFileInfoWithOSS")
    Flowable<BaseResponse> postTheta(@PartMap Map<String, RequestBody> map);

    /**
     * postImg
     *
     * @param projectId
     * @param file
     * @param pxEachMeter
     * @param uploaderId
     * @param uploaderName
     * @param fileName
     * @param is_complete
     * @return
     */
    @Multipart
    @POST("file/uploadFloorPlanPicture")
    Flowable<UpImgResponse> postImg(
            @Part("fileName") RequestBody fileName,
            @Part("file\";filename=\"image\"") RequestBody file,
            @Part("projectId") RequestBody projectId,
            @Part("pxEachMeter") RequestBody pxEachMeter,
            @Part("uploaderId") RequestBody uploaderId,
            @Part("uploaderName") RequestBody uploaderName,
            @Part("isComplete") boolean is_complete
    );

    /**
     * Multipart POST. The two booleans are not RequestBody, so Retrofit runs each through the
     * configured request-body converter to make its part. The map then adds one part per entry,
     * with the key as the part name. Retrofit throws IllegalArgumentException if the map itself,
     * any key or any value is null, so every entry must be filled before the call.
     */
    @Multipart
    @POST("file/updateFloorPlanPictureToOSS")
    Flowable<NetResponse<FloorPlanPicture>> updateFloorPlanPictureToOSS(@Part("isComplete") boolean isComplete,
                                                                        @Part("complete") boolean complete, @PartMap Map<String, RequestBody> map);

    /**
     * Same part layout and null rules as updateFloorPlanPictureToOSS, but posted to the upload
     * endpoint instead of the update one. A caller can build one map and one pair of flags and
     * send them to either endpoint. Both return the stored FloorPlanPicture inside NetResponse.
     */
    @Multipart
    @POST("file/uploadFloorPlanPictureToOSS")
    Flowable<NetResponse<FloorPlanPicture>> uploadFloorPlanPictureToOSS(@Part("isComplete") boolean isComplete,
                                                                        @Part("complete") boolean complete, @PartMap Map<String, RequestBody> map);

    /**
     * 删除平面图
     *
     * @param deletePlanIds
     * @return
     */
    @FormUrlEncoded
    @POST("project/deleteFloorPlanPictureByIds")
    Flowable<BaseResponse> deletePlanPic(@Field("floorPlanPictureIds") String deletePlanIds);

    /**
     * postFaro
     *
     * @param map
     * @return
     */
    @Multipart
    @POST("file/uploadFaroFileInfoWithOSS")
    Flowable<NetResponse<FaroEntity>> postFaro(@PartMap Map<String, RequestBody> map);

    /**
     * 上传faro文件
     *
     * @param file
     * @param map
     * @return
     */
    @Multipart
    @POST("file/uploadFaroFile")
    Flowable<BaseResponse> postFaro(@Part MultipartBody.Part file, @PartMap Map<String, RequestBody> map);

    /**
     * postCamera
     *
     * @param map
     * @return
     */
    @Multipart
    @POST("file/uploadCameraFileInfoWithOSS")
    Flowable<NetResponse<CameraEntity>> postCamera(@PartMap Map<String, RequestBody> map);

    /**
     * postFaroFileName
     *
     * @param map
     * @return
     */
    @Multipart
    @POST("file/uploadFaroFileInfoWithOSS")
    Flowable<NetResponse<FaroEntity>> postFaroFileName(@PartMap Map<String, RequestBody> map);

    /**
     * 获取分类
     *
     * @return
     */
    @GET("open/categories")
    Flowable<NetResponse<List<CategoryEntity>>> getCategories();

    /**
     * 获取标签
     *
     * @param category
     */
    @GET("open/category/{id}/tags")
    Flowable<NetResponse<List<String>>> getTagsByCategory(@Path("id") String category);

    /**
     * 获取工程标签
     *
     * @param uid
     * @return
     */
    @GET("model/{modelUid}/tags/all")
    Flowable<NetResponse<List<String>>> getAllProjectTags(@Path("modelUid") String uid);


    /**
     * Android向我们的服务上传一个空间标签
     *
     * @param uid
     * @param tags
     * @return
     */
    @POST("model/{modelUid}/tags/{tags}")
    Flowable<BaseResponse> addProjectTagsToModel(@Path("modelUid") String uid, @Path("tags") String tags);


    /**
     * 删除单个工程标签
     * 删除单个标签：删除工程标签，DELETE  "model/"+<模型uid>+"/tags"+"&& 标签名称"
     */
    @DELETE("model/{modelUid}/tags/{tags}")
    Flowable<BaseResponse> deleteProjectTagsInModel(@Path("modelUid") String uid, @Path("tags") String tags);


    /**
     * 关联背景音乐
     * bgm/{bgmUid}/correlation  :/model/{modelUid}/bgm/{bgmUid}/correlation
     *
     * @param modelUid
     * @param bgmUid
     * @return
     */
    @POST("model/{modelUid}/bgm/{bgmUid}/correlation")
    Flowable<NetResponse> correlateModelBgm(@Path("modelUid") long modelUid, @Path("bgmUid") long bgmUid);

    /**
     * 获取云端背景音乐配置文件
     *
     * @param pageNum
     * @param pageSize
     * @return
     */
    @GET("bgms")
    Flowable<NetResponse<GetBgmsInteractor>> getBgms(@Query("bgmSongName") String bgmSongName, @Query("pageNum") int pageNum, @Query("pageSize") int pageSize);

    /**
     * 创建模型
     *
     * @param project
     * @return
     */
    @POST("modelvo")
    Flowable<NetResponse<FactoryProjectInteractor>> createFactoryProject(@Body FactoryProjectInteractor project);

    /**
     * 获取模型列表
     * /app/client/{clientUid}/models/all
     *
     * @param clientUid
     * @return
     */
    @GET("app/client/{clientUid}/models/all")
    Flowable<NetResponse<List<FactoryProjectInteractor>>> getFactoryProjectListByUserId(@Path("clientUid") long clientUid);

    /**
     * 用flashair读取数据
     *
     * @return
     */
    @GET("http://flashair/command.cgi?op=100")
    Flowable<ResponseBody> getFlashFile(@Query("DIR") String serverPath);

    /**
     * 更新工程开通状态
     *
     * @param uid
     * @param open 是否开通
     * @return
     */
    @PATCH("model/{modelUid}/attr")
    Flowable<BaseResponse> modifyProjectAttr(@Path("modelUid") String uid, @Query("name") String modelName, @Query("desc") String modelDesc, @Query("opened") Boolean open, @Query("finished") Boolean finished);

    /**
     * 更新工程是否发布在线状态
     *
     * @param uid
     * @param open
     * @return
     */
    @PATCH("model/{uid}/onLined")
    Flowable<BaseResponse> setProjectOnlineStatus(@Path("uid") String uid, @Query("onLined") Boolean open);

    /**
     * 设置智能租房相关的信息
     *
     * @param worksUid
     * @param rentalPrice
     * @param rentalMode
     * @param roomNum
     * @param hallNum
     * @param bathroomNum
     * @param orientation
     * @param renovation
     * @return
     */

    @FormUrlEncoded
    @POST("model/{worksUid}/rentingDetail")
    Flowable<NetResponse> setRentingDetail(@Path("worksUid") long worksUid, @Field("rentalPrice") float rentalPrice, @Field("rentalMode") String rentalMode, @Field("roomNum") int roomNum,
                                           @Field("hallNum") int hallNum, @Field("bathroomNum") int bathroomNum, @Field("orientation") String orientation, @Field("renovation") String renovation);

    /**
     * The boxed Integer fields floor and propertyAge, and every String field, are dropped from the
     * form body when null, while the primitive price, area and room counts are always sent. For
     * example, floor = null and propertyAge = 5 give a body with propertyAge=5 and no floor field.
     * worksUid is written into the path, not the body.
     */
    @FormUrlEncoded
    @POST("model/{worksUid}/secondHandDetail")
    Flowable<NetResponse> setSecondHandDetail(@Path("worksUid") long worksUid
                , @Field("totalPrice") float totalPrice
                , @Field("area") float area
                , @Field("roomNum") int roomNum
                , @Field("hallNum") int hallNum
                , @Field("bathroomNum") int bathroomNum
                , @Field("orientation") String orientation
                , @Field("renovation") String renovation
                , @Field("floor") Integer floor
                , @Field("propertyRight") String propertyRight
                , @Field("propertyType") String propertyType
                , @Field("propertyAge") Integer propertyAge
                );


    /**
     * 取得智能租房的信息
     *
     * @param worksUid
     * @return
     */
    @GET("model/{worksUid}/rentingDetail")
    Flowable<NetResponse<RentingDetailBean>> getRentingDetail(@Path("worksUid") long worksUid);
    /**
     * 取得二手房的信息
     *
     * @param worksUid
     * @return
     */
    @GET("model/{worksUid}/secondHandDetail")
    Flowable<NetResponse<SecondHandDetailBean>> getSecondHandDetail(@Path("worksUid") long worksUid);

    /**
     * 查询用户交易现场数量
     * /model/{worksUid}/numOfTradedSites
     *
     * @param worksUid
     * @return
     */
    @GET("model/{modelUid}/numOfTradedSites")
    Flowable<NetResponse<GetTradedSitesInteractor>> getNumOfTradedSites(@Path("modelUid") long worksUid);

    /**
     * 模型交易现场确认：此接口被调用后，会生成出新的模型实例，统一个模型的实例被交易了三次，会有3个对象
     *
     * @param worksUid
     * @return
     */
    @POST("model/{modelUid}/activateSolver")
    Flowable<BaseResponse> activateSolver(@Path("modelUid") long worksUid);

    /**
     * 获取工程解锁状态{"21":"未解锁","22":"未解锁","24":"未解锁"}
     *
     * @param uid
     * @return
     */
    @GET("model/{modelUid}/finished")
    Flowable<NetResponse<Map<String, String>>> getFinished(@Path("modelUid") long uid);

    /**
     * 更新工程解锁状态
     *
     * @param uid
     * @param open
     * @return
     */
    @PATCH("model/{modelUid}/finished")
    Flowable<BaseResponse> updateFinished(@Path("modelUid") long uid, @Query("finished") boolean open);

    /**
     * 设置工程联系人，手机号码
     *
     * @param uid
     * @param contact
     * @return
     */
    @PATCH("model/{uid}/oss/attr")
    Flowable<BaseResponse> modifyProjectOssAttr(@Path("uid") long uid, @Query("contact") String contact);

    /**
     * 批量修改faro文件名
     *
     * @param faroEntities
     * @return
     */
    @POST("file/batchUpdateFaroFileName")
    Flowable<BaseResponse> changeFaroFileName(@Body List<FaroEntity> faroEntities);

    @GET
    Flowable<ResponseBody> downloadFaroFiles(@Url String url);

    /**
     * Sends the FaroEntity as the request body, serialized by the configured converter. This
     * differs from postFaro and postFaroFileName, which post multipart parts to the WithOSS
     * variant of this path. The server's copy of the entity comes back inside NetResponse.
     */
    @POST("file/uploadFaroFileInfo")
    Flowable<NetResponse<FaroEntity>> uploadFaroFileInfo(@Body FaroEntity faroEntity);

    /**
     * 通知点云服务
     *
     * @param faroEntity
     * @return
     */
    @POST("file/uploadPointCloud")
    Flowable<NetResponse<FaroEntity>> notifyPointCloudService(@Body FaroEntity faroEntity);


    // ------------------------------------------新商业化接口---------------------------------------------

    /**
     * GET
     *
     * @param location 纬度,经度
     * @param output   json
     * @param pois     1
     * @param ak       YOUR_BAIDU_MAP_AK
     * @return
     */
    @GET("http://api.map.baidu.com/geocoder/v2/")
    Observable<BaiduLocationResult> getBaiduLocation(@Query("coordtype") String coordtype, @Query("location") String location, @Query("output") String output, @Query("pois") String pois, @Query("ak") String ak);

    /**
     * 每次拍摄之前，登陆获取
     * 拍摄工具参数​ 有 登陆获取 拍摄工具参数接口
     *
     * @return
     */
    @GET("client/{clientUid}/photographicEquipment")
    Flowable<NetResponse<PhotographicEquipmentInteractor>> getPhotographicEquipment(@Path("clientUid") long clientUid);

    /**
     * 此接口为APP获取拍摄设备接口，给客户端用
     *
     * @return
     */
    @GET("owner/{phoneNumber}/photographicEquipment")
    Flowable<NetResponse<PhotographicEquipmentInteractor>> getPhotographicEquipmentByOwnerPN(@Path("phoneNumber") String phoneNumber);

    /**
     * Creates an equipment record by POSTing the whole PhotographicEquipmentInteractor as the
     * body. Its counterpart below uses the same body type with PATCH, so which endpoint runs
     * depends only on the method the caller picks.
     */
    @POST("photographicEquipment")
    Flowable<NetResponse<PhotographicEquipmentInteractor>> addPhotographicEquipment(@Body PhotographicEquipmentInteractor pei);

    /**
     * Updates an equipment record with PATCH on the same path as the add call. The whole object is
     * sent, and any field the converter skips (for example a null one, if nulls are not
     * serialized) is simply absent from the body.
     */
    @PATCH("photographicEquipment")
    Flowable<NetResponse<PhotographicEquipmentInteractor>> updatePhotographicEquipment(@Body PhotographicEquipmentInteractor pei);

    /**
     * Reads the lease order for the client whose uid is placed in the path. It returns the same
     * LeaseOrderInteractor type as leaseStart, so one model carries both the current order and the
     * result of starting a lease.
     */
    @GET("client/{clientUid}/lease")
    Flowable<NetResponse<LeaseOrderInteractor>> getLeaseOrder(@Path("clientUid") long clientUid);


    /**
     *  module name:                   启动租赁：此接口用于向上层应用表明此设备被租赁，
     *                                      服务端会监听到此事件并分配设备给下层应用。
     *  request URL & method:          /lease/start/{ownerUid}/{userUid} POST
     *  request header:                localhost:48080/lease/start/2/3?mobileDeviceUuid=randomString
     *  request parameters:            path: ownerUid表明上级应用Uid
     *  request parameters:            path: userUid表明下层应用Uid
     *                                 query: mobileDeviceUuid表明手机的UUID
     */
    @POST("lease/start/{ownerUid}/{userUid}")
    Flowable<NetResponse<LeaseOrderInteractor>> leaseStart(@Path("ownerUid") long ownerUid, @Path("userUid") long userUid, @Query("mobileDeviceUuid") String mobileUid);

    /**
     *  module name:                   结束租赁：此接口用于结束租赁
     *  request URL & method:          /lease/end/{userUid}/{leaseDetailUid}  POST
     *  request header:                localhost:48080/lease/end/3/25
     *  request parameters:            path: userUid表明下层应用Uid
     *                                 path: leaseDetailUid: 未交易时租赁详情id
     */
    @POST("lease/end/{userUid}/{leaseDetailUid}")
    Flowable<BaseResponse> leaseEnd(@Path("userUid") long userUid, @Path("leaseDetailUid") long leaseDetailUid);


    /**
     * module name:                   下单：创建微信App端的支付订单
     * request URL & method:          /client/{clientUid}/manufacture/native/unifiedOrder  POST
     * request header:                localhost:48080/client/3/manufacture/native/unifiedOrder?modelUid=25&unitPriceOfTradingSites=1000&numOfTradingSites=20
     * request parameters:            path: clientUid表明制造企业的uid
     *                                 query: modelUid 交易的模型的id
     *                                 unitPriceOfTradingSites: 单价 单位为分
     *                                 numOfTradingSites： 总数
    */
    @POST("client/{clientUid}/manufacture/native/unifiedOrder")
    Flowable<NetResponse<ManufactureUnifiedOrderInteractor>> getUnifiedOrder(@Path("clientUid") long clientUid, @Query("modelUid") long modelUid,
                                                                             @Query("unitPriceOfTradingSites") long unitPriceOfTradingSites, @Query("numOfTradingSites") int numOfTradingSites);

    /**
     * module name:                   查询订单状态
     * request URL & method:          /wxOrder/polling   POST
     * request header:                localhost:48080/wxOrder/polling?out_trade_no=xxxx
     * request parameters:            query: out_trade_no 订单号
     */
    @POST("wxOrder/polling")
    Flowable<NetResponse<OrderStateInteractor>> getOrderStatus(@Query("out_trade_no") String transactionId);

    /**
     * 按名称删除工程
     *
     * @param projectName
     */
    @GET("project/deleteProjectByProjectName")
    Flowable<BaseResponse> deleteProject(@Query("projectName") String projectName);

    /**
     * Returns an Observable instead of a Flowable like the single-project delete above. All ids
     * travel in one query string that the caller joins. Retrofit percent-encodes the value, so
     * separators in the string reach the server unchanged after decoding. A null string drops the
     * parameter entirely.
     */
    @GET("project/deleteProjectByProjectIds")
    Observable<NetResponse<String>> batchDeleteProjects(@Query("projectIds") String projectIds);

    /**
     * 取得平面图
     *
     * @param planId
     */
    @GET("project/getFloorPlanPicture")
    Flowable<DataAndExtraResponse<FloorPlanPicture, List<Line>>> getFloorPlanPicture(@Query("floorPlanPictureId") long planId);

    /**
     * 取得机位点角度
     *
     * @param pointId
     */
    @GET("project/getStandingPosition")
    Flowable<StandThetaResponse> getLocationThetas(@Query("standingPositionId") long pointId);

    /**
     * wifi命名
     *
     * @param faroEntities
     * @return
     */
    @POST("file/batchUpdateFaroWifiName")
    Flowable<BaseResponse> changeFarosWifi(@Body List<FaroEntity> faroEntities);

    /**
     * 具体某个工人颜色
     *
     * @param workId
     * @return
     */
    @GET("project/getProjectWorkersColor")
    Flowable<NetResponse<List<UserColor>>> getProjectWorkersColor(@Query("projectId") long workId);

    /**
     * 按类型调整色域颜色
     *
     * @param uid
     * @param workId
     * @param color
     * @return
     */
    @FormUrlEncoded
    @POST("project/editWorkersColor")
    Flowable<BaseResponse> editWorksColor(@Field("projectId") long uid, @Field("userId") long workId, @Field("color") int color);

    /**
     * 改标注ID
     *
     * @param standUUID
     * @param editTime
     * @param addNum
     * @param userSetViewId
     * @return
     */
    @FormUrlEncoded
    @POST("project/changeStandAddId")
    Flowable<NetResponse> changeStandAddId(@Field("standUUID") String standUUID, @Field("editTime") long editTime, @Field("addNum") int addNum, @Field("userSetViewId") int userSetViewId);

    @GET("file/getAppVersion")
    Flowable<NetResponse<AppVersion>> getAppVersion(@Query("appType") String appType);

    /**
     * 仅仅用于App
     *
     * @return
     */
    @GET("c/dbWorksList")
    Flowable<NetResponse<Pagelist<RemoteProjectBean>>> getRemoteProjects(@Query("keyword") String keyword, @Query("pageNum") int pageNum, @Query("pageSize") int pageSize);

    /**
     * 获取场景列表，依据此列表可以显示预览列表
     *
     * @return
     */
    @GET("guest/model/{uid}/preScenes")
    Flowable<NetResponse<List<PreSceneBean>>> getModelPreScenes(@Path("uid") long uid);

    /**
     * 向服务器新增一个场景
     *
     * @return
     */
    @POST("scene")
    Flowable<NetResponse<SceneBean>> addModelScene(@Body SceneBean sceneBean);

    /**
     * 向服务器更新一个场景
     *
     * @return
     */
    @PATCH("model/{uid}/scene/{sceneUid}")
    Flowable<NetResponse<SceneBean>> updateModelScene(@Path("uid") long uid, @Path("sceneUid") long sceneUid,
                                                      @Query("sceneName") String sceneName, @Query("rank") Integer rank);


    /**
     * Lists the scenes of one model. Unlike getModelPreScenes, the path is not under guest/, and
     * the reply is parsed as full SceneBean items, the same type addModelScene and
     * updateModelScene return.
     */
    @GET("model/{uid}/scenes")
    Flowable<NetResponse<List<SceneBean>>> getModelScenes(@Path("uid") long uid);

    /**
     * 更新标签列表
     * /v2/model/{uid}/tags
     * @return
     */
    @PUT("v2/model/{uid}/tags")
    Flowable<BaseResponse> saveTags(@Path("uid") long uid, @Query("args") String names);

    /**
     * DELETE with no body. Both the model uid and the scene uid go into the path, so removing a
     * scene needs the owning model's uid as well as the scene's own. This matches the path used by
     * updateModelScene.
     */
    @DELETE("model/{uid}/scene/{sceneUid}")
    Flowable<BaseResponse> deleteModelScene(@Path("uid") long uid, @Path("sceneUid") long sceneUid);

    /**
     * 删除测量点下的相机
     *
     * @param standingPositionUUID
     * @return
     */
    @FormUrlEncoded
    @POST("project/deleteCameras")
    Flowable<BaseResponse> deleteCameras(@Field("standingPositionUUID") String standingPositionUUID);

    /**
     * 上传飞雷申Ply整个工程点云装好的方案，并且保存到服务器记录数据库
     */
    @Multipart
    @POST("file/uploadFaroPlyFileInfoWithOSS")
    Flowable<NetResponse<FaroPlyPicEntity>> upFaroPlyPic(@Part("floorPlanPictureId") RequestBody floorPlanPictureId, @Part("projectId") RequestBody projectId,
                                                         @Part("originalFileName") RequestBody originalFileName, @Part("saveFileName") RequestBody saveFileName, @Part("uploaderId") RequestBody uploaderId, @Part("uploaderName") RequestBody uploaderName,
                                                         @Part("uploadTime") RequestBody uploadTime, @Part("OSSPath") RequestBody OSSPath, @Part("standUuid") RequestBody standUuid, @Part("leftTopMatrix") RequestBody leftTopMatrix,
                                                         @Part("picMoveInfo") RequestBody picMoveInfo, @Part("faroName") RequestBody faroName, @Part("width") RequestBody width, @Part("height") RequestBody height);

}
