/*
 * Notifier for a bare refresh signal: notifyRefresh sends the shared Changes singleton through
 * AbstractNotifier, and each listener's onRefresh is called with no data.
 */
package com.elmetia.manager;

public class RefreshNotifier extends AbstractNotifier{

	public static interface RefreshListener{
		boolean onRefresh();
	}
	
	private static RefreshNotifier instance;
	private RefreshNotifier(){
		
	}
	
	public static RefreshNotifier getInstance(){
		if(instance == null){
			instance = new RefreshNotifier();
		}
		return instance;
	}
	
	public void addListener(RefreshListener listener){
		register(listener);
	}
	
	public void removeListener(RefreshListener listener){
		unregister(listener);
	}

	@Override
	protected Class getListenerClass() {
		return RefreshListener.class;
	}

	@Override
	protected void notifyListener(Changes changes, Object listener) {
		RefreshListener obj = (RefreshListener) listener;
		obj.onRefresh();
	}

	public void notifyRefresh() {
		// The singleton is never null, so the inherited null check never drops a refresh.
		super.notifyChanges(Changes.getInstance());
	}

}
