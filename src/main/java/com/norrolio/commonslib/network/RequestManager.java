package com.norrolio.commonslib.network;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import retrofit2.Retrofit;

/**
 * Keeps the backend base URL and the one Retrofit/OkHttp client built for it.
 *
 * When the Java system property "amcat.backend.url" is set (e.g. "http://127.0.0.1:8089"), the
 * OkHttp client sends every request there: scheme, host and port are replaced, path and query
 * are kept, whatever host the code names. The property is read for each request.
 */
public class RequestManager {

	private static final String BACKEND_URL_PROPERTY = "amcat.backend.url";

	/**
	 * The splash's host until a screen sets another; the install-referrer receiver calls before
	 * any screen has run.
	 */
	private static String baseURL = "https://api.example/";
	private static Retrofit retrofit;
	private static OkHttpClient httpClient;

	/**
	 * Retrofit needs a base URL ending in "/", so one is added when missing. A new URL drops the
	 * Retrofit built for the old one.
	 */
	public static synchronized void setBaseURL(String url) {
		if (!url.endsWith("/")) {
			url = url + "/";
		}
		if (!url.equals(baseURL)) {
			baseURL = url;
			retrofit = null;
		}
	}

	/**
	 * Callbacks of calls made from this client run on the main thread, as on a device.
	 */
	public static synchronized Retrofit getClient() {
		if (retrofit == null) {
			retrofit = new Retrofit.Builder()
					.baseUrl(baseURL)
					.client(getHttpClient())
					.callbackExecutor(command -> new Handler(Looper.getMainLooper()).post(command))
					.build();
		}
		return retrofit;
	}

	/**
	 * The shared client, also for code that fetches an absolute URL itself.
	 */
	public static synchronized OkHttpClient getHttpClient() {
		if (httpClient == null) {
			httpClient = new OkHttpClient.Builder()
					.addInterceptor(RequestManager::redirectToBackend)
					.build();
		}
		return httpClient;
	}

	private static Response redirectToBackend(Interceptor.Chain chain) throws IOException {
		Request request = chain.request();
		String backend = System.getProperty(BACKEND_URL_PROPERTY);
		if (backend != null && !backend.isEmpty()) {
			HttpUrl target = HttpUrl.get(backend);
			HttpUrl url = request.url().newBuilder()
					.scheme(target.scheme())
					.host(target.host())
					.port(target.port())
					.build();
			request = request.newBuilder().url(url).build();
		}
		return chain.proceed(request);
	}
}
