/*
 * Receives WeChat pay SDK callbacks: onCreate and onNewIntent hand the incoming intent to the
 * IWXAPI, which calls back into onResp. For pay responses the activity broadcasts the outcome. On
 * success it also posts the stored pay code and payment to a server endpoint chosen by the stored
 * pay type, then finishes itself.
 */
package com.evbevan.www.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import com.evbevan.www.R;
import com.evbevan.www.global.BaseApplication;
import com.evbevan.www.util.SharePreferenceUtil;
import com.evbevan.www.util.ab.http.AbHttpUtil;
import com.evbevan.www.util.ab.http.AbMapHttpResponseListener;
import com.evbevan.www.util.ab.http.AbRequestParams;
import com.evbevan.www.util.ab.util.AbDialogUtil;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.Map;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI api;
    TextView payText,close;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.wx_pay_result);
        payText = (TextView) findViewById(R.id.pay_text);
        close = (TextView) findViewById(R.id.close);
        api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
        // Dispatches the launching intent to onReq or onResp, with this activity as the event
        // handler; api must already exist here.
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent() current for the reused instance before the new intent is
        // dispatched.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) { }

    @Override
    public void onResp(BaseResp resp) {
        int errCode = resp.errCode;
        Log.v("wxpay", String.format("支付返回errCode=%d,errStr=%s",errCode,resp.errStr));
        // 5: WeChat pay response
        if (resp.getType() == 5) {
            // The PAY_CLOSE broadcast carries the channel name and a type string mirroring
            // errCode. It is sent for every pay response; codes other than 0, -1 and -2 get no
            // type extra.
            Intent mIntent = new Intent("com.dhkj.csg.PAY_CLOSE");
            mIntent.putExtra("name", "wx");
            // Cancel and failure differ only in type. Both clear the stored pay params and send a
            // false PAY_CALL_BACK, unless the stored pay type is "1".
            if (resp.errCode == -2) {// 用户取消
                mIntent.putExtra("type", "-2");
                BaseApplication.getInstance().setPayParams(null);
                Intent intent = new Intent("com.dhkj.csg.PAY_CALL_BACK");
                intent.putExtra("result",false);
                if (!SharePreferenceUtil.getInstance(this).getPayType().equals("1")) {
                    sendBroadcast(intent);
                }
            } else if (resp.errCode == -1) {// 支付失败
                mIntent.putExtra("type", "-1");
                BaseApplication.getInstance().setPayParams(null);
                Intent intent = new Intent("com.dhkj.csg.PAY_CALL_BACK");
                intent.putExtra("result",false);
                if (!SharePreferenceUtil.getInstance(this).getPayType().equals("1")) {
                    sendBroadcast(intent);
                }
            } else if (resp.errCode == 0) {// 支付成功
                // Success sends PAY_SUCCESS at once, before the server call below has answered,
                // and leaves the pay params in place.
                mIntent.putExtra("type", "0");
                Intent intent2 = new Intent(
                        "com.dhkj.csg.PAY_SUCCESS");
                sendBroadcast(intent2);
                paySuccess2CallBack();
            }
            // finish() only schedules the close, so the PAY_CLOSE broadcast after it still goes
            // out.
            finish();
            sendBroadcast(mIntent);
        }
    }

    /**
     * Posts the stored pay code and payment to the wallet endpoint when the pay type is "1", else
     * to the shopping endpoint.
     */
    private void paySuccess2CallBack() {
        final SharePreferenceUtil spUtil = SharePreferenceUtil
                .getInstance(WXPayEntryActivity.this);
        String payUrl;
        if(spUtil.getPayType().equals("1")){
            payUrl = "https://app.example/app/wallet/pay-back";
        }else{
            payUrl = "https://app.example/app/shopping/pay-back";
        }
        AbRequestParams checkParam = new AbRequestParams(
                WXPayEntryActivity.this);
        checkParam.put("code", spUtil.getPayCode());
        checkParam.put("payment", spUtil.getPayment());
        AbHttpUtil.getInstance(WXPayEntryActivity.this).post(payUrl,
                checkParam, new AbMapHttpResponseListener() {

                    @Override
                    public void onSuccess(int statusCode, Map<String, Object> content) {
                        // Only types "2" and "3" get a PAY_CALL_BACK with true; type "1" gets
                        // none, and onFailure mirrors this with false.
                        if(spUtil.getPayType().equals("2") || spUtil.getPayType().equals("3")){
                            Intent intent = new Intent("com.dhkj.csg.PAY_CALL_BACK");
                            intent.putExtra("result",true);
                            sendBroadcast(intent);
                        }
                    }

                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onFinish() {
                        // Runs after both success and failure, removing any dialog tied to this
                        // activity.
                        AbDialogUtil
                                .removeDialog(WXPayEntryActivity.this);
                    }

                    @Override
                    public void onFailure(int statusCode, String content,
                                          Throwable error) {
                        if(spUtil.getPayType().equals("2") || spUtil.getPayType().equals("3")){
                            Intent intent = new Intent("com.dhkj.csg.PAY_CALL_BACK");
                            intent.putExtra("result",false);
                            sendBroadcast(intent);
                        }
                    }
                });
    }
}
