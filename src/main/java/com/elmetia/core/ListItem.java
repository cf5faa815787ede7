package com.elmetia.core;

import android.view.View;

/**
 * One row of a FriendListAdapter: it builds or rebinds its own view and names its model.
 */
public abstract class ListItem {

	/** Told when something the row shows has arrived, such as an image its loader fetched. */
	public interface Listener {
		void onItemSelected(Object data);
	}

	private FriendListAdapter adapter;

	/**
	 * convertView is null, or a view from a row of the same class, for the first 8 classes.
	 */
	public abstract View getView(View convertView, boolean isScrolling);

	public abstract BaseModel getModel();

	/** The adapter that shows this row, or null before one takes it. */
	public FriendListAdapter getAdapter() {
		return adapter;
	}

	public void setAdapter(FriendListAdapter adapter) {
		// Set by FriendListAdapter.add. A row added to two adapters keeps the last one.
		this.adapter = adapter;
	}

	/** The row's index in its adapter, -1 when it has none. */
	public int getPosition() {
		return adapter == null ? -1 : adapter.indexOf(this);
	}

	/** Runs before the row binds a recycled view; rows override it to reset their state. */
	public void prepareForBind() {
	}

	/** The adapter redraws the row when its image arrives. */
	public Listener getListener() {
		// Null until an adapter takes the row.
		return adapter;
	}
}
