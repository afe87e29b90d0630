package com.norrolio.commonslib.network;

/**
 * One reply of the backend as RequestComplete receives it.
 */
public class ResponseObject {

	private final int httpStatusCode;
	private final int apiStatusCode;
	private final String message;
	private final String apiStatus;
	private final String debugMessage;
	private final Object data;

	/**
	 * @param httpStatusCode HTTP code of the reply (0 when none was read)
	 * @param apiStatusCode  "code" of the reply body
	 * @param message        "message" of the reply body, meant for the user
	 * @param apiStatus      "status" of the reply body, e.g. "success" or "error"
	 * @param debugMessage   "debugMessage" of the reply body
	 * @param data           "data" of the reply body: JSON text for an object or array, else the
	 *                       value itself
	 */
	public ResponseObject(int httpStatusCode, int apiStatusCode, String message, String apiStatus,
			String debugMessage, Object data) {
		this.httpStatusCode = httpStatusCode;
		this.apiStatusCode = apiStatusCode;
		this.message = message;
		this.apiStatus = apiStatus;
		this.debugMessage = debugMessage;
		this.data = data;
	}

	public String getApiStatus() {
		return apiStatus;
	}

	public int getApiStatusCode() {
		return apiStatusCode;
	}

	public Object getData() {
		return data;
	}

	public String getDebugMessage() {
		return debugMessage;
	}

	public String getMessage() {
		return message;
	}

	@Override
	public String toString() {
		return "ResponseObject{httpStatusCode=" + httpStatusCode + ", apiStatusCode=" + apiStatusCode
				+ ", apiStatus=" + apiStatus + ", message=" + message + ", debugMessage=" + debugMessage
				+ ", data=" + data + "}";
	}
}
