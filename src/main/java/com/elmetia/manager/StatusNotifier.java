/*
 * Notifier for user status whose delivery reads CoreState's status at the moment a listener is
 * called, so a page that consumes the change later gets the status current at that time.
 * notifyStatus then recomputes the tab badges from that status, session activity and core news.
 */
package com.elmetia.manager;

import com.elmetia.core.CoreMessage;
import com.elmetia.core.CoreState;
import com.elmetia.core.SessionManager;
import com.elmetia.core.TabBadges;
import com.elmetia.core.UserStatus;

public class StatusNotifier extends AbstractNotifier{

	public static interface StatusListener{
		boolean onStatusChanged(UserStatus status);
	}
	
	private static StatusNotifier instance;
	private StatusNotifier(){}
	
	public static StatusNotifier getInstance(){
		if(instance == null){
			instance = new StatusNotifier();
		}
		return instance;
	}
	
	public void addListener(StatusListener listener){
		register(listener);
	}
	
	public void removeListener(StatusListener listener){
		unregister(listener);
	}

	@Override
	protected Class getListenerClass() {
		return StatusListener.class;
	}

	@Override
	protected void notifyListener(Changes changes, Object listener) {
		StatusListener obj = (StatusListener) listener;
		obj.onStatusChanged(CoreState.getInstance().getStatus());
	}

	public void notifyStatus(UserStatus status) {
		// The shared Changes singleton is sent and status is ignored; tab badges 1, 2
		// and 4 are then recomputed, badge 2 as MessageNotifier does.
		super.notifyChanges(Changes.getInstance());
		
		boolean isHasMessage, isHasChange, isHasNews;
		// A null status counts as no messages.
		isHasMessage = CoreState.getInstance().getStatus() != null && CoreState.getInstance().getStatus().hasMessages();
		isHasChange = SessionManager.getInstance().hasNewActivity();
		isHasNews = CoreMessage.getInstance().hasNews();
		TabBadges.setBadge(2, isHasMessage || isHasChange || isHasNews);
		// Badge 1 follows new session activity alone and badge 4 core news alone, while badge 2
		// combines all three.
		TabBadges.setBadge(1, isHasChange);

		TabBadges.setBadge(4, isHasNews);
	}

}
