package com.evbevan.www.global;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.alipay.sdk.app.PayTask;
import com.evbevan.www.R;
import com.evbevan.www.util.SharePreferenceUtil;
import com.evbevan.www.util.ab.http.AbHttpUtil;
import com.evbevan.www.util.ab.http.AbMapHttpResponseListener;
import com.evbevan.www.util.ab.http.AbRequestParams;
import com.evbevan.www.util.ab.image.AbImageLoader;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.Map;

/**
 * 公共方法: image loader, WeChat and Alipay payment.
 * Payment type: "1" wallet recharge, "2" new order, "3" existing order.
 * Broadcasts: com.dhkj.csg.PAY_CLOSE (name "wx"|"zfb", type), com.dhkj.csg.PAY_CALL_BACK (result,
 * types "2"/"3" only), com.dhkj.csg.PAY_SUCCESS.
 */
public class Common {

	private static final String WALLET_PAY_BACK = "https://app.example/app/wallet/pay-back";
	private static final String SHOPPING_PAY_BACK = "https://app.example/app/shopping/pay-back";

	/**
	 * 图片加载器, with the app's empty and error images.
	 */
	public static AbImageLoader createImageLoader(Context context) {
		AbImageLoader loader = new AbImageLoader(context);
		loader.setEmptyImage(R.drawable.image_empty);
		loader.setErrorImage(R.drawable.image_error);
		return loader;
	}

	/**
	 * 微信支付. params holds the server's pay request: appid, partnerid, prepayid, package,
	 * noncestr, timestamp, sign. The answer comes back through WXPayEntryActivity, which posts
	 * pay-back and sends the broadcasts.
	 */
	public static void wxPay(Context context, Map<String, Object> params, String type, String code) {
		savePay(context, type, code, "wechat");
		PayReq req = new PayReq();
		req.appId = params.get("appid") + "";
		req.partnerId = params.get("partnerid") + "";
		req.prepayId = params.get("prepayid") + "";
		req.packageValue = params.get("package") + "";
		req.nonceStr = params.get("noncestr") + "";
		req.timeStamp = params.get("timestamp") + "";
		req.sign = params.get("sign") + "";
		setPayParams(code, params.get("money"), req.prepayId, "1");
		IWXAPI api = WXAPIFactory.createWXAPI(context, req.appId);
		api.registerApp(req.appId);
		if (!api.isWXAppInstalled() || !api.sendReq(req)) {
			// 未安装微信
			BaseApplication.getInstance().setPayParams(null);
			sendClose(context, "wx", "-100");
			sendCallBack(context, type, false);
		}
	}

	/**
	 * 支付宝支付. params is the signed order string; context must be an Activity. The pay step
	 * runs off the main thread; its result is handled on the main thread.
	 */
	public static void aliPay(final Context context, final String params, final String type,
			final String code) {
		savePay(context, type, code, "alipay");
		setPayParams(code, null, null, "2");
		final Handler main = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				final String result = new PayTask((Activity) context).pay(params);
				main.post(new Runnable() {
					@Override
					public void run() {
						aliPayResult(context, result, type);
					}
				});
			}
		}).start();
	}

	private static void aliPayResult(Context context, String result, String type) {
		String status = resultStatus(result);
		if ("9000".equals(status)) {
			// 支付成功
			context.getApplicationContext().sendBroadcast(new Intent("com.dhkj.csg.PAY_SUCCESS"));
			payBack(context, type);
			sendClose(context, "zfb", "9000");
		} else {
			// "8000" 结果确认中; anything else failed or cancelled
			if (!"8000".equals(status)) {
				BaseApplication.getInstance().setPayParams(null);
			}
			sendClose(context, "zfb", "8000".equals(status) ? "8000" : "-1");
			sendCallBack(context, type, false);
		}
	}

	/**
	 * Tells the server that the provider reported the payment as made; then, for orders,
	 * PAY_CALL_BACK true (false when the server could not be told).
	 */
	private static void payBack(final Context context, final String type) {
		SharePreferenceUtil spUtil = SharePreferenceUtil.getInstance(context);
		AbRequestParams params = new AbRequestParams(context);
		params.put("code", spUtil.getPayCode());
		params.put("payment", spUtil.getPayment());
		AbHttpUtil.getInstance(context).post("1".equals(type) ? WALLET_PAY_BACK : SHOPPING_PAY_BACK,
				params, new AbMapHttpResponseListener() {
					@Override
					public void onSuccess(int statusCode, Map<String, Object> content) {
						sendCallBack(context, type, true);
					}

					@Override
					public void onStart() {
					}

					@Override
					public void onFinish() {
					}

					@Override
					public void onFailure(int statusCode, String content, Throwable error) {
						sendCallBack(context, type, false);
					}
				});
	}

	/**
	 * "resultStatus={9000};memo={...};result={...}" -> "9000"
	 */
	private static String resultStatus(String result) {
		if (result == null) {
			return "";
		}
		String key = "resultStatus={";
		int start = result.indexOf(key);
		if (start < 0) {
			return "";
		}
		start += key.length();
		int end = result.indexOf("}", start);
		return end < 0 ? "" : result.substring(start, end);
	}

	private static void savePay(Context context, String type, String code, String payment) {
		SharePreferenceUtil spUtil = SharePreferenceUtil.getInstance(context);
		spUtil.setPayType(type);
		spUtil.setPayCode(code);
		spUtil.setPayment(payment);
	}

	private static void setPayParams(String code, Object money, String transactionid, String mode) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("code", code);
		map.put("money", money);
		map.put("transactionid", transactionid);
		map.put("mode", mode);
		BaseApplication.getInstance().setPayParams(map);
	}

	private static void sendClose(Context context, String name, String type) {
		Intent intent = new Intent("com.dhkj.csg.PAY_CLOSE");
		intent.putExtra("name", name);
		intent.putExtra("type", type);
		context.getApplicationContext().sendBroadcast(intent);
	}

	private static void sendCallBack(Context context, String type, boolean result) {
		if ("2".equals(type) || "3".equals(type)) {
			Intent intent = new Intent("com.dhkj.csg.PAY_CALL_BACK");
			intent.putExtra("result", result);
			context.getApplicationContext().sendBroadcast(intent);
		}
	}
}
