package com.norrolio.commonslib.network;

import com.norrolio.commonslib.network.params.RequestParams;

/**
 * Callbacks reporting the outcome of an API request.
 */
public interface RequestComplete {

	void requestSuccess(ResponseObject object, RequestParams requestParams);

	/**
	 * ApiCall skips this when the application handles a force update instead.
	 */
	void requestFailed(ResponseObject object, RequestParams requestParams);
}
