/*
 * Runs one HTTP request on the calling thread and, when a listener is set, reports the status, the
 * body and any exception to it in a single onFinished call. execute builds the URL, opens an
 * HttpURLConnection, writes a POST body and reads the answer, catching any exception so the report
 * still happens. encode produces the UTF-8 form string that serves as the query or the form body.
 * writeMultipart writes one part per parameter. readAll drains a stream into bytes and closes it.
 */
package com.elmetia.http;

import com.elmetia.net.file.ByteArrayPartBody;
import com.elmetia.net.file.FileSource;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Sends a request over HttpURLConnection on the calling thread: GET with a query string, POST with
 * a form, or POST multipart/form-data with byte arrays as JPEG file parts.
 */
public class ApacheHttpLoader implements HttpLoader {

	/**
	 * The boundary appears both in the Content-Type header and in every part marker, so all of
	 * them must use this one constant.
	 */
	private static final String BOUNDARY = "----elmetia-part-boundary";

	private final ProgressInfo progress;
	private HttpCallback listener;

	/** A null progress takes the default timeout of 20 s. */
	public ApacheHttpLoader(ProgressInfo progress) {
		this.progress = progress;
	}

	@Override
	public void setListener(HttpCallback requestListener) {
		listener = requestListener;
	}

	@Override
	public void execute(HttpRequestInfo info) {
		// If anything throws, these keep their starting values, so the listener gets status 0 and
		// a null body together with the error.
		int status = 0;
		byte[] body = null;
		Exception error = null;
		try {
			// A multipart request carries its parameters in parts, so no query string is built for
			// it.
			String query = info.isMultipart() ? "" : encode(info.getParams());
			String url = info.getUrl();
			if (!info.isPost() && query.length() > 0) {
				url += (url.indexOf('?') < 0 ? "?" : "&") + query;
			}
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			// A missing progress, or a timeout of zero or less, falls back to 20000 ms; the same
			// value is used for both connect and read.
			int timeout = progress != null && progress.timeoutMs > 0 ? progress.timeoutMs : 20000;
			conn.setConnectTimeout(timeout);
			conn.setReadTimeout(timeout);
			if (info.isPost()) {
				conn.setDoOutput(true);
				conn.setRequestMethod("POST");
				if (info.isMultipart()) {
					conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
					writeMultipart(info.getParams(), conn.getOutputStream());
				} else {
					conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
					OutputStream out = conn.getOutputStream();
					out.write(query.getBytes("UTF-8"));
					out.close();
				}
			}
			status = conn.getResponseCode();
			// For a status of 400 or more the body is read from the error stream, which can be
			// null; in that case an empty body is passed on.
			InputStream in = status >= 400 ? conn.getErrorStream() : conn.getInputStream();
			body = in != null ? readAll(in) : new byte[0];
			conn.disconnect();
		} catch (Exception e) {
			error = e;
		}
		if (listener != null) {
			listener.onFinished(info, status, body, error);
		}
	}

	private static String encode(Map<String, Object> params) throws IOException {
		StringBuilder sb = new StringBuilder();
		// Pairs are written in the map's iteration order. Values pass through String.valueOf, so a
		// null value is sent as "null", and {a: null} gives "a=null".
		for (Map.Entry<String, Object> e : params.entrySet()) {
			if (sb.length() > 0) {
				sb.append('&');
			}
			sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
					.append(URLEncoder.encode(String.valueOf(e.getValue()), "UTF-8"));
		}
		return sb.toString();
	}

	private static void writeMultipart(Map<String, Object> params, OutputStream stream) throws IOException {
		DataOutputStream out = new DataOutputStream(stream);
		for (Map.Entry<String, Object> e : params.entrySet()) {
			out.writeBytes("--" + BOUNDARY + "\r\n");
			// Any byte-array value becomes a JPEG file part named after its key plus ".jpg"; every
			// other value is sent as a UTF-8 text part.
			if (e.getValue() instanceof byte[]) {
				FileSource file = new ByteArrayPartBody(e.getKey() + ".jpg", (byte[]) e.getValue());
				out.writeBytes("Content-Disposition: form-data; name=\"" + e.getKey() + "\"; filename=\""
						+ file.getName() + "\"\r\nContent-Type: image/jpeg\r\n\r\n");
				InputStream in = file.openStream();
				out.write(readAll(in));
			} else {
				out.writeBytes("Content-Disposition: form-data; name=\"" + e.getKey() + "\"\r\n\r\n");
				out.write(String.valueOf(e.getValue()).getBytes("UTF-8"));
			}
			out.writeBytes("\r\n");
		}
		// The closing marker adds "--" after the boundary to end the multipart body.
		out.writeBytes("--" + BOUNDARY + "--\r\n");
		out.close();
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		// The loop stops when read returns 0 or less, and -1 marks the end of the stream.
		for (int n; (n = in.read(buffer)) > 0;) {
			out.write(buffer, 0, n);
		}
		in.close();
		return out.toByteArray();
	}
}
