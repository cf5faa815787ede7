/*
 * Notifier for a news flag: notifyHasNews sends it in a new Changes through AbstractNotifier's
 * delivery, listeners receive only the boolean, and tab badge 4 is then set to match the flag.
 */
package com.elmetia.manager;

import com.elmetia.core.TabBadges;

public class NewsNotifier extends AbstractNotifier{
	
	public static interface NewsListener{
		boolean onNewsChanged(boolean hasNews);
	}

	private static NewsNotifier instance;
	
	private NewsNotifier(){
		
	}
	
	public static NewsNotifier getInstance(){
		if(instance == null){
			instance = new NewsNotifier();
		}
		return instance;
	}
	
	/**
	 * A listener that is also a BasePage2 is tracked by class name instead of being listed.
	 */
	public void addListener(NewsListener listener){
		register(listener);
	}

	@Override
	protected Class getListenerClass() {
		return NewsListener.class;
	}

	@Override
	protected void notifyListener(Changes changes, Object listener) {
		NewsListener obj = (NewsListener) listener;
		obj.onNewsChanged(changes.hasNews);
	}
	
	public void notifyHasNews(boolean hasNews) {
		Changes changes = new Changes();
		changes.hasNews = hasNews;
		super.notifyChanges(changes);
		if(hasNews){
			TabBadges.setBadge(4, true);
		}else{
			TabBadges.setBadge(4, false);
		}
	}
}
