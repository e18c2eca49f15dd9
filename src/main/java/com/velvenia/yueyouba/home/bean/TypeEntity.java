/*
 * Holder for a display name and an int id, with plain getters and setters.
 */
package com.velvenia.yueyouba.home.bean;

/**
 * 首页入口、筛选项：名称和图标
 */
public class TypeEntity {
	private String name;
	private int id;// 图标资源

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}
}
