/*
 * Event-bus message carrying an id; receiving one reloads footmark details.
 */
package com.velvenia.yueyouba.footmark.bean;

public class Event {
	private String id;

	public Event(String id) {
		this.id = id;
	}
}
