/*
 * Stand-in for the AdsMogo mediation SDK's native-ads ration (an ad service, not rebuilt): the
 * network settings the host hands a native adapter; key holds the network's keys as a JSON
 * object, nid and type name the ration in the counts.
 */
package com.adsmogo.natives.model;

public class Ration {

	public String key;
	public String nid;
	public String type;
}
