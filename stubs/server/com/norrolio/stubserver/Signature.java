package com.norrolio.stubserver;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Part of the stand-in backend (see StubServer): recomputes the X-Api-Signature the app sends, with the same algorithm as the app's
 * commonslib ApiSignature: lower-case hex of HmacSHA256 keyed with the session's secret over
 * METHOD + "\n" + path-and-query + "\n" + token + "\n" + the parameters sorted by name, joined
 * as name=value with "&" (raw values, not URL-encoded).
 */
final class Signature {

    private Signature() {
    }

    static String create(String token, String secret, Map<String, String> params, String pathAndQuery, String method) {
        StringBuilder canonical = new StringBuilder();
        canonical.append(method).append('\n').append(pathAndQuery).append('\n').append(token == null ? "" : token).append('\n');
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
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
