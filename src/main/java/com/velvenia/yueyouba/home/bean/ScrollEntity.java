/*
 * Serializable holder for one scrolling entry: a rendezvous id, its introduction text and a
 * sign-up time, all kept as strings and reached through plain getters and setters.
 */
package com.velvenia.yueyouba.home.bean;

import java.io.Serializable;

public class ScrollEntity implements Serializable {
	private String rendezvous_id;// 约咖约吧id
	private String show_info;// 约咖约吧简介
	private String signUp_time;// 报名时间

	public String getSignUp_time() {
		return signUp_time;
	}

	public void setSignUp_time(String signUp_time) {
		this.signUp_time = signUp_time;
	}

	public String getRendezvous_id() {
		return rendezvous_id;
	}

	public void setRendezvous_id(String rendezvous_id) {
		this.rendezvous_id = rendezvous_id;
	}

	public String getShow_info() {
		return show_info;
	}

	public void setShow_info(String show_info) {
		this.show_info = show_info;
	}

}
