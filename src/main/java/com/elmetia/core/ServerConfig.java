package com.elmetia.core;

/**
 * Where the community server is: the application meta-data elmetia.server_url, ending with "/".
 */
public class ServerConfig {

	public static String getBaseUrl() {
		// "" when the meta-data is missing. No slash is added here.
		return AppContext.getMetaData("elmetia.server_url");
	}
}
