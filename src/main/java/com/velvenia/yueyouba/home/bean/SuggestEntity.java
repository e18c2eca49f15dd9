/*
 * Serializable holder for one suggested member: level, constellation, age, nickname, show picture,
 * coin amount, sex, id and property, each kept as a string. Every field starts as "", so a getter
 * returns an empty string rather than null for anything that was never set. A comparison such as
 * "1".equals(getMember_sex()) then simply fails to match instead of meeting a null.
 */
package com.velvenia.yueyouba.home.bean;

import java.io.Serializable;

public class SuggestEntity implements Serializable {

	/**
	 * A fixed version id keeps stored or passed instances readable as long as the field set stays
	 * compatible.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Plain setters store whatever they are given, so passing null replaces the empty default.
	 */
	private String member_level = "";// 等级
	private String member_constellation = "";// 星座
	private String member_age = "";// 年龄
	private String member_nickname = "";// 昵称
	private String show_pic = "";
	private String consumable_coin = "";
	private String member_sex = "";// 性别
	private String member_id = "";// 用户id
	private String member_property = "";// 用户身份

	public String getMember_level() {
		return member_level;
	}

	public void setMember_level(String member_level) {
		this.member_level = member_level;
	}

	public String getMember_constellation() {
		return member_constellation;
	}

	public void setMember_constellation(String member_constellation) {
		this.member_constellation = member_constellation;
	}

	public String getMember_age() {
		return member_age;
	}

	public void setMember_age(String member_age) {
		this.member_age = member_age;
	}

	public String getMember_nickname() {
		return member_nickname;
	}

	public void setMember_nickname(String member_nickname) {
		this.member_nickname = member_nickname;
	}

	public String getShow_pic() {
		return show_pic;
	}

	public void setShow_pic(String show_pic) {
		this.show_pic = show_pic;
	}

	public String getConsumable_coin() {
		return consumable_coin;
	}

	public void setConsumable_coin(String consumable_coin) {
		this.consumable_coin = consumable_coin;
	}

	public String getMember_sex() {
		return member_sex;
	}

	public void setMember_sex(String member_sex) {
		this.member_sex = member_sex;
	}

	public String getMember_id() {
		return member_id;
	}

	public void setMember_id(String member_id) {
		this.member_id = member_id;
	}

	public String getMember_property() {
		return member_property;
	}

	public void setMember_property(String member_property) {
		this.member_property = member_property;
	}

}
