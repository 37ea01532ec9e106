package com.garleto.near.app.context;

/**
 * 后台地址与应用参数
 */
public class ApiConstant {
	/** 后台地址 */
	public static String HOST = "http://n.sample.example";
	/** 积分服务器地址 */
	public static String JIFEN_HOST = "http://jifen.sample.example";
	/** 命令接口 (get=...) */
	public static String CMD_API = HOST + "/ashx/api.ashx";
	/** 积分接口 (get=...) */
	public static String JIFEN_API = JIFEN_HOST + "/ashx/jifen.ashx";
	/** 应用接口 (act=...) */
	public static String APP_API = HOST + "/ashx/app.ashx";
	/** 应用编号 */
	public static final String HTTPREQUESTPARAM_NAME_VALUE2 = "app11181";
	/** 首次启动显示引导页 */
	public static final String START_PAGE_ISOPEN = "1";
}
