/*
 * URL templates for the points service, filled by String.format through positional %n$s
 * placeholders. The order of values in the array passed to format must match those numbers.
 * PointSDKManager fills them with encrypted, URL-encoded values. URL_INIT has no placeholders and
 * is requested as it stands.
 */
package com.lorribex.pointsdk;

/**
 * url常量
 */
public class Constants {

	protected static final String URL_INIT = "http://points.example/fumeipoint/index.php/api/getbindpoint";
	protected static final String URL_SHARE = "http://points.example/fumeipoint/index.php/api/sharelink?uid=%1$s&mid=%2$s";
	protected static final String URL_BIND = "http://points.example/fumeipoint/index.php/api/bindthird?uid=%1$s&mid=%2$s&bindtype=%3$s";
	protected static final String URL_BUY = "http://points.example/fumeipoint/index.php/api/payback?uid=%1$s&mid=%2$s&order=%3$s&cash=%4$s";
	protected static final String URL_SUBMIT = "http://points.example/fumeipoint/index.php/api/getpointwall?uid=%1$s&mid=%2$s&point=%3$s";
	protected static final String URL_OPENAPP = "http://points.example/fumeipoint/index.php/api/getinfodaily?uname=%1$s&utid=%2$s&mtid=%3$s&mid=%4$s";
	protected static final String URL_INFODAY = "http://points.example/fumeipoint/index.php/api/getinfodaily?uname=%1$s&utid=%2$s&mtid=%3$s&mid=%4$s";
	protected static final String URL_POINT = "http://points.example/fumeipoint/index.php/api/createorder?uid=%1$s&mid=%2$s&year=%3$s&month=%4$s&kanname=%5$s&kanhao=%6$s&devid=%7$s&username=%8$s";
	/**
	 * Takes mid before uid, the reverse of the other templates, so its caller builds the array in
	 * that order.
	 */
	protected static final String URL_submit = "http://points.example/fumeipoint/index.php/api/updatepointdaily?mid=%1$s&uid=%2$s";
	

}
