/*
 * Registers the app with the WeChat API under Constants.APP_ID each time this receiver gets a
 * broadcast, creating a new IWXAPI for every call.
 */
package com.evbevan.www.util.wx_pay;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class AppRegister extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // 将该app注册到微信
        IWXAPI api = WXAPIFactory.createWXAPI(context, null);

        api.registerApp(Constants.APP_ID);
    }

}
