/*
 * Holds an author's follow state as two strings, one for whether private messaging is allowed and
 * one for the follow status, both empty by default.
 */
package com.velvenia.yueyouba.author.bean;

import java.io.Serializable;

/**
 * 关注状态
 */
public class FollowStatus implements Serializable {
	private static final long serialVersionUID = 1L;

	private String btn_talk = "";// 是否可私信
	private String btn_care = "";// 关注状态

	public String getBtn_talk() {
		return btn_talk;
	}

	public void setBtn_talk(String btn_talk) {
		this.btn_talk = btn_talk;
	}

	public String getBtn_care() {
		return btn_care;
	}

	public void setBtn_care(String btn_care) {
		this.btn_care = btn_care;
	}
}
