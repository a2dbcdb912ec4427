/*
 * Sends the app start-up request and copies the server's reply into shared preferences: the
 * version, a set of page and upload URLs, new neighbours, the auth key, the type-1 shop's details
 * and the neighbour count. Both getDetail overloads post the same three parameters with this
 * object as the listener, so the callbacks below handle every request. On a "0000" result it ends
 * by starting CometService to begin polling. On any other result, or when the request fails, it
 * shows a toast and calls getDetail() again after 5 seconds, repeating until a success arrives.
 */
package com.evbevan.www.post;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.evbevan.www.bean.MemberInfo;
import com.evbevan.www.bean.Start;
import com.evbevan.www.bean.User;
import com.evbevan.www.service.CometService;
import com.evbevan.www.util.SharePreferenceUtil;
import com.evbevan.www.util.ab.http.AbHttpUtil;
import com.evbevan.www.util.ab.http.AbMapHttpResponseListener;
import com.evbevan.www.util.ab.http.AbRequestParams;
import com.evbevan.www.util.ab.util.AbStrUtil;
import com.evbevan.www.util.ab.util.AbToastUtil;
import com.umeng.message.UmengRegistrar;

import java.util.List;
import java.util.Map;

/**
 * 程序初始化请求--<url>app/init/start</url>
 */
public class HttpAppStart extends AbMapHttpResponseListener {

    private Context context;
    private SharePreferenceUtil spUtil;
    /**
     * Callback run from onFinish. Only getDetail(LoadFinish) sets it, and getDetail() leaves it as
     * it is, so it survives retries.
     */
    private LoadFinish loadFinish;

    public HttpAppStart(Context con){
        this.spUtil = SharePreferenceUtil.getInstance(con);
        this.context = con;
    }

    public interface LoadFinish{
        void finish();
    }


    /**
     * Stores the callback, then posts the request. type is fixed to "1", token is the push
     * registration id, and shopOrderMotifyTime comes from shared preferences.
     */
    public void getDetail(LoadFinish lofi){
        this.loadFinish = lofi;
        AbRequestParams params = new AbRequestParams(this.context);
        //客户端 默认1
        params.put("type","1");
        //登录用户的 Token,用于Umeng推送
        params.put("token", UmengRegistrar.getRegistrationId(context));
        //店铺已处理订单发布时间
        params.put("shopOrderMotifyTime", spUtil.getMotifytime());
        AbHttpUtil.getInstance(this.context).post("http://app.shop-api.example/app/init/start",params,this);

    }

    /**
     * Same request without touching loadFinish. Both retry paths call this overload, so a callback
     * set earlier still fires when a retried request finishes.
     */
    public void getDetail(){
        AbRequestParams params = new AbRequestParams(this.context);
        //客户端 默认1
        params.put("type","1");
        //登录用户的 Token,用于Umeng推送
        params.put("token",UmengRegistrar.getRegistrationId(context));
        //店铺已处理订单发布时间
        params.put("shopOrderMotifyTime", spUtil.getMotifytime());
        AbHttpUtil.getInstance(this.context).post("http://app.shop-api.example/app/init/start",params,this);
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onFinish() {
        // Retries keep the same loadFinish, so each finish reported for a retried request calls
        // finish() again.
        if(loadFinish!=null){
            loadFinish.finish();
        }
    }

    @Override
    public void onSuccess(int status, Map<String, Object> most) {

        // Concatenating with "" turns the check into a text comparison, so a non-String result
        // works and a missing one gives "null", which fails the check instead of throwing.
        if("0000".equals(""+most.get("result"))){
            // Round-trips data through JSON text so the generic map from the listener can be bound
            // to the Start bean.
            Start start = JSONObject.parseObject(JSONObject.toJSONString(most.get("data")), Start.class);

            // The version is kept as JSON text in the temporary slot and the init-version flag is
            // set. When the version is empty, both stay as they were.
            if (!AbStrUtil.isEmply(start.getVersion())) {
                spUtil.setTemporary(JSONObject.toJSONString(start.getVersion()));
                spUtil.setIsInitVers(true);
            }

            // Each known key maps to an object whose "url" entry is saved as text. An absent key
            // leaves its stored value unchanged.
            Map<String, Object> urls = start.getUrls();
            if(urls.get("index")!=null){
                Map<String, Object> url = (Map<String, Object>)urls.get("index");
                spUtil.setIndexUrl(url.get("url") + "");
            }

            if(urls.get("audioUpload")!=null){
                Map<String, Object> url = (Map<String, Object>)urls.get("audioUpload");
                spUtil.setAudioUrl(url.get("url") + "");
            }

            if(urls.get("imgUpload")!=null){
                Map<String, Object> url = (Map<String, Object>)urls.get("imgUpload");
                spUtil.setImgUrl(url.get("url") + "");
            }

            if(urls.get("avatarUpload")!=null){
                Map<String, Object> url = (Map<String, Object>)urls.get("avatarUpload");
                spUtil.setAvatarUrl(url.get("url") + "");
            }

            if(urls.get("traceUpload")!=null){
                Map<String, Object> url = (Map<String, Object>) urls.get("traceUpload");
                spUtil.setTraceUrl(url.get("url") + "");
            }

            if(urls.get("questions") != null){
                Map<String, Object> url = (Map<String, Object>) urls.get("questions");
                spUtil.setQuestionUrl(url.get("url") + "");
            }

            if(urls.get("aboutus") != null){
                Map<String, Object> url = (Map<String, Object>) urls.get("aboutus");
                spUtil.setAboutUrl(url.get("url") + "");
            }

            if(urls.get("coupon") != null){
                Map<String, Object> url = (Map<String, Object>) urls.get("coupon");
                spUtil.setCouponUrl(url.get("url") + "");
                // coupon is the only entry whose "label" is also kept, as the coupon title.
                spUtil.setCouponTitle(url.get("label") + "");
            }

            List<MemberInfo> neighborMember = start.getNeighborList();
            // Only a non-empty list is saved, as a JSON array string, and announced by two
            // broadcasts. The second carries type MY (value 2) for the main screen.
            if (!AbStrUtil.isEmply(neighborMember) && neighborMember.size() > 0) {
                //新邻居列表
                String newNeighbor = JSONArray.toJSONString(neighborMember);
                spUtil.setNewNeighbor(newNeighbor);
                //发送一个广播，更新邻居界面
                Intent i1 = new Intent("com.dhkj.csg.MY_NEW_MEAASGE");
                context.sendBroadcast(i1);
                Intent i2 = new Intent("com.dhkj.csg.MAIN_ACTIVITY");
                i2.putExtra("type", CometService.TYPE.MY.getValue());
                context.sendBroadcast(i2);
            }

            User user = start.getUser();
            // The auth key is overwritten on every successful start-up.
            spUtil.setAuthKey(user.getKey());

            // Every shop of type 1 writes the same preference fields, so with two such shops the
            // later one in the list wins. Shops of other types are skipped.
            for(int i=0;i<start.getShopList().size();i++){

                if(start.getShopList().get(i).getType()==1){
                    spUtil.setZAddress(start.getShopList().get(i).getAddress());
                    spUtil.setSendTimeMessage(start.getShopList().get(i).getSendTimeMessage());
                    spUtil.setOpenTime(start.getShopList().get(i).getOpenTime());
                    spUtil.setShopTel(start.getShopList().get(i).getPhone());
                    spUtil.setShopName(start.getShopList().get(i).getName());
                    spUtil.setShopWhere(start.getShopList().get(i).getCommunity());
                    spUtil.setShopKFMiid(""+start.getShopList().get(i).getMiid());
                    spUtil.setShopKFName(""+start.getShopList().get(i).getMemberInfo().getNickname());
                    spUtil.setShopKFAvatar("" + start.getShopList().get(i).getMemberInfo().getAvatar());
                    spUtil.setShopKFContent(start.getShopList().get(i).getContent());
                }
            }

            spUtil.setNeighborCount(start.getNeighborCount());

            //初始化请求完成之后开启轮询服务
            Intent serviceIntent = new Intent(context, CometService.class);
            // Started only after a successful start-up, once all preferences above are written.
            context.startService(serviceIntent);

        }else{
            AbToastUtil.showToast(context, "初始化失败,5秒后再次之执行");
            // Retries through the no-argument getDetail after 5000 ms. new Handler() binds to the
            // looper of the thread running this callback.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    HttpAppStart.this.getDetail();
                }
            }, 5000);
        }
    }

    @Override
    public void onFailure(int status, String str, Throwable error) {
        // Same 5-second retry for transport failures. The retry is scheduled before the toast is
        // shown.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                HttpAppStart.this.getDetail();
            }
        }, 5000);
        AbToastUtil.showToast(context, "初始化失败,5秒后再次之执行");
    }
}
