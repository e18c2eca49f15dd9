package com.velvenia.yueyouba.home.bean;

public class MsgEvent {
	private String id;

	public MsgEvent(String id) {
		this.id = id;
	}
}
