/*
 * Base for the notifiers. Plain listeners are kept in a list and called on each change, while
 * pages (BasePage2 instances) are tracked only by class name with a flag, 1 meaning pending and 0
 * consumed. notifyChanges stores the change, calls matching listeners, marks every registered page
 * class pending, then delivers to the top page and the current tab's content page through
 * consumeChanges. Other pages pick up the stored change later by calling consumeChanges, and once
 * no page is pending it is dropped.
 */
package com.elmetia.manager;

import com.lanvotec.util.KTLog;
import com.elmetia.core.CoreConfig;
import com.elmetia.friends.BasePage2;
import com.elmetia.friends.PageManager;
import com.elmetia.tab.TabPage;
import com.elmetia.tab.TabPageManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Hashtable;

public abstract class AbstractNotifier {

	/**
	 * Listeners of any type may be added; only instances of getListenerClass are called.
	 */
	private ArrayList listeners;

	/**
	 * Keyed by page class name, so two instances of the same page class share one entry.
	 */
	private Hashtable<String, Integer> observerStates = new Hashtable<String, Integer>();

	private Changes lastChanges;

	public void register(Object obj) {
		KTLog.d(this.getClass().getName(),
				"Register Observer: " + obj.getClass().getName());
		if (obj == null) {
			return;
		}
		if (obj instanceof BasePage2) {
			// A page class already registered keeps its current state instead of being reset.
			String key = obj.getClass().getName();
			if (!observerStates.containsKey(key)) {
				observerStates.put(key, 0);
				KTLog.d(this.getClass().getName(),
						"Registered Observer: " + obj.getClass().getName());
			}
		} else {
			if (listeners == null) {
				listeners = new ArrayList();
			}
			listeners.add(obj);
		}
	}
	
	public void unregister(Object obj){
		if(obj == null)
		{
			return;
		}
		if (obj instanceof BasePage2) {
			String key = obj.getClass().getName();
			observerStates.remove(key);
		} else {
			if (listeners != null) {
				listeners.remove(obj);
			}
		}
		KTLog.d(this.getClass().getName(),
				"Unregistered Observer: " + obj.getClass().getName());
	}

	public void unregisterAll(){
		lastChanges = null;
		if(observerStates != null){
			observerStates.clear();
		}
		if(listeners != null){
		}
		KTLog.d(this.getClass().getName(),
				"Unegistered All Observers");
	}
	
	public void notifyChanges(Changes changes) {
		if (changes == null) {
			return;
		}
		KTLog.d(this.getClass().getName(),
				"notifyChangesForAll:" + "changes=" + changes);

		// Each notify overwrites the stored change, so a page consuming later gets only the newest
		// one.
		lastChanges = changes;
		if (listeners != null) {
			for (Object obj : listeners) {
				if (getListenerClass().isInstance(obj)) {
					notifyListener(changes, obj);
				}
			}
		}

		// 然后通知页面,这里采用两条原则：
		// 1、显示中的页面优先通知
		// 2、所有订阅ChangeNotifier的页面都需要收到消
		// 用页面订阅的机制实现该原则就是把其他页面都设置为consumed（除了显示中的页面）
		// 页面名称
		for (Enumeration e = observerStates.keys(); e.hasMoreElements();) {
			
			String key = (String) e.nextElement();
			// 标记状态为未消耗
			observerStates.put(key, 1);
			KTLog.d(this.getClass().getName(), "notifyChangesFor:" + key);
		}

		CoreConfig.getInstance().refresh();

		// 首先假设最后的一个page是顶层page
		BasePage2 lastPage = PageManager.top();
		// 如果显示中(即顶层)的页面还在并且实现在实现了changeListener就直接激活，如果不在也就不用管所有订阅的页面，这些页面会在下一次显示的时候再管
		if (lastPage != null && getListenerClass().isInstance(lastPage)) {
			Changes consumedChanges = consumeChanges(lastPage);
			if (consumedChanges != null) {
				notifyListener(consumedChanges, lastPage);
			}
		}
		
		TabPage tabPage = TabPageManager.getInstance().getCurrentPage();
		if(tabPage != null){
			BasePage2 contentPage = tabPage.getPage();
			// The content page is skipped when it is the top page, which was already handled
			// above.
			if(contentPage != null && contentPage != lastPage){
				if (getListenerClass().isInstance(contentPage)) {
					Changes consumedChanges = consumeChanges(contentPage);
					if (consumedChanges != null) {
						notifyListener(consumedChanges, contentPage);
					}
				}
			}
	}

	}

	protected abstract void notifyListener(Changes changes, Object listener);

	protected abstract Class getListenerClass();

	/**
	 * 对显示中的页面或者不在当前page栈中的指定页面调用该方法来激活数据的显示更新，数据必然时有变化的而且该页面是consumed就会去激活
	 */
	public Changes consumeChanges(Object p) {
		// Returns the stored change and clears the flag only when the page's class is pending; a
		// repeat call or an unregistered class gets null. With pages A and B pending, consuming A
		// returns the change and keeps it; consuming B returns it and then clears it.
		if (p != null) {
			String key = p.getClass().getName();
			Integer state = observerStates.get(key);

			if (state != null && state.intValue() == 1) {
				observerStates.put(key, 0);
				Changes tmp = lastChanges;
				// 如果一个notify之后，所有的页面都消耗了变化通知，就会把所有的变化数据都清调
				if (allConsumed()) {
					lastChanges = null;
				}
				return tmp;
			}

		}
		return null;
	}

	/**
	 * 检查所有页面是不是已经处理了变化通知。
	 */
	private boolean allConsumed() {
		Collection<Integer> values = observerStates.values();
		for (Integer state : values) {
			if (state.intValue() == 1) {
				// page 还没有处理则退出
				return false;
			}
		}

		return true;
	}

}
