/*
 * Callback that LoadDataProgress runs when its view is tapped while one is set.
 */
package cn.cyrenia.mcd.widget;

/**
 * 加载失败后点击重新加载
 */
public interface IReloadDataProgress
{
	void reloadData();
}
