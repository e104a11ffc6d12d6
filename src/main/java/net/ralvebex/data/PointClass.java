/*
 * Builds parameter maps and posts them through PointConnent.post to the addresses held in
 * PointParams, returning the server's reply as a raw string. Each public method is one request: it
 * fills a fresh HashMap, sends it, and returns the empty string if the post throws IOException, so
 * callers cannot tell a network failure from an empty reply. Some requests send plain values.
 * Others pass fields through Des.encryptDES, either inline or through Jiami, and the Jiami ones
 * also send a des value of "1". The class keeps no fields besides the static shared instance.
 */
package net.ralvebex.data;

import com.epub.runbao.des.Des;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class PointClass {
	private static PointClass sSingleton = null;

	/**
	 * Creates the shared instance lazily on the first call. The method is synchronized, so two
	 * threads calling at once still end up with one instance.
	 */
	public static synchronized PointClass getInstance() {
		if (sSingleton == null) {
			sSingleton = new PointClass();
		}
		return sSingleton;
	}
	
	/**
	 * Sends the credentials and machine id as given, plus PointParams.flag as the appkey.
	 */
	public String toregister(String username, String password,
			String machineid, String email)	
	{
		Map<String, String> pp = new HashMap<String, String>();
		pp.put("username", username);
		pp.put("password", password);
		pp.put("machine_id", machineid);
		pp.put("email", email);
		pp.put("appkey", PointParams.flag);	
		
		String result = "";
		try {
			result = PointConnent.post(PointParams.REGISTERURL, pp, null);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Keyed only by the machine id and the app key; no username or password is sent.
	 */
	public String tologin(String machine_id){
		Map<String, String> pp = new HashMap<String, String>();
		pp.put("machine_id", machine_id);
		pp.put("appkey", PointParams.flag);
	
		String result = "";
		try {
			result = PointConnent.post(PointParams.LOGINURL, pp, null);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	public String queryPoint(String UID)
	{
		Map<String, String> pp = new HashMap<String, String>();
		pp.put("UID", UID);
	
		String result = "";
		try {
			result = PointConnent.post(PointParams.QUERYPOINTURL, pp, null);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Every field is DES-encrypted with the same key before sending, and the int point is turned
	 * into text first, so 25 is encrypted as the string "25". If encryptDES throws partway, the
	 * exception is only printed. The map then holds just the fields put before the throw, and the
	 * request is still posted.
	 */
	public String editPoint(String UID, int point, String type, String sys_uid,String sys_mid)
	{
		Map<String, String> pp = new HashMap<String, String>();
		try {
			pp.put("UID", Des.encryptDES(UID, "YOUR_KEY"));
			pp.put("point", Des.encryptDES(point + "", "YOUR_KEY"));
			pp.put("type", Des.encryptDES(type, "YOUR_KEY"));
			pp.put("sys_uid", Des.encryptDES(sys_uid, "YOUR_KEY"));
			pp.put("sys_mid", Des.encryptDES(sys_mid, "YOUR_KEY"));
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	
		String result = "";
		try {
			result = PointConnent.post(PointParams.EDITPOINTURL, pp, null);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Unlike editPoint, this sends UID, point and type in plain text and adds no app key.
	 */
	public String delPoint(String UID, int point, String type)
	{
		Map<String, String> pp = new HashMap<String, String>();
		pp.put("UID", UID);
		pp.put("point", point+"");
		pp.put("type", type);
	
		String result = "";
		try {
			result = PointConnent.post(PointParams.DELPOINTURL, pp, null);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Follows the same encryption pattern as editPoint, and also encrypts the app key; the int
	 * point becomes its decimal string before encryption.
	 */
	public String pointWall(int point, String type, String UID, String sys_uid,String sys_mid)
	{
		Map<String, String> pp = new HashMap<String, String>();
		try {
			pp.put("UID", Des.encryptDES(UID, "YOUR_KEY"));
			pp.put("point", Des.encryptDES(point + "", "YOUR_KEY"));
			pp.put("type", Des.encryptDES(type, "YOUR_KEY"));
			pp.put("appkey", Des.encryptDES(PointParams.flag, "YOUR_KEY"));
			pp.put("sys_uid", Des.encryptDES(sys_uid, "YOUR_KEY"));
			pp.put("sys_mid", Des.encryptDES(sys_mid, "YOUR_KEY"));
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	
		String result = "";
		try {
			result = PointConnent.post(PointParams.WALLURL, pp, null);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * The page argument is sent unchanged as the single parameter p.
	 */
	public String Product(String page)
	{
		Map<String, String> pp = new HashMap<String, String>();
		pp.put("p", page);
	
		String result = "";
		try {
			result = PointConnent.post(PointParams.PRODUCT, pp, null);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Sends the same three plain-text values as delPoint, plus the app key.
	 */
	public String CleanPointWall(int point, String type, String UID)
	{
		Map<String, String> pp = new HashMap<String, String>();
		pp.put("UID", UID);
		pp.put("point", point+"");
		pp.put("type", type);
		pp.put("appkey", PointParams.flag);
	
		String result = "";
		try {
			result = PointConnent.post(PointParams.CLEANPOINTWALL, pp, null);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Both devid and appid go through Jiami, so either can be sent as null if encryption fails.
	 */
	public String get_member(String devid, String appid)
	{
		Map<String, String> pp = new HashMap<String, String>();
		pp.put("devid", Jiami(devid));
		pp.put("appid", Jiami(appid));
		pp.put("des", "1");
	
		String result = "";
		try {
			result = PointConnent.post(PointParams.GETMEMBER, pp, null);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Only devid and uid are encrypted. The profile fields go in plain text, and age, sex and face
	 * are always sent as "0".
	 */
	public String change_member(String devid, String uid, String username, String password, String necheng, String tel)
	{
		Map<String, String> pp = new HashMap<String, String>();
		pp.put("devid", Jiami(devid));
		pp.put("uid", Jiami(uid));
		pp.put("username", username);
		pp.put("password", password);
		pp.put("necheng", necheng);
		pp.put("tel", tel);
		pp.put("des", "1");
		pp.put("age", "0");
		pp.put("sex", "0");
		pp.put("face", "0");
		
		String result = "";
		try {
			result = PointConnent.post(PointParams.CHANGEMEMBER, pp, null);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Here appid is sent as given, unlike in get_member where it is encrypted; only devid goes
	 * through Jiami.
	 */
	public String new_reg_member(String devid, String appid, String username, String password, String necheng, String tel)
	{
		Map<String, String> pp = new HashMap<String, String>();
		pp.put("devid", Jiami(devid));
		pp.put("appid", appid);
		pp.put("username", username);
		pp.put("password", password);
		pp.put("necheng", necheng);
		pp.put("tel", tel);
		pp.put("des", "1");
	
		String result = "";
		try {
			result = PointConnent.post(PointParams.REGMEMBER, pp, null);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	public String new_log_member(String devid, String appid, String username, String password, String devtype)
	{
		Map<String, String> pp = new HashMap<String, String>();
		pp.put("devid", Jiami(devid));
		pp.put("appid", appid);
		pp.put("username", username);
		pp.put("password", password);
		pp.put("devtype", devtype);
		pp.put("des", "1");
	
		String result = "";
		try {
			result = PointConnent.post(PointParams.LOGMEMBER, pp, null);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Order fields are forwarded as given, and the company identifier from PointParams is added
	 * under the key CompayID.
	 */
	public String makeOrder(String UID, String member_name,String appkey,String subject,String body,String price,String params)
	{
		Map<String, String> pp = new HashMap<String, String>();
		pp.put("UID", UID);
		pp.put("member_name", member_name);
		pp.put("appkey", appkey);
		pp.put("subject", subject);
		pp.put("body", body);
		pp.put("price", price);
		pp.put("params", params);
		pp.put("CompayID", PointParams.Company);
	
		String result = "";
		try {
			result = PointConnent.post(PointParams.CREATEORDERURL, pp, null);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Only the trade number is sent; the returned string is whatever the pay endpoint replies.
	 */
	public String pay(String out_trade_num)
	{
		Map<String, String> pp = new HashMap<String, String>();
		pp.put("out_trade_num", out_trade_num);

	
		String result = "";
		try {
			result = PointConnent.post(PointParams.PAYORDERURL, pp, null);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}

	public String orderRecord(String UID)
	{
		Map<String, String> pp = new HashMap<String, String>();
		pp.put("UID", UID);
	
		String result = "";
		try {
			result = PointConnent.post(PointParams.ORDERRECORDURL, pp, null);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Sends PointParams.flag under the key appid here, whereas most other requests send it as
	 * appkey.
	 */
	public String LoginJiangli(String machine_id,String phoneID){
		Map<String, String> pp = new HashMap<String, String>();
		pp.put("machine_id", machine_id);
		pp.put("appid", PointParams.flag);
		pp.put("phoneID", phoneID);
	
		String result = "";
		try {
			result = PointConnent.post(PointParams.LOGINJIANGLI, pp, null);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
    }


	
	/**
	 * 加密用的
	 * */
	public String Jiami(String param){
		// Returns null, not an empty string, if encryptDES throws, and callers put that null
		// straight into their parameter map.
		String key = "YOUR_KEY";
		String Pass = null;	
		
		try {
			Pass = Des.encryptDES(param, key);
	
		} catch (Exception e) {
		
	     e.printStackTrace();

		}
	  return Pass;
	}
	
}
