package server;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;

import org.robolectric.RuntimeEnvironment;

/**
 * Starts a fresh community server stand-in where the app's manifest points (elmetia.server_url),
 * knowing the app's key and secret. The system properties server.secret (the secret the server
 * signs with) and server.store (its store games, "NAME|URL;NAME|URL") set it up otherwise.
 */
public class TestServer {

	public static CommunityServer start() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Bundle meta = context.getPackageManager().getApplicationInfo(context.getPackageName(),
				PackageManager.GET_META_DATA).metaData;
		// The port comes from the manifest's server url so the app's requests reach this server;
		// getPort gives -1 when the url names no port.
		CommunityServer server = CommunityServer.start(Uri.parse(meta.getString("elmetia.server_url")).getPort());
		server.setApp(meta.getString("elmetia.app_key"), System.getProperty("server.secret", meta.getString("elmetia.app_secret")),
				null, null);
		// An empty property gives one empty entry, which is skipped. Ids count every entry from 1,
		// so "A|u1;bad;B|u2" gives ids 1 and 3.
		String[] games = System.getProperty("server.store", "").split(";");
		for (int i = 0; i < games.length; i++) {
			String[] game = games[i].split("\\|");
			if (game.length == 2) {
				server.addStoreGame("" + (i + 1), game[0], "", "", game[1]);
			}
		}
		return server;
	}
}
