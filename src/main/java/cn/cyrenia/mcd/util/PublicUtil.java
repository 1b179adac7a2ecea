/*
 * Small shared helpers for density conversion, short toasts, MD5 hex digests and a time-based AES
 * code.
 */
package cn.cyrenia.mcd.util;

import android.content.Context;
import android.content.res.Resources;
import android.widget.Toast;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class PublicUtil
{
	/** 与服务器约定的 AES 密钥 **/
	private static final String AES_KEY = "cyrenia10941459k";

	/**
	 * dp 转 px，按屏幕密度（40dp 在密度 3 时为 120px）
	 */
	public static int dip2px(int dp)
	{
		// Uses the system display density and adds 0.5 to round half up: 5dp at density 1.5 gives
		// 7.5 + 0.5 = 8px.
		return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
	}

	public static void toastMessage(Context context, String message)
	{
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}

	public static String getMD5Str(String str)
	{
		try
		{
			StringBuilder hex = new StringBuilder();
			// Each digest byte becomes two lower-case hex digits, giving 32 characters; %02x
			// prints a negative byte such as -1 as "ff".
			for (byte b : MessageDigest.getInstance("MD5").digest(str.getBytes(StandardCharsets.UTF_8)))
				hex.append(String.format("%02x", b));
			return hex.toString();
		}
		catch (Exception e)
		{
			throw new IllegalStateException(e);
		}
	}

	/**
	 * 提交校验码：当前时间用密钥 AES 加密后 Base64
	 */
	public static String getAESCode()
	{
		try
		{
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			// The key's UTF-8 bytes must be 16, 24 or 32 long, or init throws and the method
			// rethrows it as IllegalStateException.
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(AES_KEY.getBytes(StandardCharsets.UTF_8), "AES"));
			// Encrypts the current time in milliseconds as decimal text, so calls in different
			// milliseconds yield different codes.
			byte[] code = cipher.doFinal(String.valueOf(System.currentTimeMillis()).getBytes(StandardCharsets.UTF_8));
			return Base64.getEncoder().encodeToString(code);
		}
		catch (Exception e)
		{
			throw new IllegalStateException(e);
		}
	}
}
