/*
 * Wraps the chat SDK's account creation, login and blacklist calls behind one shared instance.
 * register creates the account on a new thread and, only when that succeeds, calls initHxSdk,
 * which logs in. A successful login with isNoticeMsg set posts message 1 to handler. handleMessage
 * then calls sendNotice with the miid and type fields that initHxSdk stored. Every getInstance
 * call replaces the static mContext, so sendNotice and its HTTP request use whichever context was
 * passed last.
 */
package com.evbevan.www.util.hx;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.evbevan.www.util.ab.http.AbHttpUtil;
import com.evbevan.www.util.ab.http.AbRequestParams;
import com.evbevan.www.util.ab.http.AbStringHttpResponseListener;
import com.evbevan.www.util.ab.util.AbLogUtil;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMContactManager;
import com.easemob.exceptions.EaseMobException;

public class HxUtil {

    private static Context mContext = null;
    private static HxUtil hxUtil = null;

    /**
     * Creates the instance on the first call only, with no locking. The handler field is built
     * along with the instance, so it belongs to the Looper of the thread that makes that first
     * call, and that thread needs a Looper.
     */
    public static HxUtil getInstance(Context context) {
        if (hxUtil == null) {
            hxUtil = new HxUtil();
        }
        mContext = context;
        return hxUtil;
    }

    /**
     * 环信sdk初始化
     */
    public void initHxSdk(final String miid, final boolean isNoticeMsg, String type) {
        //环信sdk初始化
        this.miid = miid;
        // These are kept so handler can pass them to sendNotice after the login callback fires. A
        // second initHxSdk call made before the message is handled overwrites them.
        this.type = type;
        // Login completes through the callback. A failure only writes a log line, so callers get
        // no signal whether the login worked.
        EMChatManager.getInstance().login(miid, "PASSWORD_PLACEHOLDER", new EMCallBack() {//回调
            @Override
            public void onSuccess() {
                try {
                    // Conversations load only after a successful login. If loading throws, the
                    // catch below also skips the notice message.
                    EMChatManager.getInstance().loadAllConversations();
                    AbLogUtil.d("LoginActivity", "登陆环信成功");
                    if (isNoticeMsg)
                        handler.sendEmptyMessage(1);
                } catch (Exception e) {
                    e.printStackTrace();
                    AbLogUtil.d("LoginActivity", "登陆环信失败");
                }

            }

            @Override
            public void onProgress(int progress, String status) {
            }

            @Override
            public void onError(int code, String message) {
                AbLogUtil.i("HxUtil", "登录失败: " + message);
            }
        });
    }

    private String miid;
    private String type;
    /**
     * 初始化环信时重新发送通知 上传环信
     */
    private void sendNotice(String miid, String type) {
        // The request carries a single parameter, type. Through register that value is "register".
        AbRequestParams params = new AbRequestParams(mContext);
        params.put("type", type);
        final String url = "https://api.example/app/init/easemob";
        final AbHttpUtil abHttpUtil = AbHttpUtil.getInstance(mContext);

        abHttpUtil.post(url, params, new AbStringHttpResponseListener() {

            @Override
            public void onStart() {

            }

            @Override
            public void onFinish() {

            }

            @Override
            public void onSuccess(int statusCode, String content) {
            }

            @Override
            public void onFailure(int statusCode, String content,
                                  Throwable error) {
            }
        });
    }


    /**
     * 注册环信
     */
    public void register(final String miid) {
        // createAccountOnServer is called synchronously and reports failure by throwing, so it
        // runs on a new thread. initHxSdk runs on that same thread, and only after the account
        // exists.
        new Thread(new Runnable() {
            public void run() {
                try {
                    // 调用sdk注册方法
                    EMChatManager.getInstance().createAccountOnServer("" + miid, "PASSWORD_PLACEHOLDER");
                    AbLogUtil.i("hx", "注册环信成功");
                    initHxSdk(miid, true, "register");
                } catch (final Exception e) {
                    // Failures are told apart only by text in the exception message: a network
                    // exception name, or "conflict" for an account that already exists. Every
                    // failure case just logs, and none goes on to log in.
                    if (e.getMessage() != null) {
                        String errorMsg = e.getMessage();
                        if (errorMsg.contains("EMNetworkUnconnectedException")) {
                            AbLogUtil.i("hx", "环信注册网络异常  请检查网络");
                        } else if (errorMsg.contains("conflict")) {
                            AbLogUtil.i("hx", "环信注册用户已存在");
                        } else {
                            AbLogUtil.i("hx", "环信注册注册失败");
                        }
                    } else {
                        AbLogUtil.i("hx", "环信注册注册失败: " + "未知异常");
                    }
                }
            }
        }).start();
    }

    /**
     * 把用户加入到黑名单
     */
    public void addUserToBlackList(String miid, boolean ifBilateral) {
        // ifBilateral is passed straight to the SDK. An EaseMobException is printed and swallowed,
        // so the caller cannot tell whether the user was added.
        try {
            EMContactManager.getInstance().addUserToBlackList(miid, ifBilateral);
        } catch (EaseMobException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shorthand that passes false for ifBilateral.
     */
    public void addUserToBlackList(String miid) {
        addUserToBlackList(miid, false);
    }


    /**
     * 从黑名单中移除
     */
    public void deleteUserFromBlackList(String miid) {
        try {
            // As with adding, a failure is only printed and never reported to the caller.
            EMContactManager.getInstance().deleteUserFromBlackList(miid);
        } catch (EaseMobException e) {
            e.printStackTrace();
        }
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only what 1, posted by the login callback, triggers sendNotice. Any other value is
            // ignored.
            switch (msg.what) {
                case 1:
                    sendNotice(miid, type);
                    break;
                default:
                    break;
            }
        }
    };

}
