package com.evbevan.www.util.ab.http;

/**
 * 请求回调. All callbacks run on the main thread, after post() has returned, in the order
 * onStart, then onSuccess or onFailure, then onFinish.
 */
public abstract class AbHttpResponseListener {

	public AbHttpResponseListener() {
	}

	public void onStart() {
	}

	public void onFinish() {
	}

	/**
	 * @param statusCode the HTTP status, or 0 when no answer came
	 * @param content the answer body, or the error message
	 * @param error never null
	 */
	public abstract void onFailure(int statusCode, String content, Throwable error);

	/** Turns the answer body into what onSuccess takes (called off the main thread). */
	abstract Object parse(String body) throws Exception;

	/** Calls the subclass's onSuccess with what parse returned. */
	abstract void sendSuccess(int statusCode, Object data);
}
