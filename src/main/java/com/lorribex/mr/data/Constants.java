/*
 * Gathers the app's fixed server addresses and local path fragments as static final strings. Most
 * URLs are built by appending a path to IP when the class initializes, so changing IP moves all of
 * those together. The rest are written as full literals and do not follow IP. No value can change
 * at run time.
 */
package com.lorribex.mr.data;

public class Constants {

	/**
	 * Has no trailing slash; each path appended below starts with one, so every joined URL has a
	 * single separator.
	 */
	public static final String IP = "http://www.reader-host.example";

	public final static String URL_booklist = IP + "/kefu/apidz/books";
	public final static String URL_mulu = IP + "/kefu/apidz/mulu";
	public final static String URL_bookcheck = IP + "/kefu/apidz/ydcheck";
	public final static String URL_bookdy = IP + "/kefu/apidz/yd";
	public final static String URL_reg = IP + "/kefu/apituser/reg";
	public final static String URL_UPDATE_LOGIN = IP + "/kefu/apituser/login";
	public final static String URL_UPDATE_LOGIN_2 = IP + "/kefu/apituser/usrlogin";
	public final static String URL_UPDATE_bind= IP + "/kefu/apituser/bding";
	public final static String URL_UPDATE_unbind = IP + "/kefu/apituser/unbd";
	public final static String URL_UPDATE_getuserinfo = IP + "/kefu/apituser/userinfo";
	public final static String URL_BUYRECORD = IP + "/kefu/apidz/buylog";
	
	public static final String Url_FeedBack = IP + "/kefu/api/addly";

	public static final String Url_Login = IP + "/duzhe/api/log_member.php";

	public static final String Url_Register = IP + "/duzhe/api/reg_member.php";

	/**
	 * Ends with a slash, as does Url_Download_Top, so a relative name can be appended directly.
	 */
	public static final String Url_Main = IP + "/duzhe/api/";

	public static final String Url_Shujia = IP + "/duzhe/api/books.php";

	public static final String Url_Dire = IP + "/duzhe/api/book_mulu_android_new.php";

	public static final String Url_BuyRecord = IP + "/duzhe/api/buy_log.php";

	public static final String Url_BuyBook = IP + "/duzhe/api/yuding_duzhe.php";

	public static final String Url_BuyBook_Check = IP + "/duzhe/api/yuding_duzhe_flog.php";

	public static final String Url_PayUrl = IP + "/chinapay/AliSecurity/trade.php";

	/**
	 * Written in full rather than built from IP: its host lacks the www prefix that IP carries, so
	 * it could not be formed as IP plus a path.
	 */
	public static final String Url_Click_Num = "http://reader-host.example/ad3/public/api/index/onadclick";

	public static final String Url_Show_Num = "http://reader-host.example/ad3/public/api/index/onadshow";

	public static final String Url_GG = "http://reader-host.example/ad3/public/api";

	/**
	 * Already carries a query string, so any further parameter must be appended with & rather than
	 * ?.
	 */
	public static final String Url_Recommend = IP + "/kefu/gekan/android?appid=4";

	public static final String Url_CheckVersion = "http://www.version-host.example/sucess_android_sanlian.php?action=getversion";

	public static final String Url_Download_Top = IP + "/duzhe/upload/books/";

	/**
	 * These are path fragments, not URLs; each begins and ends with a slash.
	 */
	public static final String DISK_CACHE_PATH = "/web_image_cache/";
	public static final String BOOK_PATH = "/book/";

	public static final String Url_Sys_Get_Share = "http://reader-host.example/integralwall/API/SysProductByPackAge.php";

	public static final String Url_Sys_Share = "http://www.reader-host.example/integralwall/API/SysShare.php";

	public static final String Url_Sys_Install = "http://www.reader-host.example/integralwall/API/SysMachineInstall.php";

	public static final String Url_Sys_Point_Product = "http://www.reader-host.example/integralwall/API/SysProductList.php";

	public static final String Url_bindLogin = "http://www.reader-host.example/duzhe/api/uid_member.php";
}
