/*
 * Reads the pending payment parameters from the application and builds a request from code, money,
 * transactionid and mode, each turned into text. When the listener reports a result other than
 * "0000", or a failure, submit runs again after 5 seconds, with no limit on attempts.
 */
package com.evbevan.www.post;

import android.content.Context;
import android.os.Handler;

import com.evbevan.www.global.BaseApplication;
import com.evbevan.www.util.SharePreferenceUtil;
import com.evbevan.www.util.ab.http.AbMapHttpResponseListener;
import com.evbevan.www.util.ab.http.AbRequestParams;

import java.util.Map;

public class HttpPaySubmit extends AbMapHttpResponseListener {

    private Context context;
    private SharePreferenceUtil spUtil;
    private Map<String, Object> map;

    public HttpPaySubmit(Context con){
        this.context = con;
    }

    public void submit(){
        // A null map means no payment is pending, and nothing is built.
        map = BaseApplication.getInstance().getPayParams();
        if(map!=null){
            AbRequestParams params = new AbRequestParams(context);
            params.put("code",""+map.get("code"));
            params.put("money", "" + map.get("money"));
            params.put("transactionid", "" + map.get("transactionid"));
            params.put("mode", "" + map.get("mode"));
        }
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onFinish() {

    }

    @Override
    public void onSuccess(int status, Map<String, Object> most) {
        // Only a non-"0000" result schedules another submit. The text comparison also covers a
        // missing result, which reads as "null".
        if(!"0000".equals(most.get("result")+"")){
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    HttpPaySubmit.this.submit();
                }
            }, 5000);
        }
    }

    @Override
    public void onFailure(int status, String str, Throwable error) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                HttpPaySubmit.this.submit();
            }
        }, 5000);
    }
}
