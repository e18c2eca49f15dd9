package com.velvenia.yueyouba.refresh;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

/**
 * 实现该接口用于修改Header和Footer的外观。
 */
public interface ILoadingLayout {

	/**
	 * 设置刷新时显示的文本
	 * 
	 * @param refreshingLabel
	 *            标签
	 */
	public void setRefreshingLabel(CharSequence refreshingLabel);

	/**
	 * 设置下拉刷新时显示的文本。
	 * 
	 * @param pullLabel
	 *            标签
	 */
	public void setPullLabel(CharSequence pullLabel);

	/**
	 * 设置放开刷新的文本
	 * 
	 * @param releaseLabel
	 *            标签
	 */
	public void setReleaseLabel(CharSequence releaseLabel);

	/**
	 * 设置最后更新时间的文本。
	 * 
	 * @param label
	 *            标签
	 */
	public void setLastUpdatedLabel(CharSequence label);

	/**
	 * 设置图形Drawable用于显示拉动的方向
	 * 
	 * @param drawable
	 *            Drawable
	 */
	public void setLoadingDrawable(Drawable drawable);

	/**
	 * 设置文本显示的字体
	 * 
	 * @param tf
	 *            Typeface
	 * @see android.widget.TextView#setTypeface
	 */
	public void setTextTypeface(Typeface tf);

}
