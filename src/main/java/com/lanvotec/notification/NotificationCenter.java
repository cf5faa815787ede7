package com.lanvotec.notification;

import java.util.Hashtable;
import java.util.Observable;
import java.util.Observer;

/**
 * 消息通知类
 * 
 * @see Observable
 * @see Observer
 */
public class NotificationCenter {

	/**
	 * One Observable per notification name; Hashtable plus synchronized methods keep registration
	 * and posting serialized.
	 */
	private static Hashtable<String, Observable> observers = new Hashtable<String, Observable>();

	/**
	 * 增加监听
	 * 
	 * @param observer 监听者
	 * @param name 消息名字
	 */
	public static final synchronized void addObserver(Observer observer, String name) {
		// Null name or observer is silently ignored rather than raising an error.
		if (null == name || null == observer) {
			return;
		}
		Observable observable = observers.get(name);
		if (null == observable) {
			// Observable only notifies once marked changed (its own flag, not hasChanged), so every
			// post marks it first and reaches the observers.
			observable = new Observable() {
				@Override
				public boolean hasChanged() {
					return true;
				}

				@Override
				public void notifyObservers(Object arg) {
					setChanged();
					super.notifyObservers(arg);
				}
			};
		}
		observable.addObserver(observer);
		// Re-putting an existing entry is harmless; it only matters the first time a name is
		// registered.
		observers.put(name, observable);
	}

	/**
	 * 通知 当有指定消息发出的时候，所有的监听者都会收到通知
	 * 
	 * @param notification 要发送的消息
	 */
	public static final synchronized void postNotification(Notification notification) {
		// Null notifications or names are ignored; a name with no registered observers is also a
		// no-op.
		if (null == notification || null == notification.name) {
			return;
		}
		Observable observable = observers.get(notification.name);
		if (null != observable) {
			observable.notifyObservers(notification);
		}
	}

}
