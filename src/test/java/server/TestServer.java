package server;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;

import org.robolectric.RuntimeEnvironment;

/**
 * Starts a fresh community server stand-in where the app's manifest points (elmetia.server_url),
 * knowing the app's key and secret.
 */
public class TestServer {

	public static CommunityServer start() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Bundle meta = context.getPackageManager().getApplicationInfo(context.getPackageName(),
				PackageManager.GET_META_DATA).metaData;
		CommunityServer server = CommunityServer.start(Uri.parse(meta.getString("elmetia.server_url")).getPort());
		server.setApp(meta.getString("elmetia.app_key"), meta.getString("elmetia.app_secret"), null, null);
		return server;
	}
}
