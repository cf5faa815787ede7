package com.elmetia.http;

import java.util.LinkedHashMap;

/**
 * What a loader sends: the URL, the parameters, and how they travel (query string, form or
 * multipart).
 */
public class HttpRequestInfo {

	private final String url;
	/**
	 * LinkedHashMap keeps insertion order, so the query string and the parts follow the order the
	 * parameters were put in.
	 */
	private LinkedHashMap<String, Object> params = new LinkedHashMap<String, Object>();
	private boolean post;
	private boolean multipart;
	private String body;

	public HttpRequestInfo(String url) {
		this.url = url;
	}

	public String getUrl() {
		return url;
	}

	/** The parameters go in the query string of a GET. */
	public void setQueryParams(LinkedHashMap<String, Object> params) {
		// The caller's map is kept, not copied, so a later putParam also writes into it.
		this.params = params;
		post = false;
	}

	/** The parameters go in the body of a POST. */
	public void setPostParams(LinkedHashMap<String, Object> params) {
		this.params = params;
		post = true;
	}

	public void setMultipart(boolean multipart) {
		this.multipart = multipart;
	}

	public boolean isPost() {
		// Multipart always means POST, even after setQueryParams.
		return post || multipart;
	}

	public boolean isMultipart() {
		return multipart;
	}

	public LinkedHashMap<String, Object> getParams() {
		return params;
	}

	public void putParam(String key, String value) {
		params.put(key, value);
	}

	public boolean hasBody() {
		return body != null;
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}
}
