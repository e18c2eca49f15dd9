/*
 * Serializable holder for one rendezvous call entry, pairing its ID with an image string; both
 * start as empty strings, so an unset instance yields empty values rather than null.
 */
package com.velvenia.yueyouba.author.bean;

import java.io.Serializable;

/**
 * 相约号召pic
 */
public class RendezvousPic implements Serializable {
	private static final long serialVersionUID = 1L;
	private String rendezvous_id = "";
	private String rendezvous_img = "";// 相约号召

	public String getRendezvous_id() {
		return rendezvous_id;
	}

	public void setRendezvous_id(String rendezvous_id) {
		this.rendezvous_id = rendezvous_id;
	}

	public String getRendezvous_img() {
		return rendezvous_img;
	}

	public void setRendezvous_img(String rendezvous_img) {
		this.rendezvous_img = rendezvous_img;
	}
}
