package com.elmetia.core;

/**
 * A model the server identifies by an id.
 */
public interface BaseModel {

	/**
	 * FriendListAdapter.removeItem(String) matches rows by this id. A null id matches no row.
	 */
	String getId();
}
