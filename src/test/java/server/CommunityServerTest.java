/*
 * Runs a CommunityServer end to end over real HTTP. The test registers a user and checks that a
 * wrong password is refused. It then logs in and posts a topic with a hand-built multipart image.
 * Finally it lists topics and downloads the image to compare its bytes. The helpers post and read
 * send an optional body and return the reply as UTF-8 text, and field pulls one JSON string value
 * out by regex.
 */
package server;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.After;
import org.junit.Test;

public class CommunityServerTest {
	private final String base = CommunityServer.start(0).baseUrl();

	@After
	public void stop() {
		CommunityServer.stop();
	}

	@Test
	public void registersLogsInPostsTopicWithImageAndServesItBack() throws Exception {
		post("user/account/register_by_nickname", "application/x-www-form-urlencoded", "username=ann&password=d1&game_id=1".getBytes());
		// HttpURLConnection.getInputStream throws on 4xx/5xx statuses, so error codes like 150202
		// can only be asserted if the server reports them in the body with a success status.
		assertTrue(post("user/account/login_by_nickname", "application/x-www-form-urlencoded", "username=ann&password=bad".getBytes())
				.contains("\"error_code\":150202"));
		String login = post("user/account/login_by_nickname", "application/x-www-form-urlencoded", "username=ann&password=d1".getBytes());
		String token = field(login, "user_token");

		// The bytes include CR LF, so the byte-for-byte comparison at the end shows the image
		// survived multipart parsing intact.
		byte[] image = { (byte) 0xff, (byte) 0xd8, 1, 2, 3, '\r', '\n', 4 };
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		String b = "XyZ";
		// Each part is "--XyZ" CRLF, its headers, a blank line, then the value. The same boundary
		// is declared in the Content-Type passed below.
		body.write(("--" + b + "\r\nContent-Disposition: form-data; name=\"user_token\"\r\n\r\n" + token + "\r\n--" + b
				+ "\r\nContent-Disposition: form-data; name=\"content\"\r\n\r\nfirst post\r\n--" + b
				+ "\r\nContent-Disposition: form-data; name=\"images0\"; filename=\"images0\"\r\n"
				+ "Content-Type: image/jpeg\r\n\r\n").getBytes(StandardCharsets.UTF_8));
		body.write(image);
		// The CRLF before the closing "--XyZ--" belongs to the delimiter, so the image part ends
		// at byte 4.
		body.write(("\r\n--" + b + "--\r\n").getBytes(StandardCharsets.UTF_8));
		assertTrue(post("game/topic/create", "multipart/form-data; boundary=" + b, body.toByteArray()).contains("\"success\":true"));

		// With a null body, read sends no output and the request stays a GET.
		String list = read(new URL(base + "game/topic/list?pageindex=0&pagesize=10"), null, null);
		assertTrue(list.contains("\"content\":\"first post\""));
		// The first "url" string in the list is taken, which is this test's only image.
		String url = field(list, "url");
		assertTrue(url.startsWith(base + "images/"));
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		assertArrayEquals(image, readAll(c.getInputStream()));

		assertTrue(post("game/topic/create", "application/x-www-form-urlencoded", "user_token=nope&content=x".getBytes())
				.contains("\"error_code\":150104"));
		assertTrue(post("no/such/path", "application/x-www-form-urlencoded", new byte[0]).contains("\"success\":false"));
	}

	private String post(String path, String type, byte[] body) throws Exception {
		return read(new URL(base + path), type, body);
	}

	private static String read(URL url, String type, byte[] body) throws Exception {
		HttpURLConnection c = (HttpURLConnection) url.openConnection();
		// setDoOutput makes HttpURLConnection send a POST with the given body.
		if (body != null) {
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", type);
			try (OutputStream out = c.getOutputStream()) {
				out.write(body);
			}
		}
		return new String(readAll(c.getInputStream()), StandardCharsets.UTF_8);
	}

	private static byte[] readAll(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) > 0;) {
			out.write(buf, 0, n);
		}
		in.close();
		return out.toByteArray();
	}

	private static String field(String json, String key) {
		// Matches only string values without escaped quotes, and the key is used as a regex
		// unescaped. If there is no match, the assert message carries the whole JSON.
		Matcher m = Pattern.compile("\"" + key + "\":\"([^\"]*)\"").matcher(json);
		assertTrue(key + " in " + json, m.find());
		return m.group(1);
	}
}
