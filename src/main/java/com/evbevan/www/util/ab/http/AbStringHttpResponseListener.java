package com.evbevan.www.util.ab.http;

/**
 * 文本回调: the answer body as it came.
 */
public abstract class AbStringHttpResponseListener extends AbHttpResponseListener {

	public AbStringHttpResponseListener() {
	}

	public abstract void onSuccess(int statusCode, String content);

	@Override
	Object parse(String body) {
		return body;
	}

	@Override
	void sendSuccess(int statusCode, Object data) {
		onSuccess(statusCode, (String) data);
	}
}
