/*
 * Collects registration details for the phone number passed in the starting intent: SMS code,
 * password, nickname, community and an optional avatar. initView reads the default community from
 * spUtil and wires the community picker and the code-sending button. onActivityResult takes the
 * picker's result into ciname and ciid, and hands image results to CropImageUtil, whose cropped
 * file is uploaded; the returned image id is stored in avatarId. complete validates the text
 * fields, then submitInfo posts everything. On a "0000" result, setSharePreference resets and
 * refills the stored preferences from the returned Init, the member is registered through HxUtil,
 * and StartActivity opens.
 */
package com.evbevan.www.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.evbevan.www.R;
import com.evbevan.www.bean.Init;
import com.evbevan.www.bean.MemberInfo;
import com.evbevan.www.util.CropImageUtil;
import com.evbevan.www.util.CropImageUtilInterface;
import com.evbevan.www.util.ab.http.AbHttpUtil;
import com.evbevan.www.util.ab.http.AbMapHttpResponseListener;
import com.evbevan.www.util.ab.http.AbRequestParams;
import com.evbevan.www.util.ab.util.AbDialogUtil;
import com.evbevan.www.util.ab.util.AbStrUtil;
import com.evbevan.www.util.ab.view.ioc.AbIocView;
import com.evbevan.www.util.hx.HxUtil;
import com.evbevan.www.widget.dialog.CustomDialog;
import com.evbevan.www.widget.view.TitleBar;
import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.common.api.GoogleApiClient;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.UmengRegistrar;

import java.io.File;
import java.util.Map;

@SuppressLint("NewApi")
public class RegisterFirstActivity extends VeriftyIsPhoneActivity {

    /**
     * ciid and ciname start from stored preferences and are replaced by the community picker's
     * result; phone comes from the launching intent and is sent unchanged at registration.
     */
    private String ciid, sQuhao, sBuild, ciname, phone;

    /**
     * File name handed to CropImageUtil for the cropped avatar image.
     */
    private String imgAvatarName = "avatar.jpg";

    /**
     * Countdown created when the first code send completes; later resends restart this same
     * instance rather than creating another.
     */
    private VeriftyIsPhoneActivity.VerifyCount vc;

    /**
     * The click attribute names the method run on tap, here upLoadAvatar.
     */
    @AbIocView(id = R.id.rt_avatar_layout, click = "upLoadAvatar")
    RelativeLayout avatarLayout;

    @AbIocView(id = R.id.rt_avatar)
    ImageView avatar;

    @AbIocView(id = R.id.select_community)
    RelativeLayout cLayout;

    /**
     * Tapping runs complete, which checks the inputs before anything is sent.
     */
    @AbIocView(id = R.id.complete, click = "complete")
    Button complete;

    @AbIocView(id = R.id.senf_verify1)
    Button verifyBtn;

    @AbIocView(id = R.id.rt_nickname)
    EditText nickname;

    @AbIocView(id = R.id.community_d)
    TextView community;

    @AbIocView(id = R.id.set_pass2)
    EditText pass;

    @AbIocView(id = R.id.verify_code2)
    EditText verifyCode;

    private GoogleApiClient client;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // App-indexing client, connected in onStart.
        client = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();
    }

    @Override
    protected void initView() {
        setAbContentView(R.layout.register_first);
        phone = getIntent().getStringExtra("phone");
        ciname = spUtil.getShopName();
        // Appending "" makes ciid a String whatever type the stored id has, matching the string
        // values written in onActivityResult.
        ciid = spUtil.getCiid() + "";
        community.setText(ciname);
        cLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(RegisterFirstActivity.this, CommunitySelectActivity.class);
                intent.putExtra("type", "register");
                // Request code 3 pairs with the check in onActivityResult, which accepts it only
                // together with result code 300.
                startActivityForResult(intent, 3);
            }
        });
        // 设置发送验证码按钮
        super.setView(verifyBtn, phone);
        super.sendVerifyCode(new SendVerifyCodeDone() {

            @Override
            public void done() {
                // 1000 * 60 gives 60000 ms ticking every 1000 ms, so the button counts down
                // through sixty one-second ticks.
                vc = new VerifyCount(1000 * 60, 1000);
                vc.start();
            }
        });
        // Manual resends reuse vc and only restart it, so they depend on the countdown made in the
        // first done callback.
        verifyBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // 发送验证码
                RegisterFirstActivity.super.sendVerifyCode(new SendVerifyCodeDone() {

                    @Override
                    public void done() {
                        vc.start();
                    }
                });
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // The "" concatenation turns a missing extra into the text "null" instead of a null
        // reference. The visible label takes shopName while ciname takes comunityName.
        if (requestCode == 3 && resultCode == 300) {
            community.setText(data.getStringExtra("shopName") + "");
            ciname = data.getStringExtra("comunityName") + "";
            ciid = data.getStringExtra("comunityId") + "";
        }
        // All three codes are routed to CropImageUtil.imageUpload, which reports the final file
        // and bitmap through imageResultCallBack.
        if (requestCode == 5001 || requestCode == 5002 || requestCode == 5003) {
            CropImageUtil.imageUpload(RegisterFirstActivity.this, requestCode, resultCode, imgAvatarName, data,
                    new CropImageUtilInterface() {

                        @Override
                        public void imageResultCallBack(final File file, final Bitmap bitmap) {
                            AbRequestParams params = new AbRequestParams(RegisterFirstActivity.this);
                            params.put("data", file);
                            // Current time in milliseconds is sent with the uploaded file.
                            params.put("time", "" + System.currentTimeMillis());
                            spUtil.getAvatarUrl();
                            AbHttpUtil.getInstance(RegisterFirstActivity.this).post(
                                    "https://upload.neighbors.example/img/avatar-upload", params,
                                    new AbMapHttpResponseListener() {

                                        @Override
                                        public void onSuccess(int arg0, Map<String, Object> resultMap) {
                                            // Concatenating with "" turns a missing result into
                                            // "null", so any value other than "0000" shows the
                                            // server message and leaves the avatar and avatarId
                                            // unchanged.
                                            if (!"0000".equals("" + resultMap.get("result"))) {
                                                showToast("" + resultMap.get("msg"));
                                                return;
                                            }
                                            avatar.setBackground(null);
                                            // The bitmap is shown only after the server accepts
                                            // the upload.
                                            avatar.setImageBitmap(bitmap);
                                            Map<String, Object> imgInfo = (Map<String, Object>) resultMap.get("data");
                                            // The returned image id replaces the default "0", so
                                            // submitInfo sends the uploaded avatar with the
                                            // registration.
                                            avatarId = "" + imgInfo.get("imgid");
                                            spUtil.setAvatar(imgInfo.get("picThumbnail").toString());
                                        }

                                        @Override
                                        public void onFailure(int arg0, String arg1, Throwable error) {
                                            showToast(error.getMessage());
                                        }

                                        @Override
                                        public void onStart() {
                                            // The progress dialog opened here is removed in
                                            // onFinish.
                                            AbDialogUtil.showMyProgressDialog(RegisterFirstActivity.this, "请稍等...");
                                        }

                                        @Override
                                        public void onFinish() {
                                            AbDialogUtil.removeDialog(RegisterFirstActivity.this);
                                        }
                                    });

                        }
                    });

        }
        // The parent still receives every result after the handling above.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void initHeader() {
        TitleBar titleBar = new TitleBar(this, "注册信息");
        titleBar.showBackButton();
    }

    /**
     * "0" is what submitInfo sends as imgid when no upload has succeeded.
     */
    private String avatarId = "0";

    public void complete(View v) {
        // Fields are checked in the order code, password, nickname; only the first empty one is
        // reported, and submitInfo runs only when all three are filled.
        if (AbStrUtil.isEmply(verifyCode.getText())) {
            showToast("请输入短信收到的验证码");
        } else if (AbStrUtil.isEmply(pass.getText())) {
            showToast("请设置登录密码");
        } else if (AbStrUtil.isEmply(nickname.getText())) {
            showToast("请给自己起个昵称");
        } else {
            submitInfo();
        }
    }

    private void submitInfo() {
        // 使用手机号，短信验证的方式注册
        String url = "https://app.neighbors.example/app/register/save";
        AbRequestParams params = new AbRequestParams(this);
        params.put("phone", phone);
        // Password, code and nickname are read from the fields at submit time, so edits made after
        // validation are what gets sent.
        params.put("password", pass.getText() + "");
        params.put("source", "3");
        params.put("area", spUtil.getAdress());
        params.put("longitude", spUtil.getLongitude());
        params.put("latitude", spUtil.getLatitude());
        params.put("ciid", ciid);
        params.put("ciname", ciname);
        // The same region literal is written to preferences in setSharePreference, so the two
        // should be changed together.
        params.put("region", "210200000000");
        params.put("imgid", avatarId);
        params.put("code", verifyCode.getText() + "");
        params.put("nickname", nickname.getText() + "");
        // Push registration id sent with the new account.
        params.put("token", UmengRegistrar.getRegistrationId(this));
        AbHttpUtil.getInstance(this).post(url, params, new AbMapHttpResponseListener() {

            @Override
            public void onSuccess(int arg0, Map<String, Object> resultMap) {
                // setSharePreference calls removeSp and then writes shop name and avatar again
                // from init, so the values set just before it end up taken from the returned data.
                // Preferences are filled before HxUtil registration and before StartActivity
                // opens.
                if (resultMap.get("result").equals("0000")) {
                    Init init = JSONObject.parseObject(resultMap.get("data") + "", Init.class);
                    spUtil.setShopName(community.getText() + "");
                    spUtil.setAvatar(init.getInfo().getImg() == null ? "" : init.getInfo().getImg().getPicThumbnail());
                    setSharePreference(init);
                    HxUtil.getInstance(RegisterFirstActivity.this).register(init.getInfo().getMiid() + "");
                    startActivity(new Intent(RegisterFirstActivity.this, StartActivity.class));
                    RegisterFirstActivity.this.finish();
                    spUtil.setIsFirstCome(false);
                } else if (resultMap.get("result").equals("0002")) {
                    showToast("验证码不正确");
                } else {
                    showToast("服务异常 请稍后重试");
                }
            }

            @Override
            public void onStart() {
                AbDialogUtil.showMyProgressDialog(RegisterFirstActivity.this, "提交注册信息...");
            }

            @Override
            public void onFinish() {
                AbDialogUtil.removeDialog(RegisterFirstActivity.this);
            }

            @Override
            public void onFailure(int arg0, String arg1, Throwable error) {
                // Network failures show the throwable's message.
                showToast(error.getMessage());
            }
        });

    }

    private void setSharePreference(Init init) {
        // City code and name are read before removeSp and written back after it, so they survive
        // the reset while everything else is rebuilt from init.
        String cityCode = spUtil.getCityCode();
        String cityName = spUtil.getCityName();
        spUtil.removeSp();
        spUtil.setCityCode(cityCode);
        spUtil.setCityName(cityName);
        // Every value below comes from the server response, except the phone, region and saved
        // city fields.
        MemberInfo info = init.getInfo();
        spUtil.setMiid(info.getMiid());
        spUtil.setPhone(this.phone);
        spUtil.setRegion("210200000000");
        spUtil.setAvatar(info.getImg() == null ? "" : info.getImg().getPicThumbnail());
        spUtil.setNickname(info.getNickname());
        spUtil.setCiname(info.getShopInfo().getName());
        spUtil.setCiid(info.getCommunityInfo().getCiid());

        spUtil.setShopName(init.getShop().getName());
        spUtil.setZAddress(init.getShop().getAddress());
        spUtil.setSendTimeMessage(init.getShop().getSendTimeMessage());
        spUtil.setOpenTime(init.getShop().getOpenTime());
        spUtil.setShopTel(init.getShop().getPhone());
        spUtil.setShopWhere(init.getShop().getCommunity());
        spUtil.setMyBg(info.getTrace());

        spUtil.setSex(info.getSex());
        spUtil.setJob(info.getJob());

        spUtil.setCode(info.getCode());
        spUtil.setMyMoney(info.getWallet());

        spUtil.setVersion(init.getVersion().getVersion());
        spUtil.setAuthKey(init.getUser().getKey());
        spUtil.setUserId(init.getUser().getUserid());

        // Each buyer field is empty when the member address map has no entries; otherwise a
        // missing key becomes the text "null" through the "" concatenation.
        spUtil.setBuyAdress(init.getMemberAddress().isEmpty() ? "" : "" + init.getMemberAddress().get("address"));
        spUtil.setBuyContact(init.getMemberAddress().isEmpty() ? "" : "" + init.getMemberAddress().get("contact"));
        spUtil.setBuyPhone(init.getMemberAddress().isEmpty() ? "" : "" + init.getMemberAddress().get("tel"));
    }

    public void upLoadAvatar(View v) {
        // The dialog offers a single item, choosing an image stored on the phone through
        // CropImageUtil.
        CustomDialog cDialog = new CustomDialog.Builder(this).setTitle("上传头像")
                .addItem("从手机中选择", new CustomDialog.ItemClickListener() {

                    @Override
                    public void onClick() {
                        CropImageUtil.openLocalImage(RegisterFirstActivity.this);
                    }
                }).create();
        cDialog.show();
    }

    @Override
    protected void onResume() {
        // Umeng session tracking is paired with the call in onPause.
        MobclickAgent.onResume(this);
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Connects the indexing client built in onCreate.
        client.connect();
        Action.newAction("http://schema.org/ViewAction",
                "RegisterFirst Page",
                Uri.parse("http://host/path"),
                Uri.parse("android-app://com.dhkj.csg.activity/http/host/path"));
    }

    @Override
    public void onStop() {
        super.onStop();
        Action.newAction("http://schema.org/ViewAction",
                "RegisterFirst Page",
                Uri.parse("http://host/path"),
                Uri.parse("android-app://com.dhkj.csg.activity/http/host/path"));
    }
}
