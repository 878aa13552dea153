/*
 * Central list of network endpoint strings used by the app's screens. Account endpoints (sign-in,
 * register, password, profile, bindings) sit on the passport host. Parking, news, orders,
 * invoices, coupons, favorites and payments sit on the service host. Most values are full URLs. A
 * few are bare paths, and some end in a slash so that callers can append an id. Every field is a
 * public static final String, so callers read them directly and no instance is needed.
 */
package com.qualeza.android.bocheke;

/**
 * 存放网络请求url
 */
public class URLS {

	/**
	 * Holds the same value as REGISTER.
	 */
	public static final String URL_REGISTER				 = "https://passport.app.example/user";						  	 //注册接口
	
	/**
	 * Bare path with no host; the caller has to join it to a base URL.
	 */
	public static final String URL_PARKING				 = "/parking";												 //获取搜索停车场列表和铺隐藏菜单
	public static final String URL_UPDATES_ANDROID		 = "http://service.app.example/updates/android";		   		 //获取版本更新信息
	/**
	 * Also a bare path; it has no host of its own.
	 */
	public static final String URL_USER_USER_PROFILE	 = "/user/user/profile";										 
	/**
	 * Holds the same value as PARKING.
	 */
	public static final String SOUROUPARKS  			 = "http://service.app.example/parking";					     //获取搜索停车场列表和铺隐藏菜单
	
	public static final String DOWN_LIFT			     = "http://download.app.example/parkservice/parking/3dstairs.json";  //3d地图楼层切换
	/**
	 * Holds the same value as COMMON_REGION.
	 */
	public static final String SOUROUCITYS				 = "http://service.app.example/common/region";			    //搜索区域
	public static final String SOUROUCBD				 = "http://service.app.example/parking/cbd";				    //商圈
	public static final String SEARCH_PARKING_KEY		 = "http://service.app.example/parking/s";                    //根据停车场KEY获取停车场最近一次预测结果
	/**
	 * Holds the same value as ORDERPARK, although the two comments describe it differently.
	 */
	public static final String RESERVE					 = "http://service.app.example/parking/reserve";              //获取停车场详情
	public static final String FACEIMAG                  = "http://service.app.example/appicon/greetingimage";        //获取欢迎图片
	/**
	 * Ends with a slash so that a further path segment can be appended.
	 */
	public static final String URL_PARKING_PREDICTION	 = "http://service.app.example/parking/prediction/";          //开关界面,获取空闲车位列表界面
	
	public static final String REGISTER                  = "https://passport.app.example/user";						//注册
	public static final String FORGETPASSWORD            = "https://passport.app.example/user/password/forget";        //忘记密码
	public static final String LOGIN                     = "https://passport.app.example/user/signin";					//登陆
	public static final String LOGIN_WX                  = "https://passport.app.example/user/signin/weixin";			//微信登陆
    public static final String LOGIN_WEIBO               = "https://passport.app.example/user/signin/weibo";			//微博登陆
    public static final String APPAGREEMENT              = "http://service.app.example/appagreement";               	//使用协议（文本格式）
    /**
     * Requests a verification code from the passport host's binding path.
     */
    public static final String GETVERIFICATION 	         = "https://passport.app.example/binding/captcha";            //获取网络请求的地址(获取用户验证码)
    
    public static final String USER_SIGNOUT  	         = "https://passport.app.example/user/signout";              //账户注销
    public static final String USER_PROFILE  	         = "https://passport.app.example/user/profile";              //获取用户信息
    public static final String USER_PASSWORD  	         = "https://passport.app.example/user/password";             //修改密码
    public static final String COUPON 	                 = "http://service.app.example/coupon";                      
    
    /**
     * Car binding is served from the service host, while the mobile binding below is on the
     * passport host.
     */
    public static final String BINDING_CAR 	             = "https://service.app.example/binding/car";                 //绑定车的接口
    public static final String BIND_MOBILE 	             = "https://passport.app.example/binding/mobile";			     //绑定手机号码
    	/**
    	 * Returns the filter conditions offered when searching parking.
    	 */
    	public static final String CONDITIONS 	                 = "http://service.app.example/parking/property";        	 //获取停车场筛选条件
	public static final String PARKING 	                 = "http://service.app.example/parking";                     //获取停车场列表和铺菜单
	
	public static final String NEWS                      = "http://service.app.example/news";                      	//获取消息加载框
	public static final String PROMOTED                  = "http://service.app.example/news/promoted";               //获取消息加载框
	/**
	 * Ends with a slash; ShowNewsActivity appends the news id directly, with no separator of its
	 * own.
	 */
	public static final String SHOW_NEWS                     = "http://service.app.example/news/";
	
	/**
	 * Ends with a slash, so a target segment is appended after it.
	 */
	public static final String GO_TO                     = "http://service.app.example/parking/goto/";
	public static final String COMMON_REGION		     = "http://service.app.example/common/region";
	
	//订单
	public static final String ORDER					 = "https://service.app.example/order"; //获取我的订单(get:获取列表&获取详情)post:创建订单
	public static final String ORDERPARK				 = "http://service.app.example/parking/reserve"; //获取余位，预定停车场
	/**
	 * Creates a one-time exchange code for a coupon.
	 */
	public static final String COUPON_EXCHANGE			 = "https://service.app.example/coupon/exchange"; //生成一次性兑换码
	public static final String INVOICEAMOUNT			 = "https://service.app.example/invoice/amount"; //我的可开票的金额
	/**
	 * Sends an invoicing request; INVOICEAMOUNT above returns the amount that can still be
	 * invoiced.
	 */
	public static final String CREATEINVOICE			 = "https://service.app.example/invoice";       //创建开票请求
	public static final String COLLECT                    = "http://service.app.example/favorites"; //收藏
	/**
	 * Payment endpoints for two third-party payment channels share the payment path on the service
	 * host.
	 */
	public static final String ORDER_WX                  = "https://service.app.example/payment/weixin"; //订单的微信支付
	public static final String ORDER_ALIPAY              = "https://service.app.example/payment/alipay"; //订单的支付宝支付
	/**
	 * Cancels payment for an order, under the same payment path.
	 */
	public static final String ORDER_CANCEL                  = "https://service.app.example/payment/cancel"; //取消订单支付
}
