package cn.cyrenia.ckj10941459;

import org.json.JSONObject;

public class YYGYContants
{
	/** 货币符号 **/
	public static final String moneyFlag = "￥";
	/** 外卖 webservice 地址，由 HQCHApplication 按 IP_CMS 设置 **/
	public static String TAKE_AWAY;
	/** 设备编号，启动时设置 **/
	public static String IMEI;

	/**
	 * 服务器返回的 JSON 中 status 为 "1" 时表示成功，其余（错误字样、非 JSON、null）均为失败
	 */
	public static boolean checkResult(String result)
	{
		try
		{
			// optString turns a numeric 1 into "1", so that passes too. A missing status gives ""
			// and fails.
			return "1".equals(new JSONObject(result).optString("status"));
		}
		catch (Exception e)
		{
			return false;
		}
	}
}
