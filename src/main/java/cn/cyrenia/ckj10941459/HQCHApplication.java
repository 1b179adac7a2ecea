/*
 * At application start, copies the server address, the takeaway service address built from it and
 * the Android ID into static fields, and sets up DirGenerator over the cache directory.
 */
package cn.cyrenia.ckj10941459;

import android.app.Application;
import android.provider.Settings;

import java.io.File;

public class HQCHApplication extends Application
{
	/** 主题色 **/
	public static String PERSIONCENTER_TOP_COLOR = "FD8F33";
	public static boolean DEBUG = false;
	/** 服务器地址，取自设置 R.string.ip_cms **/
	public static String IP_CMS;
	/** 上传图片缓存目录名 **/
	public static final String IMAGE_CACHE_UPLOAD = "upload";
	public static DirGenerator mDirGenerator;

	@Override
	public void onCreate()
	{
		super.onCreate();
		IP_CMS = getString(R.string.ip_cms);
		// Built from IP_CMS, so this has to follow the line above.
		YYGYContants.TAKE_AWAY = IP_CMS + "/services/TakeawayService";
		YYGYContants.IMEI = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
		mDirGenerator = new DirGenerator(getCacheDir());
	}

	/**
	 * 缓存目录下的子目录
	 */
	public static class DirGenerator
	{
		private File root;

		public DirGenerator(File root)
		{
			this.root = root;
		}

		/** 返回子目录路径，不存在则创建 **/
		public String getFoldPath(String name)
		{
			File fold = new File(root, name);
			// The mkdirs result is not checked, so the path is returned whether or not the folder
			// could be made.
			fold.mkdirs();
			return fold.getPath();
		}
	}
}
