/*
 * Base activity that gives subclasses a loading dialog, the signed-in member from the userinfo
 * preferences, map-to-JSON conversion and a result check that toasts.
 */
package cn.cyrenia.vertify.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.SharedPreferences;

import cn.cyrenia.ckj10941459.YYGYContants;
import cn.cyrenia.mcd.util.PublicUtil;
import cn.cyrenia.mcd.vo.UserInfoVo;

import com.google.gson.Gson;

import java.util.Map;

public class BaseAct extends Activity
{
	/** 登录信息保存的 SharedPreferences 名称（登录页写入） **/
	public static final String USER_PREFS = "userinfo";

	/**
	 * Not assigned in this class.
	 */
	protected Dialog loadDialog;

	/**
	 * 加载中对话框
	 */
	protected Dialog createLoadingDialog(int textRes)
	{
		ProgressDialog dialog = new ProgressDialog(this);
		dialog.setMessage(getString(textRes));
		// Not cancelable, so back does not dismiss it; whatever shows it must also dismiss it.
		dialog.setCancelable(false);
		return dialog;
	}

	/**
	 * 当前登录会员
	 */
	protected UserInfoVo getInfo()
	{
		SharedPreferences prefs = getSharedPreferences(USER_PREFS, MODE_PRIVATE);
		// Keys that were never written come back null.
		return new UserInfoVo(prefs.getString("userId", null), prefs.getString("userToken", null));
	}

	protected String map2Json(Map<String, Object> map)
	{
		return new Gson().toJson(map);
	}

	/**
	 * 提示失败或成功文本，返回服务器结果是否成功
	 */
	protected boolean checkResult(String result, String failText, String okText)
	{
		boolean ok = YYGYContants.checkResult(result);
		// Always toasts, on success or failure, so callers pass both texts.
		PublicUtil.toastMessage(this, ok ? okText : failText);
		return ok;
	}
}
