/*
 * A vertical, centred overlay holding a spinner and a message, visible as soon as it is built.
 * show and showError update it and hidden removes it. A tap reloads through the callback set by
 * setInterfaceRef.
 */
package cn.cyrenia.mcd.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.cyrenia.ckj10941459.R;

/**
 * 加载数据时覆盖页面的视图（一开始即显示）；加载失败时点击重新加载
 */
public class LoadDataProgress extends LinearLayout
{
	private ProgressBar progressBar;
	private TextView textView;
	private IReloadDataProgress reloadRef;

	public LoadDataProgress(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER);
		progressBar = new ProgressBar(context);
		textView = new TextView(context);
		textView.setTextColor(Color.parseColor("#666666"));
		addView(progressBar);
		addView(textView);
		setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (reloadRef != null)
					reloadRef.reloadData();
			}
		});
		// Starts visible with the loading text on an opaque white cover.
		show(R.string.loaddata, true, true, "255");
	}

	/**
	 * @param cover 是否以白色背景遮住页面
	 * @param spinner 是否显示转圈
	 * @param alpha 背景透明度 0~255
	 */
	public void show(int textRes, boolean cover, boolean spinner, String alpha)
	{
		// Each call drops the reload callback, so setInterfaceRef has to come after show or
		// showError for a tap to reload.
		reloadRef = null;
		textView.setText(textRes);
		progressBar.setVisibility(spinner ? VISIBLE : GONE);
		// alpha is parsed as a decimal int: "255" gives opaque white, "0" gives full transparency,
		// and a non-number throws NumberFormatException.
		setBackgroundColor(cover ? Color.argb(Integer.parseInt(alpha), 255, 255, 255) : Color.TRANSPARENT);
		setVisibility(VISIBLE);
	}

	/**
	 * 显示失败状态，点击后调用 setInterfaceRef 设置的重新加载
	 */
	public void showError(int textRes, boolean cover, boolean spinner, String alpha)
	{
		show(textRes, cover, spinner, alpha);
	}

	public void hidden()
	{
		setVisibility(GONE);
	}

	public void setInterfaceRef(IReloadDataProgress reloadRef)
	{
		this.reloadRef = reloadRef;
	}
}
