package com.norrolio.commonslib.network.params;

import java.util.HashMap;

/**
 * What one request sends: HTTP method (0 = GET, 1 = POST, see Utility.getHttpMethodString), URL,
 * headers, form parameters, and a tag naming the request in logs.
 */
public class RequestParams {

	private final int method;
	private final String url;
	private final HashMap<String, String> headers;
	private final HashMap<String, String> parameters;
	private final String tag;

	public RequestParams(int method, String url, HashMap<String, String> headers, HashMap<String, String> parameters,
			String tag) {
		this.method = method;
		this.url = url;
		this.headers = headers;
		this.parameters = parameters;
		this.tag = tag;
	}

	public HashMap<String, String> getHeaders() {
		return headers;
	}

	public HashMap<String, String> getParameters() {
		return parameters;
	}

	public String getUrl() {
		return url;
	}

	@Override
	public String toString() {
		return "RequestParams{tag=" + tag + ", method=" + method + ", url=" + url + ", headers=" + headers
				+ ", parameters=" + parameters + "}";
	}
}
