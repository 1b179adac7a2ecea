/*
 * Picker screen that lists image files found under the public DCIM and Pictures folders, newest
 * first, in a grid whose first tile can open the camera. In multiple mode a tap selects or
 * deselects a tile; in any other mode it finishes at once. The commit button, a camera photo and a
 * single pick all end through returnSelected, which sends the selected paths back with RESULT_OK.
 * The images list backs the grid, and the selected list drives the borders, the counter and the
 * result.
 */
package cn.cyrenia.mcd.widget.imgpicker;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.cyrenia.ckj10941459.HQCHApplication;
import cn.cyrenia.ckj10941459.R;
import cn.cyrenia.mcd.util.FunctionPublic;
import cn.cyrenia.mcd.util.PublicUtil;
import cn.cyrenia.mcd.util.imge.ImgUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;

/**
 * 图片选择：列出设备 DCIM、Pictures 目录下的图片，可拍照；
 * 传入 show_camera、max_select_count、select_count_mode（1 多选）、default_list，
 * 返回 RESULT_OK 与 select_result（图片路径列表）
 */
public class MultiImageSelectorActivity extends Activity
{
	private static final int REQUEST_CAMERA = 100;
	private static final int REQUEST_PERMISSION = 101;

	private boolean showCamera;
	/**
	 * Cap on selections in multiple mode; it defaults to 9.
	 */
	private int maxCount;
	/**
	 * 1 means multiple selection; any other value picks one image and returns.
	 */
	private int mode;
	/** 设备上的图片 **/
	private ArrayList<String> images = new ArrayList<String>();
	/** 已选图片 **/
	private ArrayList<String> selected = new ArrayList<String>();
	private Button commitButton;
	private ImageAdapter adapter = new ImageAdapter();

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mis_activity_default);
		showCamera = getIntent().getBooleanExtra("show_camera", true);
		maxCount = getIntent().getIntExtra("max_select_count", 9);
		mode = getIntent().getIntExtra("select_count_mode", 1);
		// Preselected paths are counted and returned even if the scan never finds them.
		if (getIntent().getStringArrayListExtra("default_list") != null)
			selected.addAll(getIntent().getStringArrayListExtra("default_list"));

		commitButton = (Button) findViewById(R.id.mis_commit);
		commitButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				returnSelected();
			}
		});
		GridView gridView = (GridView) findViewById(R.id.mis_grid);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// With the camera tile shown, grid positions are shifted by one, and position 0 is
				// the camera.
				if (showCamera && position == 0)
					takePhoto();
				else
					toggle((String) adapter.getItem(position));
			}
		});
		// Must run after commitButton is found, because it writes the button's label.
		updateCommit();

		// API 33 and later need the media images permission; older releases need the external
		// storage one.
		String permission = Build.VERSION.SDK_INT >= 33 ? Manifest.permission.READ_MEDIA_IMAGES : Manifest.permission.READ_EXTERNAL_STORAGE;
		if (checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED)
			loadImages();
		else
			requestPermissions(new String[] { permission }, REQUEST_PERMISSION);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		// Loads whatever the grant result is; a folder whose listing comes back null is skipped,
		// which can leave the grid empty.
		loadImages();
	}

	/** 列出 DCIM、Pictures 下的图片，新的在前 **/
	private void loadImages()
	{
		images.clear();
		collect(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM));
		collect(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES));
		// Sorts by last modified time, descending; a file that no longer exists reads as 0 and
		// goes last.
		Collections.sort(images, (a, b) -> Long.compare(new File(b).lastModified(), new File(a).lastModified()));
		adapter.notifyDataSetChanged();
	}

	private void collect(File dir)
	{
		// listFiles returns null when dir is not a readable directory, and the scan of that branch
		// stops here.
		File[] files = dir.listFiles();
		if (files == null)
			return;
		for (File file : files)
		{
			String name = file.getName().toLowerCase();
			// Recurses into subfolders and keeps files by a case-insensitive extension match.
			if (file.isDirectory())
				collect(file);
			else if (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png") || name.endsWith(".webp"))
				images.add(file.getPath());
		}
	}

	private void toggle(String path)
	{
		// Single mode replaces any preselection with this one path and finishes.
		if (mode != 1)
		{
			selected.clear();
			selected.add(path);
			returnSelected();
			return;
		}
		// Deselecting is always allowed. A new pick made when maxCount paths are already selected
		// only shows a toast, so with maxCount 9 a tenth pick is refused.
		if (selected.contains(path))
			selected.remove(path);
		else if (selected.size() >= maxCount)
			PublicUtil.toastMessage(this, "最多选择" + maxCount + "张图片");
		else
			selected.add(path);
		updateCommit();
		adapter.notifyDataSetChanged();
	}

	private void updateCommit()
	{
		commitButton.setText("完成(" + selected.size() + "/" + maxCount + ")");
	}

	private void takePhoto()
	{
		try
		{
			// No output location is passed, so the camera app returns its picture as a bitmap in
			// the result's "data" extra.
			startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CAMERA);
		}
		catch (ActivityNotFoundException e)
		{
			PublicUtil.toastMessage(this, "没有可用的相机");
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful camera result with data is handled; any other result leaves the screen
		// as it is.
		if (requestCode != REQUEST_CAMERA || resultCode != RESULT_OK || data == null)
			return;
		// 相机返回的照片存为文件后加入已选
		Bitmap photo = data.getParcelableExtra("data");
		try
		{
			// Saves the photo as a time-named JPEG in the cache dir and adds its path without the
			// maxCount check that toggle applies, then returns at once.
			selected.add(ImgUtil.saveMyBitmap(photo, getCacheDir().getPath(), "camera_" + System.currentTimeMillis() + ".jpg", ".jpg"));
			returnSelected();
		}
		catch (IOException e)
		{
			PublicUtil.toastMessage(this, "照片保存失败");
		}
	}

	private void returnSelected()
	{
		Intent intent = new Intent();
		// The result holds the whole selected list, preselections included.
		intent.putStringArrayListExtra("select_result", selected);
		setResult(RESULT_OK, intent);
		finish();
	}

	class ImageAdapter extends BaseAdapter
	{
		@Override
		public int getCount()
		{
			// One extra tile for the camera when it is shown.
			return images.size() + (showCamera ? 1 : 0);
		}

		@Override
		public Object getItem(int position)
		{
			// Maps a grid position to an image: with the camera shown, position 3 is images.get(2)
			// and position 0 is null.
			return showCamera && position == 0 ? null : images.get(showCamera ? position - 1 : position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			// Each call builds a fresh view, ignoring convertView, with tiles 110dp tall.
			AbsListView.LayoutParams params = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, PublicUtil.dip2px(110));
			if (showCamera && position == 0)
			{
				TextView camera = new TextView(MultiImageSelectorActivity.this);
				camera.setLayoutParams(params);
				camera.setGravity(Gravity.CENTER);
				camera.setText("拍照");
				camera.setTextColor(0xffffffff);
				FunctionPublic.setBackgroundColor("666666", camera);
				return camera;
			}
			String path = (String) getItem(position);
			ImageView image = new ImageView(MultiImageSelectorActivity.this);
			image.setLayoutParams(params);
			image.setScaleType(ImageView.ScaleType.CENTER_CROP);
			BitmapFactory.Options options = new BitmapFactory.Options();
			// Decodes at a quarter of the width and height, which is a sixteenth of the pixels.
			options.inSampleSize = 4;
			image.setImageBitmap(BitmapFactory.decodeFile(path, options));
			// 已选图片加主题色边框
			int border = selected.contains(path) ? PublicUtil.dip2px(5) : 0;
			// The 5dp padding lets the background colour show around the image as a border.
			image.setPadding(border, border, border, border);
			FunctionPublic.setBackgroundColor(selected.contains(path) ? HQCHApplication.PERSIONCENTER_TOP_COLOR : "eeeeee", image);
			return image;
		}
	}
}
