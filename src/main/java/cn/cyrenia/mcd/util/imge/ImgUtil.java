/*
 * Loads a picture file downsampled to a target width and recompressed as JPEG, and writes bitmaps
 * to files.
 */
package cn.cyrenia.mcd.util.imge;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImgUtil
{
	/**
	 * 按宽度压缩图片，保持宽高比，再按 quality 做一次 JPEG 压缩
	 */
	public static Bitmap compressBywidth(String path, int width, int quality)
	{
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		options.inJustDecodeBounds = false;
		options.inSampleSize = 1;
		// Doubles the sample size while the halved width still reaches the target: outWidth 4000
		// and width 480 goes 1, 2, 4, 8 and stops at 8 (4000/16 = 250), so the decode is 500 wide
		// before scaling to 480.
		while (options.outWidth / (options.inSampleSize * 2) >= width)
			options.inSampleSize *= 2;
		Bitmap source = BitmapFactory.decodeFile(path, options);
		// The height keeps the decoded bitmap's aspect ratio.
		Bitmap scaled = Bitmap.createScaledBitmap(source, width, source.getHeight() * width / source.getWidth(), true);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		scaled.compress(Bitmap.CompressFormat.JPEG, quality, out);
		// Re-decodes the JPEG bytes, so the returned bitmap carries the quality loss.
		return BitmapFactory.decodeByteArray(out.toByteArray(), 0, out.size());
	}

	/**
	 * 保存图片到 folder/name，".jpg" 存为 JPEG，其余为 PNG；返回文件路径
	 */
	public static String saveMyBitmap(Bitmap bitmap, String folder, String name, String ext) throws IOException
	{
		File file = new File(folder, name);
		try (FileOutputStream out = new FileOutputStream(file))
		{
			// Only an exact ".jpg" selects JPEG; ".JPG" or "jpg" gives PNG. An existing file is
			// overwritten, and a folder that does not exist makes the stream throw.
			bitmap.compress(".jpg".equals(ext) ? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.PNG, 100, out);
		}
		return file.getPath();
	}
}
