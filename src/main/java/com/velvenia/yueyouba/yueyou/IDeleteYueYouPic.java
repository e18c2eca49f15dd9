/*
 * Callback that deletes the item at a given list position.
 */
package com.velvenia.yueyouba.yueyou;

/***
 * 约游删除回调
 *
 */
public interface IDeleteYueYouPic {
	public void deleteItem(int position);
}
