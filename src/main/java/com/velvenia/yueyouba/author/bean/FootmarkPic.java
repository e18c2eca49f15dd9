/*
 * Serializable holder for one exclusive footprint entry, pairing an image string with its ID; both
 * start as empty strings, so an unset instance yields empty values rather than null.
 */
package com.velvenia.yueyouba.author.bean;

import java.io.Serializable;

/**
 * 专属足迹Class
 *
 */
public class FootmarkPic implements Serializable {
	private static final long serialVersionUID = 1L;
	private String footmarks_img = "";// 专属足迹图片
	private String footmark_id = "";// 专属足迹ID

	public String getFootmarks_img() {
		return footmarks_img;
	}

	public void setFootmarks_img(String footmarks_img) {
		this.footmarks_img = footmarks_img;
	}

	public String getFootmark_id() {
		return footmark_id;
	}

	public void setFootmark_id(String footmark_id) {
		this.footmark_id = footmark_id;
	}

}
