/*
 * Photo record with an id, a full URL and a thumbnail; all three start as empty strings, and the
 * thumbnail has a setter only.
 */
package com.velvenia.yueyouba.mine.bean;

/**
 * 相册里的一张照片
 */
public class MyPhoto {
	private String photo_id = "";
	private String photo_url = "";
	private String photo_thumbnail = "";

	public String getPhoto_id() {
		return photo_id;
	}

	public void setPhoto_id(String photo_id) {
		this.photo_id = photo_id;
	}

	public String getPhoto_url() {
		return photo_url;
	}

	public void setPhoto_url(String photo_url) {
		this.photo_url = photo_url;
	}

	public void setPhoto_thumbnail(String photo_thumbnail) {
		this.photo_thumbnail = photo_thumbnail;
	}
}
