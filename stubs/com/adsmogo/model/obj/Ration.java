/*
 * Stand-in for the AdsMogo mediation SDK's ration (an ad service, not rebuilt): the network
 * settings the host hands an adapter; key holds the network's keys as a JSON object.
 */
package com.adsmogo.model.obj;

public class Ration {

	public String key;
}
