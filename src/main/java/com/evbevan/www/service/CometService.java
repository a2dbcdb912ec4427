/*
 * Polls the server every 10 seconds while the service lives and turns the reply into stored
 * counters, flags and broadcasts. onCreate posts the task at once. Each run sends inOrder,
 * registers a listener and reschedules itself, and onDestroy removes the pending run. The listener
 * handles four parts of data independently: the cached and new article counts, changed shop orders
 * and the index refresh time. Each part that fires also broadcasts to the main activity with a
 * TYPE value naming the affected tab.
 */
package com.evbevan.www.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import com.alibaba.fastjson.JSONObject;
import com.evbevan.www.bean.Orders;
import com.evbevan.www.global.IntentCode;
import com.evbevan.www.util.SharePreferenceUtil;
import com.evbevan.www.util.ab.http.AbHttpUtil;
import com.evbevan.www.util.ab.http.AbMapHttpResponseListener;
import com.evbevan.www.util.ab.http.AbRequestParams;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * 轮询获取新帖子、订单变化和首页刷新时间
 */
public class CometService extends Service {

    /**
     * Static and reassigned on every poll. The listener uses the one fetched in the same run.
     */
    private static SharePreferenceUtil spUtil;

    /**
     * Tab codes sent as the "type" extra of the main-activity broadcast: INDEX 0, NEIGHBOR_CIRCLE
     * 1, MY 2, CAR 3.
     */
    public enum TYPE {
        INDEX(0), NEIGHBOR_CIRCLE(1), MY(2), CAR(3);

        private Integer type;

        private TYPE(Integer value) {
            type = value;
        }

        public Integer getValue() {
            return type;
        }
    }


    @Override
    public IBinder onBind(Intent intent) {
        // Meant to be started, not bound, so binding returns null.
        return null;
    }

    private Handler objHandler = new Handler();

    @Override
    public void onCreate() {
        //开始轮询
        objHandler.post(mTasks);
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // Each run reposts itself, so removing the pending run here ends the polling chain.
        objHandler.removeCallbacks(mTasks);
        super.onDestroy();
    }

    private Runnable mTasks = new Runnable() {
        public void run() {
            spUtil = SharePreferenceUtil.getInstance(CometService.this);
            AbRequestParams params = new AbRequestParams(CometService.this);
            params.put("inOrder", spUtil.getInOrder() + "");
            AbHttpUtil.getInstance(CometService.this).post("http://app.shop-api.example/app/polling", params, new AbMapHttpResponseListener() {
                @Override
                public void onSuccess(int status, Map<String, Object> most) {

                    // Missing or empty data ends handling with nothing stored or sent.
                    Map data = (Map) most.get("data");

                    if (data == null || data.isEmpty() || data.size() <= 0) {
                        return;
                    }

                    //通知主界面更新提示
                    Intent i1 = new Intent("com.dhkj.csg.MAIN_ACTIVITY");
                    // i1 is reused across the parts. Each send passes a copy, so a type extra set
                    // for a later part does not change broadcasts already sent.
                    if (!data.get("articleCacheCount").equals("0")) {

                        // Adds the new cached count to the stored one, so a stored 3 and "2" in
                        // the reply give 5.
                        spUtil.setCircleNum(Integer.parseInt("" + data.get("articleCacheCount")) + spUtil.getCircleNum());
                        Intent i2 = new Intent("com.dhkj.csg.ARTICLE_NOTICE");
                        CometService.this.sendBroadcast(i2);
                        i1.putExtra("type", TYPE.NEIGHBOR_CIRCLE.getValue());
                        CometService.this.sendBroadcast(new Intent(i1));
                    }

                    if (!data.get("articleNewCount").equals("0")) {
                        // New articles only set a flag. Unlike the cached count, nothing is added.
                        spUtil.setCircleArticle(true);
                        Intent i3 = new Intent("com.dhkj.csg.ARTICLE_NOTICE");
                        CometService.this.sendBroadcast(i3);
                        i1.putExtra("type", TYPE.NEIGHBOR_CIRCLE.getValue());
                        CometService.this.sendBroadcast(new Intent(i1));
                    }

                    //解析订单集合通知
                    List<Orders> list = JSONObject.parseArray(data.get("shopOrderMotifys") + "", Orders.class);
                    // A non-empty order list sets the order dot, sends the list as a Serializable
                    // extra and marks the MY tab.
                    if(list!=null&&list.size()>0){
                        spUtil.setOrderPoint(true);
                        Intent i4 = new Intent("com.dhkj.csg.ORDER_CHANGE");
                        i4.putExtra("shopOrderList", (Serializable) list);
                        CometService.this.sendBroadcast(i4);
                        i1.putExtra("type", TYPE.MY.getValue());
                        CometService.this.sendBroadcast(new Intent(i1));
                    }

                    //首页刷新时间变化时通知首页刷新
                    if (data.get("appRefreshTime") != null && !(data.get("appRefreshTime")+"").equals("")) {
                        String currTime = data.get("appRefreshTime").toString();
                        // Only a changed refresh time triggers an index refresh. The same value on
                        // later polls sends nothing.
                        if (!spUtil.getIndexRefreshTime().equals(currTime)) {
                            spUtil.setIndexRefreshTime(currTime);
                            IntentCode.sendBroadcast(CometService.this.getBaseContext(), "com.dhkj.csg.INDEX_REFRESH");
                            i1.putExtra("type", TYPE.INDEX.getValue());
                            CometService.this.sendBroadcast(new Intent(i1));
                        }
                    }
                }
                @Override
                public void onFailure(int status, String str, Throwable error) {

                }

                @Override
                public void onStart() {

                }

                @Override
                public void onFinish() {
                }
            });
            // Rescheduled as soon as the request is queued, not when it answers, so runs stay 10
            // seconds apart whatever the response time or outcome.
            objHandler.postDelayed(this, 10 * 1000);
        }
    };
}
