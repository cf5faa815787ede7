package com.elmetia.core;

import java.util.ArrayList;
import java.util.HashMap;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;

/**
 * The adapter of the SDK's lists and galleries: it shows ListItem rows, each building its own view,
 * and hands a recycled view only to a row of the same class.
 */
public class FriendListAdapter extends BaseAdapter implements ListItem.Listener {

	/** Row classes beyond this many in one adapter get fresh views. */
	private static final int VIEW_TYPES = 8;

	private final ArrayList<ListItem> items;

	/**
	 * Maps each row class to a view type in the order classes are first seen.
	 */
	private final HashMap<Class<?>, Integer> viewTypes = new HashMap<Class<?>, Integer>();

	private boolean scrolling;

	/** Keeps the given list (the page may add rows to it later); null starts an empty one. */
	public FriendListAdapter(Context context, View adapterView, ArrayList<ListItem> items) {
		// The list is kept, not copied, so rows the caller adds to it show here too.
		this.items = items != null ? items : new ArrayList<ListItem>();
		for (ListItem item : this.items) {
			item.setAdapter(this);
		}
	}

	/** The FriendListAdapter behind a list or gallery, header and footer wrappers undone; or null. */
	public static FriendListAdapter getAdapter(View view) {
		Object adapter = view instanceof AdapterView ? ((AdapterView<?>) view).getAdapter() : null;
		if (adapter instanceof HeaderViewListAdapter) {
			adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
		}
		return adapter instanceof FriendListAdapter ? (FriendListAdapter) adapter : null;
	}

	public void add(ListItem item) {
		item.setAdapter(this);
		items.add(item);
	}

	public void addItems(ArrayList<ListItem> newItems) {
		if (newItems != null) {
			for (ListItem item : newItems) {
				add(item);
			}
		}
	}

	public void setItems(ArrayList<ListItem> newItems) {
		items.clear();
		addItems(newItems);
		refresh();
	}

	public void clear() {
		items.clear();
	}

	public void removeItem(ListItem item) {
		items.remove(item);
	}

	/** Drops the rows whose model has this id. */
	public void removeItem(String id) {
		// Walks backwards so a removal does not skip the row after it.
		for (int i = items.size() - 1; i >= 0; i--) {
			BaseModel model = items.get(i).getModel();
			if (model != null && id != null && id.equals(model.getId())) {
				items.remove(i);
			}
		}
	}

	int indexOf(ListItem item) {
		return items.indexOf(item);
	}

	/** Redraws the rows. */
	public void refresh() {
		notifyDataSetChanged();
	}

	public void refreshItem(int position) {
		// An out-of-range position does nothing. Any valid one redraws every row.
		if (position >= 0 && position < items.size()) {
			notifyDataSetChanged();
		}
	}

	/** While the list scrolls, rows defer their image loads. */
	public void setScrolling(boolean scrolling) {
		this.scrolling = scrolling;
	}

	/** Binds the rows again once scrolling stops, so the deferred images load. */
	public void onScrollIdle() {
		scrolling = false;
		notifyDataSetChanged();
	}

	@Override
	public void onItemSelected(Object data) {
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		// A ListView reads the type count once per adapter, so it stays fixed here.
		return VIEW_TYPES;
	}

	@Override
	public int getItemViewType(int position) {
		Class<?> type = items.get(position).getClass();
		Integer index = viewTypes.get(type);
		if (index == null) {
			// The first class gets 0 and the second gets 1. The ninth gets 8, which becomes
			// IGNORE_ITEM_VIEW_TYPE, so its views are not recycled.
			index = viewTypes.size();
			viewTypes.put(type, index);
		}
		return index < VIEW_TYPES ? index : IGNORE_ITEM_VIEW_TYPE;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The row rebinds or replaces convertView itself. While scrolling, it defers its images.
		return items.get(position).getView(convertView, scrolling);
	}
}
