/*
 * Lets the user top up a wallet by WeChat or Alipay. Tapping either payment row opens one shared
 * amount dialog with that method's icon and title, and its confirm button calls initCode. initCode
 * posts the amount and a mode to the server and passes the returned order to Common.wxPay or
 * Common.aliPay. Both payment rows are then disabled until RechangeReceiver gets a result
 * broadcast, which shows a message or finishes the activity and re-enables the rows. initView also
 * loads a banner from the wallet index endpoint and opens its page in BrowserActivity when it is
 * tapped. The receiver stays registered from onCreate to onDestroy.
 */
package com.evbevan.www.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.evbevan.www.R;
import com.evbevan.www.bean.Wallet;
import com.evbevan.www.bean.WalletBanner;
import com.evbevan.www.bean.browser.Url;
import com.evbevan.www.global.BaseActivity;
import com.evbevan.www.global.Common;
import com.evbevan.www.util.ab.http.AbHttpUtil;
import com.evbevan.www.util.ab.http.AbMapHttpResponseListener;
import com.evbevan.www.util.ab.http.AbRequestParams;
import com.evbevan.www.util.ab.image.AbImageLoader;
import com.evbevan.www.util.ab.util.AbAppUtil;
import com.evbevan.www.util.ab.util.AbDialogUtil;
import com.evbevan.www.util.ab.util.AbImageUtil;
import com.evbevan.www.util.ab.util.AbStrUtil;
import com.evbevan.www.util.ab.view.ioc.AbIocView;
import com.evbevan.www.widget.dialog.CustomAlertDialog;
import com.evbevan.www.widget.view.TitleBar;
import com.umeng.analytics.MobclickAgent;

import java.util.Map;

/**
 * @ClassName: SetPayActivity
 * @Description:充值Activity
 */
public class SetPayActivity extends BaseActivity {

    /**
     * Root view inflated from pay_set_dialog; the same view and dialog serve both payment methods,
     * and only the title text and icon change per tap.
     */
    View layout;
    TextView titleView;//充值名称
    ImageView titleIcon;
    /**
     * Its click listener is replaced on every row tap, so confirm always runs the payment method
     * chosen last.
     */
    TextView operateConfirm;
    @AbIocView(id = R.id.wx_layout)
    RelativeLayout wxLayout;
    @AbIocView(id = R.id.zfb_layout)
    RelativeLayout zfbLayout;
    EditText inputMoney;//充值金额
    CustomAlertDialog dialog;//充值提示框
    /**
     * Static and reassigned on every onCreate; used only to load the banner image into wbimg.
     */
    public static AbImageLoader mImageLoader;
    @AbIocView(id = R.id.wallet_banner_img)
    ImageView wbimg;
    @AbIocView(id = R.id.wallet_banner_layout)
    LinearLayout wbLayout;
    /**
     * Starts as the "wallet" intent extra and is overwritten with data.walletApply when a create
     * call succeeds with non-empty data.
     */
    private Wallet wallet;//充值的返回数据

    private RechangeReceiver mReceiver;   //注册广播
    private IntentFilter intentfilter;

    /**
     * Filled by the index request in initView and read by the banner click handler.
     */
    private WalletBanner walletBanner;

    @Override
    protected  void onCreate(Bundle savedInstanceState)  {
        super.onCreate(savedInstanceState);
        // RechangeReceiver handles broadcasts with this action for the activity's whole lifetime;
        // onDestroy unregisters it.
        mReceiver = new RechangeReceiver();
        intentfilter = new IntentFilter("com.dhkj.csg.PAY_CLOSE");
        registerReceiver(mReceiver, intentfilter);
        mImageLoader = new AbImageLoader(this);
        //充值提示框，此Dialog用于微信与支付宝充值界面的提示信息，以输入金额为主要显示
        payNumDialog();
    }

    /**
     * 充值中间的提示框
     */
    private void payNumDialog() {
        // Built once per activity; the row click handlers in initView read titleView, titleIcon,
        // inputMoney and operateConfirm only when a row is tapped.
        dialog = new CustomAlertDialog(this, R.style.CustomDialog);
        layout = mInflater.inflate(R.layout.pay_set_dialog, null, false);//获取xml布局文件
        titleView = (TextView) layout.findViewById(R.id.dialog_title);//标题
        titleIcon = (ImageView) layout.findViewById(R.id.dialog_title_icon);//标题
        inputMoney = (EditText) layout.findViewById(R.id.input_money);//金额
        dialog.addContentView(layout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        dialog.setContentView(layout);
        TextView operateCancel = (TextView) layout.findViewById(R.id.operate_cancel);//取消按钮
        operateCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel only dismisses, so the typed amount is still there the next time the
                // dialog opens.
                dialog.dismiss();
            }
        });
        operateConfirm = (TextView) layout.findViewById(R.id.operate_confirm);//确定按钮

        // Normalises the amount while it is typed. Each setText below feeds the corrected text
        // back through this watcher.
        inputMoney.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // An empty field uses 20sp normal weight; any content switches to 28sp fake bold.
                if (AbStrUtil.isEmply(inputMoney.getText())) {
                    inputMoney.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20f);
                    TextPaint tp = inputMoney.getPaint();
                    tp.setFakeBoldText(false);
                } else {
                    inputMoney.setTextSize(TypedValue.COMPLEX_UNIT_SP, 28f);
                    TextPaint tp = inputMoney.getPaint();
                    tp.setFakeBoldText(true);
                }

                // Keeps at most two decimal places. For "12.345" the dot is at index 2, and 6 - 1
                // - 2 = 3 > 2, so the text is cut to subSequence(0, 5) = "12.34" with the cursor
                // at the end.
                if (s.toString().contains(".")) {
                    if (s.length() - 1 - s.toString().indexOf(".") > 2) {
                        s = s.toString().subSequence(0,
                                s.toString().indexOf(".") + 3);
                        inputMoney.setText(s);
                        inputMoney.setSelection(s.length());
                    }
                }
                // A lone "." becomes "0." with the cursor after the dot.
                if (s.toString().trim().substring(0).equals(".")) {
                    s = "0" + s;
                    inputMoney.setText(s);
                    inputMoney.setSelection(2);
                }

                // Blocks leading zeros. "05" is reset to "0" with the cursor at 1, while "0.5"
                // passes because its second character is a dot.
                if (s.toString().startsWith("0")
                        && s.toString().trim().length() > 1) {
                    if (!s.toString().substring(1, 2).equals(".")) {
                        inputMoney.setText(s.subSequence(0, 1));
                        inputMoney.setSelection(1);
                        return;
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * Inflates set_pay, reads the wallet extra, wires both payment rows and the banner, then
     * requests the banner data.
     */
    @Override
    protected void initView() {
        setAbContentView(R.layout.set_pay);
        wallet = (Wallet) getIntent().getSerializableExtra("wallet");
        pUtil.setNewMoney(false);

        wxLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sets up the dialog for WeChat. The soft-keyboard request is posted through
                // handler 300 ms after show().
                titleIcon.setBackgroundResource(R.drawable.weixin_logo);
                titleView.setText("微信充值");
                dialog.show();
                //延时弹出软键盘
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        AbAppUtil.showSoftInput(SetPayActivity.this);
                    }
                }, 300);
                operateConfirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Rejects empty input and amounts below 0.01. For example, "0.00" parses
                        // to 0.0 and shows the prompt, while "0.01" passes; the dialog then closes
                        // before initCode("微信") starts the order.
                        if (AbStrUtil.isEmply(inputMoney.getText()) || (Float.parseFloat("" + inputMoney.getText()) < (float) 0.01)) {
                            showToast("请输入充值金额");
                            return;
                        } else {
                            dialog.dismiss();
                            initCode("微信");
                        }
                    }
                });
            }
        });

        zfbLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same flow as the WeChat row, with the Alipay icon and title; confirm calls
                // initCode("支付宝").
                titleIcon.setBackgroundResource(R.drawable.zhifubao_logo);
                titleView.setText("支付宝充值");
                dialog.show();
                //延时弹出软键盘
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        AbAppUtil.showSoftInput(SetPayActivity.this);
                    }
                }, 300);
                operateConfirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (AbStrUtil.isEmply(inputMoney.getText()) || (Float.parseFloat("" + inputMoney.getText()) < (float) 0.01)) {
                            showToast("请输入充值金额");
                            return;
                        } else {
                            dialog.dismiss();
                            initCode("支付宝");
                        }
                    }
                });
            }
        });

        wbimg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Copies the title, link and share content, title and picture from walletBanner
                // into a Url, with showShare 0 and showTitle 1, and opens it in BrowserActivity.
                WalletBanner.Share share = walletBanner.getShare();
                Url url = new Url();
                url.setTitle(walletBanner.getTitle());
                url.setUrl(walletBanner.getUrl());
                url.setShowShare(0);
                url.setShareContent(share.getContent());
                url.setShareTitle(share.getTitle());
                url.setSharePic(share.getPic());
                url.setShowTitle(1);
                startActivity(new Intent(SetPayActivity.this, BrowserActivity.class).putExtra("url", url));
            }
        });

        // Fetches the wallet index data, of which only data.banner is used. The banner layout is
        // hidden when the banner or its image is missing; otherwise the image is loaded into
        // wbimg.
        AbRequestParams params = new AbRequestParams(this);
        AbHttpUtil.getInstance(this).post("http://app.example/app/wallet/index", params, new AbMapHttpResponseListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(int statusCode, Map<String, Object> result) {
                Map<String, Object> map = (Map<String, Object>) result.get("data");
                walletBanner = JSONArray.parseObject("" + map.get("banner"), WalletBanner.class);
                if (walletBanner == null || walletBanner.getImg() == null) {
                    wbLayout.setVisibility(View.GONE);
                } else {
                    wbLayout.setVisibility(View.VISIBLE);
                    mImageLoader.display(wbimg, AbImageUtil.getImgUrl(walletBanner.getImg()));
                }
            }

            @Override
            public void onFailure(int statusCode, String content,
                                  Throwable error) {
            }

            @Override
            public void onFinish() {
                // Removes any dialog shown through AbDialogUtil for this activity.
                AbDialogUtil.removeDialog(SetPayActivity.this);
            }
        });
    }

    /**
     * 按支付方式创建充值订单并调起支付
     * @param type 支付方式：微信或支付宝
     */
    private void initCode(final String type) {
        // The progress dialog stays up until onFinish removes it.
        AbDialogUtil.showMyProgressDialog(this, "请稍后...");
        AbRequestParams params = new AbRequestParams(this);
        // The amount is sent exactly as typed, already limited to two decimals by the watcher.
        // mode is "1" for WeChat and "2" for Alipay, and no mode is sent for any other type.
        params.put("money", inputMoney.getText() + "");
        if (type.equals("微信")) {
            params.put("mode", "1");
        } else if (type.equals("支付宝")) {
            params.put("mode", "2");
        }
        AbHttpUtil.getInstance(this).post("https://app.example/app/wallet/create-new", params, new AbMapHttpResponseListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(int statusCode, Map<String, Object> result) {
                // Only a result of "0000" counts as success; any other value shows the server's
                // msg as a toast.
                if (result.get("result").equals("0000")) {
                    Map<String, Object> map = (Map<String, Object>) result.get("data");
                    // wallet is replaced only when data is non-empty. The pay call below still
                    // runs either way, using data.params and data.code.
                    if (!map.isEmpty()) {
                        wallet = JSONObject.parseObject(map.get("walletApply") + "", Wallet.class);
                    }
                    if (type.equals("微信")) {
                        // WeChat receives params as a map and Alipay as a string; both are also
                        // passed "1" and the order code.
                        Common.wxPay(SetPayActivity.this, (Map) map.get("params"), "1", (String) map.get("code"));
                    }
                    if (type.equals("支付宝")) {
                        Common.aliPay(SetPayActivity.this, (String) map.get("params"), "1", (String) map.get("code"));
                    }
                    // Disables both rows so no second order can start until RechangeReceiver
                    // re-enables them.
                    wxLayout.setEnabled(false);
                    zfbLayout.setEnabled(false);
                } else {
                    showToast((String) result.get("msg"));
                }
            }

            @Override
            public void onFailure(int statusCode, String content,
                                  Throwable error) {
            }

            @Override
            public void onFinish() {
                AbDialogUtil.removeDialog(SetPayActivity.this);
            }
        });
    }

    @Override
    protected void initHeader() {
        TitleBar titleBar = new TitleBar(this, " 钱包充值");
        titleBar.showBackButton();
    }

    //充值广播
    private class RechangeReceiver extends BroadcastReceiver {
        /**
         * For name "wx", "-1" and "-2" show a failure toast, "-100" asks the user to install
         * WeChat, and "0" finishes. For name "zfb", "8000" shows a please-wait toast, "-1" a
         * failure toast, and "9000" finishes. An empty or unknown name finishes. Any other code
         * leaves the screen open without a message.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            String name = intent.getStringExtra("name");
            if (!AbStrUtil.isEmply(name) && name.equals("wx")) {
                String wType = intent.getStringExtra("type");
                if (wType.equals("-2")) {
                    showToast("支付失败，请重试");
                } else if (wType.equals("-1")) {
                    showToast("支付失败，请重试");
                } else if (wType.equals("-100")) {
                    showToast("请安装微信后 再进行充值");
                } else if (wType.equals("0")) {
                    finish();
                }
            } else if (!AbStrUtil.isEmply(name) && name.equals("zfb")) {
                String zType = intent.getStringExtra("type");
                if (zType.equals("8000")) {
                    showToast("支付结果确认中，请稍后");
                } else if (zType.equals("-1")) {
                    showToast("支付失败，请重试");
                } else if (zType.equals("9000")) {
                    finish();
                }
            } else {
                finish();
            }
            // Runs for every broadcast, including those that finish the activity, so the rows can
            // be used again after any result.
            wxLayout.setEnabled(true);
            zfbLayout.setEnabled(true);
        }
    }

    @Override
    protected void onResume() {
        MobclickAgent.onResume(this);
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        // Also removes any AbDialogUtil dialog, so a progress dialog is not left showing while the
        // screen is paused.
        AbDialogUtil.removeDialog(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in onCreate.
        unregisterReceiver(mReceiver);
    }
}
