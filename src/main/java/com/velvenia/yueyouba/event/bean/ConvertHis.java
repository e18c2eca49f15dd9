package com.velvenia.yueyouba.event.bean;

import java.io.Serializable;

/**
 * 礼品兑换记录（POST_LIST）
 */
public class ConvertHis implements Serializable {
	private static final long serialVersionUID = 1L;
	private String gift_name = "";
	private String gift_image = "";
	private String need_coin = "";
	private String create_time = "";

	public String getGift_name() {
		return gift_name;
	}

	public void setGift_name(String gift_name) {
		this.gift_name = gift_name;
	}

	public String getGift_image() {
		return gift_image;
	}

	public void setGift_image(String gift_image) {
		this.gift_image = gift_image;
	}

	public String getNeed_coin() {
		return need_coin;
	}

	public void setNeed_coin(String need_coin) {
		this.need_coin = need_coin;
	}

	public String getCreate_time() {
		return create_time;
	}

	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}
}
