package com.norrolio.commonslib.utils;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * The X-Api-Signature header value.
 *
 * signature = lower-case hex of HmacSHA256(key = UTF-8 bytes of secret, message = UTF-8 bytes of
 * the canonical string), where the canonical string is
 *
 *   METHOD + "\n" + PATH + "\n" + TOKEN + "\n" + k1 + "=" + v1 + "&" + k2 + "=" + v2 ...
 *
 * METHOD as given ("GET", "POST"); PATH the URL's path and query as written, without scheme,
 * host and port ("https://h.example/api/v1/auth/login?x=1" gives "/api/v1/auth/login?x=1"), so
 * a server behind a redirect can recompute it; "/" when the URL has no path; TOKEN the auth token ("" for null); the params
 * sorted by key (String order), raw, not URL-encoded, a null value written as "null"; no params
 * give an empty last line. Example: POST, .../api/v1/auth/logout, token "t",
 * {logoutCode=1, amcatId=7} gives "POST\n/api/v1/auth/logout\nt\namcatId=7&logoutCode=1".
 * A null or empty secret gives "" (nothing to sign with, as before login).
 */
public class ApiSignature {

	public static String createSignature(String token, String secret, Map<String, String> params, String url,
			String method) {
		if (secret == null || secret.isEmpty()) {
			return "";
		}
		StringBuilder canonical = new StringBuilder();
		canonical.append(method).append('\n')
				.append(pathOf(url)).append('\n')
				.append(token == null ? "" : token).append('\n');
		boolean first = true;
		for (Map.Entry<String, String> entry : new TreeMap<>(params).entrySet()) {
			if (!first) {
				canonical.append('&');
			}
			canonical.append(entry.getKey()).append('=').append(entry.getValue());
			first = false;
		}
		try {
			Mac mac = Mac.getInstance("HmacSHA256");
			mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
			byte[] hash = mac.doFinal(canonical.toString().getBytes(StandardCharsets.UTF_8));
			StringBuilder hex = new StringBuilder();
			for (byte b : hash) {
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (Exception e) {
			AMLog.e(e);
			return "";
		}
	}

	private static String pathOf(String url) {
		int hostStart = url.indexOf("://");
		int pathStart = url.indexOf('/', hostStart < 0 ? 0 : hostStart + 3);
		return pathStart < 0 ? "/" : url.substring(pathStart);
	}
}
