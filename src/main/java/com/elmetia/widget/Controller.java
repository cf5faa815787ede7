package com.elmetia.widget;

import android.content.Context;
import android.view.View;

/**
 * One screen of the stand-alone login UI: it builds its view once, when its ViewManager first shows
 * it, and is told when it is shown, covered and asked to close.
 */
public abstract class Controller {

	private ViewManager viewManager;

	private View contentView;

	private boolean destroyed;

	/**
	 * The context is not kept. Views are built with the context passed to attach.
	 */
	public Controller(Context context) {
	}

	protected abstract View createView(Context context);

	/** Binds the freshly created view; subclasses call super first. */
	protected void bindViews(Context context, View view) {
	}

	/** The controller is on top of its manager again. */
	protected void onShow(Context context) {
	}

	/** Another controller covers this one. */
	public void onHide(Context context) {
	}

	/** Asked to close (back); subclasses close through their manager. */
	public void onClose(Context context) {
	}

	/** The manager removed this controller: its view is dropped. */
	protected void clearContent(Context context) {
		// destroyed is never reset. A later attach would build a new view, but isDestroyed would
		// still be true.
		contentView = null;
		destroyed = true;
	}

	public ViewManager getViewManager() {
		return viewManager;
	}

	public View getContentView() {
		return contentView;
	}

	/** True once the manager has removed this controller. */
	public boolean isDestroyed() {
		return destroyed;
	}

	/**
	 * Called by ViewManager on each push. The view is created and bound only once, so pushing the
	 * controller again reuses its view.
	 */
	View attach(Context context, ViewManager manager) {
		viewManager = manager;
		if (contentView == null) {
			contentView = createView(context);
			bindViews(context, contentView);
		}
		return contentView;
	}
}
