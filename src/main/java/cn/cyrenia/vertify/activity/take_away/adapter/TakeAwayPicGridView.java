/*
 * Feeds a grid of refund-proof pictures: each entry of paths becomes a cell-wide ImageView 100dp
 * high, cropped to fill, and the entry "000000" shows the add-picture drawable instead of a file.
 */
package cn.cyrenia.vertify.activity.take_away.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cn.cyrenia.ckj10941459.R;
import cn.cyrenia.mcd.util.PublicUtil;

import java.util.ArrayList;

/**
 * 退单凭证图片 adapter，"000000" 为添加图标
 */
public class TakeAwayPicGridView extends BaseAdapter
{
	/**
	 * Kept by reference, so the owner's later edits to this list show after notifyDataSetChanged.
	 */
	private ArrayList<String> paths;
	private Context context;

	public TakeAwayPicGridView(ArrayList<String> paths, Context context)
	{
		this.paths = paths;
		this.context = context;
	}

	@Override
	public int getCount()
	{
		return paths.size();
	}

	@Override
	public Object getItem(int position)
	{
		return paths.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ImageView imageView = (ImageView) convertView;
		// A recycled cell keeps its size and scale type, so only a new ImageView needs them set.
		if (imageView == null)
		{
			imageView = new ImageView(context);
			imageView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, PublicUtil.dip2px(100)));
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		}
		if ("000000".equals(paths.get(position)))
			imageView.setImageResource(R.drawable.takeaway_pic_add);
		else
		{
			BitmapFactory.Options options = new BitmapFactory.Options();
			// Decodes at half width and height, a quarter of the pixels; e.g. a 1280x960 file
			// shows as 640x480. A path that cannot be decoded gives a null bitmap and an empty
			// cell.
			options.inSampleSize = 2;
			imageView.setImageBitmap(BitmapFactory.decodeFile(paths.get(position), options));
		}
		return imageView;
	}
}
