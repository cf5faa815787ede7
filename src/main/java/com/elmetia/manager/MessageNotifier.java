/*
 * Notifier for message lists: notifyMessages wraps the list as the payload of a new Changes and
 * runs AbstractNotifier's delivery. It then turns tab badge 2 on when the current status has
 * messages, the session has new activity or core messages report news, and off otherwise.
 * Listeners get the payload cast to MessageListPagination.
 */
package com.elmetia.manager;

import com.elmetia.core.CoreMessage;
import com.elmetia.core.CoreState;
import com.elmetia.core.SessionManager;
import com.elmetia.core.TabBadges;
import com.elmetia.response.parse.MessageListPagination;

public class MessageNotifier extends AbstractNotifier{
	
	public static interface MessageListener{
		boolean onMessagesChanged(MessageListPagination messages);
	}

	private static MessageNotifier instance;
	
	private MessageNotifier(){
		
	}
	
	public static MessageNotifier getInstance(){
		if(instance == null){
			instance = new MessageNotifier();
		}
		return instance;
	}

	@Override
	protected Class getListenerClass() {
		return MessageListener.class;
	}

	@Override
	protected void notifyListener(Changes changes, Object listener) {
		MessageListener obj = (MessageListener) listener;
		obj.onMessagesChanged((MessageListPagination) changes.payload);
	}
	
	public void notifyMessages(MessageListPagination messages) {
		Changes changes = new Changes();
		changes.payload = messages;
		super.notifyChanges(changes);
		
		boolean isHasUserMessage, isHasChange, isHasNews;
		
		// A null status counts as no messages.
		if (CoreState.getInstance().getStatus() != null && CoreState.getInstance().getStatus().hasMessages()) {
			isHasUserMessage = true;
		} else {
			isHasUserMessage = false;
		}
		isHasChange = SessionManager.getInstance().hasNewActivity();
		isHasNews = CoreMessage.getInstance().hasNews();
		if(isHasUserMessage || isHasChange || isHasNews){
			TabBadges.setBadge(2, true);
		}else{
			TabBadges.setBadge(2, false);
		}
	}
}
