/*
 * Serializable holder for one system notice, filled field by field from the server's JSON in
 * SysMsgListActivity. Every field is a String that starts as "", so a getter returns empty text
 * rather than null until its setter runs.
 */
package com.velvenia.yueyouba.chat.bean;

import java.io.Serializable;

public class SysMsgEntity implements Serializable {
	/**
	 * A fixed serialVersionUID keeps serialized instances readable as long as the fields stay
	 * compatible.
	 */
	private static final long serialVersionUID = 1L;
	
	private String notice_id = "";
	private String notice_url = "";
	private String notice_title = "";
	private String notice_image = "";
	private String create_time = "";
	
	/**
	 * A non-empty value makes a tap on the notice open this address in the browser instead of the
	 * in-app event page.
	 */
	private String webURL = "";

	public String getNotice_id() {
		return notice_id;
	}

	public void setNotice_id(String notice_id) {
		this.notice_id = notice_id;
	}

	public String getNotice_title() {
		return notice_title;
	}

	public void setNotice_title(String notice_title) {
		this.notice_title = notice_title;
	}

	public String getNotice_image() {
		return notice_image;
	}

	public void setNotice_image(String notice_image) {
		this.notice_image = notice_image;
	}

	public String getCreate_time() {
		return create_time;
	}

	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}

	public String getNotice_url() {
		return notice_url;
	}

	public void setNotice_url(String notice_url) {
		this.notice_url = notice_url;
	}

	public String getWebURL() {
		return webURL;
	}

	public void setWebURL(String webURL) {
		this.webURL = webURL;
	}

}
