package com.norrolio.testamcatlib.network;

import com.norrolio.commonslib.network.params.RequestParams;
import com.norrolio.testamcatlib.model.HeaderXApiClient;

import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * Collects one request's method, URL, headers and form parameters before it is signed and sent.
 * Every request carries the X-Api-Client header (Base64 JSON of the device and app details).
 */
public class ApiParams {

    private final int httpMethod;
    private final String url;
    private final HashMap<String, String> headerMap = new LinkedHashMap<>();
    private final HashMap<String, String> paramMap = new LinkedHashMap<>();

    /**
     * @param httpMethod 0 = GET, 1 = POST (see Utility.getHttpMethodString)
     */
    public ApiParams(int httpMethod, String url) {
        this.httpMethod = httpMethod;
        this.url = url;
        headerMap.put("X-Api-Client", HeaderXApiClient.getInstance().base64EncodeString());
    }

    public void addHeaderPair(String key, String value) {
        headerMap.put(key, value);
    }

    public void addParamPair(String key, String value) {
        paramMap.put(key, value);
    }

    /**
     * The maps are handed over as they are, so pairs added later show up in the result too.
     *
     * @param tag names the request in logs; a String, or a number as some callers pass
     */
    public RequestParams createRequestParams(Object tag) {
        return new RequestParams(httpMethod, url, headerMap, paramMap, String.valueOf(tag));
    }

    public HashMap<String, String> getHeaderMap() {
        return headerMap;
    }

    public int getHttpMethod() {
        return httpMethod;
    }

    public HashMap<String, String> getParamMap() {
        return paramMap;
    }

    public String getUrl() {
        return url;
    }
}
