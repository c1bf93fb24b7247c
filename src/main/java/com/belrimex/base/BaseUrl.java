/*
 * Public string constants for the server addresses the app calls. Almost every endpoint is
 * BSAE_URL followed by a path. API calls sit under /api/ and are grouped by area: account, store,
 * activity, social, mall, userGoods, home, share, common and sys. Whole pages sit under
 * /singlePage/. FILE_READ already ends in "?id=", so an id string is appended to it to form the
 * full request, for example FILE_READ + "42". APP_DOWNLOAD_URL is the only endpoint here written
 * as a complete address rather than built on BSAE_URL, so changing the root does not move it.
 */
package com.belrimex.base;

/**
 * Used only through its static fields; it has no instance state, constructor logic or methods.
 */
public class BaseUrl {
    /**
     * A bare host held apart from BSAE_URL. None of the endpoint strings in this class are built
     * from this value, so editing it leaves every endpoint unchanged.
     */
    public static final String HostIp = "203.0.113.10";
    /**
     * Root of the endpoints below. This field and each "BSAE_URL + path" expression are static
     * final String constant expressions. The compiler therefore folds each one into a single
     * literal and copies it into every class that reads it. After this root changes, those callers
     * must be recompiled, or they keep the old address. The root has no trailing slash, so each
     * appended path begins with "/". For example, BSAE_URL + "/api/sys/ar" yields the root, one
     * slash, then api/sys/ar.
     */
    public static final String BSAE_URL = "https://api.example/mkm";


    //商家个人信息
    public static final String STORE_INFO_URL = BSAE_URL + "/api/store/info";
    //AR数据
    public static final String AR_URL = BSAE_URL + "/api/sys/ar";
    //app新版本
    public static final String APP_VERION_URL = BSAE_URL + "/api/common/appVerion";
    //配置
    public static final String CONFIG_URL = BSAE_URL + "/api/sys/config";
    //app下载地址
    public static final String APP_DOWNLOAD_URL = "http://a.app.qq.com/o/simple.jsp?pkgname=com.belrimex.koudaikamen";
    //发起群活动组队
    public static final String ADDGROUPGOOGS_URL = BSAE_URL + "/api/activity/addGroupGoods";
    //群活动map信息
    public static final String INDEXMAP_URL = BSAE_URL + "/api/activity/indexMap";
    //获取群活动商品
    public static final String GETGROUPGOOGS_URL = BSAE_URL + "/api/activity/getGroupGoods";
    //按id获取群活动商品
    public static final String GETGROUPGOOGSBYID_URL = BSAE_URL + "/api/activity/getGroupGoodsById";
    //判断是否有限时商品
    public static final String CHECKTIMEGOODS_URL = BSAE_URL + "/api/activity/checkTimeGoods";
    //获取限时商品
    public static final String GETTIMEGOODS_URL = BSAE_URL + "/api/activity/getTimeGoods";
    //检查用户体力
    public static final String CHECKUSERSTRENGTH_URL = BSAE_URL + "/api/activity/checkUserStrength";
    //图片上传
    public static final String UPLOAD = BSAE_URL + "/api/common/upload";
    //上传图片下载
    public static final String FILE_READ = BSAE_URL + "/api/common/download?id=";
    //首页广告接口
    public static final String BNNER_IMAGE_URL = BSAE_URL + "/api/common/focus";
    //关于我们url
    public static final String ABOUT_WE_URL = BSAE_URL + "/singlePage/about";
    //申请商家入住页面url
    public static final String APPLY_REGISTER_URL = BSAE_URL + "/singlePage/regist";
    //检查商家是否有活动
    public static final String STOREHUODONG_URL = BSAE_URL + "/api/activity/getStoreAct";
    //获取我的商品排名数据接口
    public static final String MY_BADY_RANK_INFO_URL = BSAE_URL + "/api/social/myGoodsSort";
    //获取我的金币排名数据接口
    public static final String MY_GOLD_RANK_INFO_URL = BSAE_URL + "/api/social/myCoinSort";
    //获取好友，世界商品的排名数据接口
    public static final String FFIEND_BADY_RANK_INFO_URL = BSAE_URL + "/api/social/friendGoodsSort";
    /**
     * World-wide counterpart of FFIEND_BADY_RANK_INFO_URL for goods ranking. It shares the comment
     * above, which covers both the friend and world lists. It differs from the friend constant
     * only in its last path segment, so picking the wrong one returns a different ranking set.
     */
    public static final String WORD_BADY_RANK_INFO_URL = BSAE_URL + "/api/social/worldGoodsSort";
    //获取好友，世界金币的排名数据接口
    public static final String FFIEND_GOLD_RANK_INFO_URL = BSAE_URL + "/api/social/friendCoinSort";
    /**
     * World-wide counterpart of FFIEND_GOLD_RANK_INFO_URL for coin ranking, described by the
     * shared comment above it. Only the final segment differs from the friend version.
     */
    public static final String WORD_GOLD_RANK_INFO_URL = BSAE_URL + "/api/social/worldCoinSort";
    //app启动页
    public static final String LOADING_IMG_URL = BSAE_URL + "/api/common/loadingImg";
    //第三方登录
    public static final String LOGIN_OAUTH = BSAE_URL + "/api/account/oauthLogin";
    /**
     * Account-area endpoint that sits between the third-party login call above and OAUTHBIND_URL
     * below. It, OAUTHBIND_URL (/oauthBind) and OAUTHUNBIND_URL (/oauthLoginUnBind) differ only in
     * their last path segment, so choosing the wrong constant sends the request to a different
     * server action.
     */
    public static final String OAUTHLOGINBIND = BSAE_URL + "/api/account/oauthLoginBind";
    //第三方登录绑定账号
    public static final String OAUTHBIND_URL = BSAE_URL + "/api/account/oauthBind";
    //第三方解绑接口
    public static final String OAUTHUNBIND_URL = BSAE_URL + "/api/account/oauthLoginUnBind";
    //通过用户密码登录
    public static final String LOGIN_PWD = BSAE_URL + "/api/account/loginByPwd";
    //通过用户验证码密码登录
    public static final String LOGIN_YZM = BSAE_URL + "/api/account/loginByCode";
    //忘记密码
    public static final String FORGET_PWD_URL = BSAE_URL + "/api/account/forgetPwd";
    //验证码
    public static final String GET_YZM_URL = BSAE_URL + "/api/account/getMobileMsg";
    //卡包列表
    public static final String CARD_CATE_URL = BSAE_URL + "/api/store/cate";
    //个人中心
    public static final String UESER_INFO_URL = BSAE_URL + "/api/home/userInfo";
    //注册
    public static final String REGISTER_URL = BSAE_URL + "/api/account/regist";
    //修改用户信息
    public static final String FINISH_MYDATA = BSAE_URL + "/api/account/editUser";
    //编辑用户信息
    public static final String UESER_EDIT_URL = BSAE_URL + "/api/home/editUser";
    //卡券列表
    public static final String UESER_CARD_URL = BSAE_URL + "/api/store/cards";
    //首页商品列表
    public static final String GOODS_LIST_URL = BSAE_URL + "/api/userGoods/goodsList";
    //获取商品触发资源
    public static final String GETSOURCE_URL = BSAE_URL + "/api/userGoods/getTriggerSource";
    //兴趣标签列表
    public static final String LABEL_LIST_URL = BSAE_URL + "/api/home/interest";
    //金币领取记录
    public static final String MALL_COINLOG_URL = BSAE_URL + "/api/home/coinLog";
    //获取附近朋友
    public static final String NEARBY_PERSON_URL = BSAE_URL + "/api/social/nearBy";
    //获取好友列表
    public static final String MYFRIEND_URL = BSAE_URL + "/api/social/myFriend";
    //处理好友申请
    public static final String FRIEND_APPLY_URL = BSAE_URL + "/api/social/friendEdit";
    //发布话题
    public static final String ADD_TOPIC_URL = BSAE_URL + "/api/social/addTopic";
    //好友申请列表
    public static final String FRIEND_ADD_URL = BSAE_URL + "/api/social/friendApplyList";
    //申请好友
    public static final String ADD_FRIEND_URL = BSAE_URL + "/api/social/friendApply";
    //搜索好友
    public static final String SEARCH_FRIEND_URL = BSAE_URL + "/api/social/friendSearch";
    //删除好友关系
    public static final String FRIEND_REMOVE_URL = BSAE_URL + "/api/social/friendDel";
    //用户信息
    public static final String STRANDERS_DATA_URL = BSAE_URL + "/api/social/userInfo";
    //话题评论列表
    public static final String COMMENT_TOPIC_URL = BSAE_URL + "/api/social/topicComment";
    //附近话题
    public static final String NEAR_TOPIC_URL = BSAE_URL + "/api/social/nearTopic";
    //通讯录好友信息
    public static final String CONTACT_FRIEND_URL = BSAE_URL + "/api/social/contactUsers";
    //点赞
    public static final String DIANZHAN_URL = BSAE_URL + "/api/social/addTopicPraise";
    //添加话题评论
    public static final String ADD_COMMENT_TOPIC_URL = BSAE_URL + "/api/social/addTopicComment";
    //用户地址列表
    public static final String MALL_ADDRESS_URL = BSAE_URL + "/api/mall/userAddressList";
    //个人默认地址
    public static final String MALL_DEFULT_ADDRESS_URL = BSAE_URL + "/api/mall/defaultUserAddress";
    //删除地址
    public static final String MALL_DEL_ADDRESS_URL = BSAE_URL + "/api/mall/delUserAddress";
    //增加用户地址
    public static final String MALL_ADD_ADDRESS_URL = BSAE_URL + "/api/mall/addUserAddress";
    //商城商品分类
    public static final String MALL_CATEARY_URL = BSAE_URL + "/api/mall/cate";
    //商城商品列表
    public static final String MALL_GOODS_URL = BSAE_URL + "/api/mall/goods";
    //商城商品详情
    public static final String MALL_GOODSDETAIL_URL = BSAE_URL + "/api/mall/goodsDetail";
    //商城订单列表
    public static final String MALL_ORDERLIST_URL = BSAE_URL + "/api/mall/orderList";
    //商城订单详情
    public static final String MALL_ORDERDETAIL_URL = BSAE_URL + "/api/mall/orderDetail";
    //商城订单编辑
    public static final String MALL_ORDEREDIT_URL = BSAE_URL + "/api/mall/orderEdit";
    //商城支付
    public static final String MALL_PAY_URL = BSAE_URL + "/api/mall/toPay";
    //商城生成订单
    public static final String MALL_ADDORDER_URL = BSAE_URL + "/api/mall/addOrder";
    //AR商品锁定
    public static final String LOCK_URL = BSAE_URL + "/api/userGoods/lock";
    //领取商品
    public static final String TOKEGOODS_URL = BSAE_URL + "/api/userGoods/tokeGoods";
    //推送商品
    public static final String PUSHGOOGS_URL = BSAE_URL + "/api/userGoods/pushGoods";
    //使用商品反馈接口
    public static final String USEGOODS_URL = BSAE_URL + "/api/userGoods/useGoods";
    //获取被推送商品
    public static final String GETARGOODS_URL = BSAE_URL + "/api/activity/getArGoods";
    //分享商品
    public static final String SHARE_GOODS_URL = BSAE_URL + "/api/share/goods";
    //获取用户推送
    public static final String GETUSERPUSH_URL = BSAE_URL + "/api/activity/getUserPush";
    //删除商品
    public static final String DELETE_URL = BSAE_URL + "/api/userGoods/delete";
    //商家详情
    public static final String STOREINFO_URL = BSAE_URL + "/api/store/storeInfo";
    //logo点击数量接口
    public static final String STOREINFO_LOGO_CLICK_URL = BSAE_URL + "/api/activity/clickStore";

    //点位点击
    public static final String CLICKPOINT_URL = BSAE_URL + "/api/activity/clickPoint";
    //获取用户消息列表
    public static final String GETUSERMSGLIST_URL = BSAE_URL + "/api/home/getUserMsgList";
    //删除未读消息
    public static final String DELNOTIFYDETAIL_URL = BSAE_URL + "/api/home/delNotifyDetail";
    //获取消息条数
    public static final String GETUSERISREADCOUNT_URL = BSAE_URL + "/api/home/getUserIsReadCount";
    //分享视频
    public static final String SHARE_VIDEO_URL = BSAE_URL + "/api/share/video";
    //分享邀请
    public static final String SHARE_INVITE_URL = BSAE_URL + "/api/share/invite";

}
