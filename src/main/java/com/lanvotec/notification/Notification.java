package com.lanvotec.notification;

/**
 * 消息通知类
 */
public class Notification {

	/**
	 * Key that NotificationCenter matches against registered observer names; posts with a null
	 * name are dropped.
	 */
	public String name;

	/**
	 * @param name 消息名字
	 */
	public Notification(String name) {
		this.name = name;
	}

}
