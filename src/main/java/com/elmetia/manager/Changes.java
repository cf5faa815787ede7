/*
 * Mutable change record with a news flag, payload and code; getInstance returns one lazily created
 * shared instance.
 */
package com.elmetia.manager;

public class Changes {
	private static Changes instance;

	/**
	 * 是否有新动态
	 */
	public boolean hasNews;
	
	/**
	 * 传入的数据
	 */
	public Object payload;
	
	public int code;
	
	public static Changes getInstance(){
		if(instance == null){
			instance = new Changes();
		}
		return instance;
	}
}
