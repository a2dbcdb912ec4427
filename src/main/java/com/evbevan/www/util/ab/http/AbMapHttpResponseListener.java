package com.evbevan.www.util.ab.http;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.parser.Feature;

import java.util.Map;

/**
 * JSON回调: the answer parsed with fastjson into a JSONObject (nested values are JSONObject /
 * JSONArray). An answer that is not a JSON object goes to onFailure.
 */
public abstract class AbMapHttpResponseListener extends AbHttpResponseListener {

	public AbMapHttpResponseListener() {
	}

	public abstract void onSuccess(int statusCode, Map<String, Object> content);

	@Override
	Object parse(String body) throws Exception {
		Map<String, Object> map = JSON.parseObject(body, Feature.OrderedField);
		if (map == null) {
			throw new Exception("数据解析失败");
		}
		return map;
	}

	@SuppressWarnings("unchecked")
	@Override
	void sendSuccess(int statusCode, Object data) {
		onSuccess(statusCode, (Map<String, Object>) data);
	}
}
