/*
 * Turns hex colour strings, with or without a leading '#', into colour ints and applies them to
 * text or backgrounds.
 */
package cn.cyrenia.mcd.util;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

public class FunctionPublic
{
	/**
	 * "FD8F33" 与 "#f5f5f5" 两种写法均可
	 */
	public static int convertColor(String color)
	{
		// Prefixes '#' when it is missing, so "FD8F33" becomes "#FD8F33"; a string that parseColor
		// rejects throws IllegalArgumentException.
		return Color.parseColor(color.startsWith("#") ? color : "#" + color);
	}

	public static void setTextColor(TextView view, String color)
	{
		view.setTextColor(convertColor(color));
	}

	public static void setBackgroundColor(String color, View view)
	{
		view.setBackgroundColor(convertColor(color));
	}
}
