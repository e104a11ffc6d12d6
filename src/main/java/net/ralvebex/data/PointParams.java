/*
 * Holds the server base address and the request addresses built from it, which PointClass reads
 * when it posts each request. It also holds the app key and the company identifier that PointClass
 * sends.
 */
package net.ralvebex.data;

public class PointParams {
	public static final String IP = "http://www.pointserver.example";
	
	/**
	 * These fields are public and not final. Each is built once when the class loads, so changing
	 * IP later would not update them, while reassigning one of them changes where that request
	 * goes.
	 */
	public static String REGISTERURL = IP + "/integralwall/API/Register.php";
	
	public static String QUERYPOINTURL = IP + "/integralwall/API/queryPointNew.php";
	
	public static String EDITPOINTURL = IP + "/integralwall/NewApi/editPointNew.php";
	
	public static String DELPOINTURL = IP + "/integralwall/API/delPointNew.php";
	
	public static String LOGINURL = IP + "/integralwall/API/LoginNew.php";
	
	public static String WALLURL = IP + "/integralwall/NewApi/pointWallNew.php";
	
	public static String CREATEORDERURL = IP + "/integralwall/API/createOrder.php";
	
	public static String PAYORDERURL = IP + "/integralwall/API/payOrderNew.php";
	
	public static String ORDERRECORDURL = IP + "/integralwall/API/OrderRecord.php";
	
	public static String LOGINJIANGLI = IP +"/integralwall/API/LoginJiangliNew.php";
	
	public static String JIAMI = IP + "/duzhe/api/testJiami.php";
	
	//获取道具分页
	public static String PRODUCT = IP +"/integralwall/API/pointProduct.php";
	
	//清除积分扣掉的本次积分
	public static String CLEANPOINTWALL = IP + "/integralwall/NewApi/CleanPoint.php";
	
	public static String GETMEMBER = IP + "/duzhe/api/get_member.php";
	
	public static String CHANGEMEMBER = IP + "/duzhe/api/change_member.php";
	
	public static String REGMEMBER = IP + "/duzhe/api/new_reg_member.php";
	
	public static String LOGMEMBER = IP + "/duzhe/api/new_log_member.php";

    /**
     * PointClass sends this as appkey or appid, either plain or DES-encrypted depending on the
     * request.
     */
    public static String flag="YOUR_APP_KEY";

    public static String Company="samplecompany";
}
