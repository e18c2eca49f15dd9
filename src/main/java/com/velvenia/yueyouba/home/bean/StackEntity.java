/*
 * Holds one show picture string behind a getter and setter.
 */
package com.velvenia.yueyouba.home.bean;

public class StackEntity {
	private String show_pic;

	public String getShow_pic() {
		return show_pic;
	}

	public void setShow_pic(String show_pic) {
		this.show_pic = show_pic;
	}

}
