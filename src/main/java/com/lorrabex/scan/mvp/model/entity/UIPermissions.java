package com.lorrabex.scan.mvp.model.entity;

/**
 * <pre>
 *     desc   : 界面交互权限
 * </pre>
 */

public interface UIPermissions {
    /**
     * Interface fields are implicitly public static final int constants. Callers inline them at
     * compile time, so a changed value needs every user recompiled.
     */
    interface PLUS {
        int ALL = 157;
        int MARKET = 158;
        int WORKS_CREATION = 72;//作品创作
        int PLACE_SHOOTING_ORDER = 159;//放置拍摄订单
    }

    /**
     * Ids are not allocated by group, and a group's ALL is no lower bound for its members. For
     * example, CUSTOMERS_MGT.ALL is 38 but DISP_PHONE is 8.
     */
    interface SPACE_MGT {
        /**
         * The same name in different groups carries different ids. AD_ORDER_PLACE.ALL is 290,
         * while CUSTOMERS_MGT.AD_ORDER_PLACE is 299.
         */
        interface AD_ORDER_PLACE {
            int ALL = 290;
        }

        interface AD_WALLET {
            int ALL = 276;//广告钱包
            int RECORDS_POSITION = 287;//可放置记录和位置
        }

        interface AD_MGT {
            int ALL = 288;//广告管理
        }

        /**
         * All values are bare ints with no type separating the groups. A new id must not reuse any
         * number already listed in this file.
         */
        int PROMOTION_TASK = 134;//推广任务
        int TASK_HALL = 135;//拍摄订单
        int UNRECEIPTED_PROJECTS = 36;//未收款订单
        int WALLET = 35;//收入明细
        int BUSINESS_PAY = 274;//商家缴费
        int DISCOUNTS_MGT = 39;
        int RELEASED_SHOOTING_DEMAND = 40;//已发拍摄需求
        int ALLOCATED_SHOOTING_ORDER = 41;//已分配拍摄订单
        int PLACE_HOUSE_SHOOTING_ORDER = 43;//放置拍摄订单
        int TUJINGXIU = 42;//拍摄秀
        int PROMOTION_INSTRUCTIONS = 45;//推广任务说明
        int MERCHANDISE_RELEASE_MGT = 263;
        int DATA_PLAN = 292;//数据计划
        int CUSTOMER_PROMOTION = 306;

        interface MERCHANT_MGT {
            int ALL = 258;
            int CLERK_MGT = 262; //店员管理
            int RELEASE_MERCHANDISE = 259;//发布商品
            int MERCHANDISE_MGT = 261; //商品管理
            int MERCHANDISE_ORDER = 260; //商品订单
        }

        interface TUJINGKA {
            int ALL = 253;
            int MY_ORDERS = 254;//我的订单
            int PREFERENTIAL_RENT_HOUSE = 255;//租房优惠
            int PREFERENTIAL_BUY_HOUSE = 256;//买房优惠
            int PREFERENTIAL_ONLINE_SHOPPING = 257;//线上购物
        }

        interface SPACE_INSTRUCTIONS {
            int ALL = 44;//空间说明
            int HOUSE_RENTING = 132;//房屋出租空间说明
            int HOME_RENOVATION = 133;//家装空间说明
        }

        interface CUSTOMERS_MGT {
            int ALL = 38;//客户管理
            int CUSTOMER_LIST = 131;//客户列表
            int ASSIGN_VR_ORDERS = 301;  //指派订单
             int DISP_PHONE = 8;//电话号码显示与拨打
            int SPACE_SETTING = 303; //空间上下架
            int AD_ORDER_PLACE = 299; //广告位放置订单
            int  NOTES = 305;
            int VR_ORDER_PLACE = 300;  //拍摄订单放置
            int  AUTH_AUDIT = 295; //认证审核
            int  WORKS_AUDIT = 296; //作品审核
        }

        interface INCOMES {
            int ALL = 37;//收入统计
            int PROJECT = 127;//项目收入
            int PROJECT_PROMOTION = 128;//项目推广奖励
            int FLOW_PROMOTION = 129;//流量推广奖励
            int MIDDLE_SALE = 130;//中介销售奖励
            int TAKE_ORDERS = 126;//接单收入
            int AD_POSITION_PROMOTION = 291;//广告位放置推广收入
        }

        interface VISITORS {
            int ALL = 34;//访客统计
            int LOG = 125;//访客记录
            int CONTACTS = 7;//联系人列表
        }

        interface WORKS_MGT {
            int ALL = 33;//作品管理
            int COPY = 4;//复制上架作品
            int PROMOTION = 268;//推广
            int MARKET_ON_DOWN_SHELVES = 103;//市场上下架
            int DIRECTIONAL_SELL = 104;//定向销售
            int DISTRIBUTE = 105;//作品派发达人
            int WORKS_OPEN_CLOSE = 121;//作品打开与关闭
            int PLATFORM_ON_DOWN_SHELVES = 122;//平台上下架
            int SHARE = 123;//作品分享
            int DELETE = 119;//删除下架作品
            int STICK = 120;//作品置顶
            int AD_CLICK_UNIT_PRICE = 286;//广告位出租点击单价

            interface EDIT {
                int ALL = 106;
                int SPEECH_SYNTHESIS = 294;

                /**
                 * These are permission ids, not the tags in AlpcerCategories. WHOLESALE_MARKET is
                 * 116 here but 14 there, so the two are not interchangeable.
                 */
                interface TAG {
                    int ALL = 114;
                    int WHOLESALE_MARKET = 116;//批发市场
                    int VR_STORE = 117;//VR展厅
                    int FLYING_CITY = 118;//航拍城市
                    int LEISURE_LIBERTINISM = 115;//休闲放纵
                    int CUSTOMIZED = 21;//自定义
                    int HOME_RENOVATION = 22;//家装
                    int HOUSE_RENT = 23;//房屋出租
                    int DELICACY = 24;//美食
                    int TRAVEL_VACATION = 25;//旅游
                    int HOTEL_HOMESTAY = 26;//酒店
                    int VR_ARROUND_STORE = 264;
                }
            }
        }

        interface SPACE_IMAGE_MGT {
            int ALL = 86;//空间形象管理
            int MY_CITY_MGT = 93;//我的城市管理
            int ONLINE_STORE_MGT = 94;//线上门店管理

            interface CERTIFICATION {
                int ALL = 87;//认证
                int AGENCY = 88;//机构认证
                int VR_COUNSELOR = 89;//VR顾问
                int LANDLORD = 90;
                int MERCHANT = 91;//商家
                int CAMERIST = 92;//摄影师
                int COMPANY = 203;//公司
                int OTHERS = 204;//其他
            }

            /**
             * This shares its label with SETTLEMENT_NORMAL but is a separate id: 95 versus 96.
             */
            int SETTLEMENT_PHOTOGRAPHER = 95;//入驻形象管理
            int SETTLEMENT_NORMAL = 96;//入驻形象管理
            int NICKNAME = 97;//昵称
            int AVATAR = 98;//头像
            int INVITED_CODE = 99;//邀请码
            int REGION = 100;//地区
            int INTRODUCE = 101;//简介
            int WECHAT = 102;//微信
        }
    }

    /**
     * Entries here sit outside both PLUS and SPACE_MGT. Each still needs a number not used
     * elsewhere in the file.
     */
    interface COMMON {
        int WORKS_COMMENT = 252;//作品评论
        int POSTER = 302;//拍摄海报
        int BUSSINESS_CARD = 304;//名片

    }
}
