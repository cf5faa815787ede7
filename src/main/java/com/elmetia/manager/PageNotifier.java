/*
 * Notifier whose listeners receive the change payload cast to StoreConfigPagination; it has no
 * sender of its own, so changes reach it only through the inherited notifyChanges.
 */
package com.elmetia.manager;

import com.elmetia.response.parse.StoreConfigPagination;

public class PageNotifier extends AbstractNotifier{

	private static PageNotifier instance;
	
	public static interface PageListener{
		boolean onPageChanged(StoreConfigPagination p);
	}
	
	private PageNotifier(){
		
	}
	
	public static PageNotifier getInstance(){
		if(instance == null){
			instance = new PageNotifier();
		}
		return instance;
	}
	
	public void addListener(PageListener listener){
		register(listener);
	}
	
	public void refresh() {
	}
	
	@Override
	protected Class getListenerClass() {
		return PageListener.class;
	}

	@Override
	protected void notifyListener(Changes changes, Object listener) {
		PageListener obj = (PageListener) listener;
		 // Senders must put a StoreConfigPagination, or null, in payload for this cast to hold.
		 obj.onPageChanged((StoreConfigPagination) changes.payload);
	}
	

}
