/*
 * Runs the password step of login for the phone number passed in by the previous screen. It posts
 * the phone, password, stored location and area, and push registration id to the login endpoint.
 * On "0000" it parses an Init, rewrites shared preferences from it, and syncs remark names into
 * local storage and the application. It then starts the chat SDK with the member id, opens
 * StartActivity and closes both login screens. Other result codes only show a toast. Buttons also
 * lead to direct registration and to password recovery.
 */
package com.evbevan.www.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSONObject;
import com.evbevan.www.R;
import com.evbevan.www.bean.Init;
import com.evbevan.www.bean.MemberInfo;
import com.evbevan.www.bean.Remark;
import com.evbevan.www.global.BaseActivity;
import com.evbevan.www.global.BaseApplication;
import com.evbevan.www.service.RemarkService;
import com.evbevan.www.util.ab.http.AbHttpUtil;
import com.evbevan.www.util.ab.http.AbMapHttpResponseListener;
import com.evbevan.www.util.ab.http.AbRequestParams;
import com.evbevan.www.util.ab.util.AbAppUtil;
import com.evbevan.www.util.ab.util.AbImageUtil;
import com.evbevan.www.util.ab.util.AbStrUtil;
import com.evbevan.www.util.ab.util.AbToastUtil;
import com.evbevan.www.util.hx.HxUtil;
import com.evbevan.www.widget.ClearEditText;
import com.evbevan.www.widget.dialog.CustomProcessDialog;
import com.evbevan.www.widget.view.TitleBar;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.UmengRegistrar;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@SuppressLint("NewApi")
public class LoginPassActivity extends BaseActivity{
	private ClearEditText pass;
	/**
	 * Taken from the "phone" extra in initView; submit, the register button and getPass all reuse
	 * it.
	 */
	private String phone;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	}	
	
	
	
	@Override
	protected void initView() {
		setAbContentView(R.layout.login_pass);
		phone=getIntent().getStringExtra("phone");
		pass=(ClearEditText)findViewById(R.id.login_pass);
		RelativeLayout btnSubmit=(RelativeLayout)findViewById(R.id.login_submit);
		btnSubmit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AbAppUtil.closeSoftInput(LoginPassActivity.this);
				// Only a non-empty password reaches submit, so the request never goes out with a
				// blank password.
				if(AbStrUtil.isEmply(pass.getText())){
					showToast("请输入登录密码");	
				}else{
					submit();	
				}						
			}
		});
		
		RelativeLayout btnRegister=(RelativeLayout)findViewById(R.id.login_register);
		btnRegister.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//直接注册
				Intent intent=new Intent(LoginPassActivity.this,RegisterFirstActivity.class);
				// Registration starts with the same phone, so the user does not retype it.
				intent.putExtra("phone", phone);
				startActivity(intent);
								
			}
		});
		
		 // Focus and keyboard are applied 500 ms after initView instead of immediately.
		 handler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					pass.requestFocus();
					AbAppUtil.showSoftInput(LoginPassActivity.this);
				}
			}, 500);
		
	}


	
	private void submit(){
		// Removed in onFinish, which runs after both success and failure.
		CustomProcessDialog.showDialog(this, "登录中...");
		final AbRequestParams params=new AbRequestParams(this);
		params.put("phone", phone);
		params.put("password", pass.getText().toString());
		params.put("source", "3");
		params.put("latitude", spUtil.getLatitude());
		params.put("longitude", spUtil.getLongitude());
		params.put("area", spUtil.getAdress());
		params.put("token", UmengRegistrar.getRegistrationId(LoginPassActivity.this));
		AbHttpUtil.getInstance(this).post("https://app.community-service.example/app/user/login31", params, new AbMapHttpResponseListener() {
			
			@Override
			public void onSuccess(int statusCode, Map<String, Object> map) {
				// Concatenating "" makes a missing "result" become "null", which falls to the
				// generic error toast instead of throwing.
				if((map.get("result")+"").equals("0000")){
						Init init=JSONObject.parseObject((map.get("data")+""),Init.class);						
						setSharePreference(init);
						
						List<Remark> list=new ArrayList<Remark>();
						Map<String, Object> remarkMap=init.getRemarkMap();
						//同步备注名称
						for(Map.Entry<String, Object> entry:remarkMap.entrySet()){
							if(!AbStrUtil.isEmply(entry.getValue())){
								Remark remark=RemarkService.getInstance(LoginPassActivity.this).select(Integer.parseInt(entry.getKey()));
								// An existing local Remark is listed unchanged and keeps its
								// stored name rather than the server value.
								if(AbStrUtil.isEmply(remark)){
									remark=new Remark();
									remark.setrMiid(Integer.parseInt(entry.getKey()));
									remark.setRemarkName(entry.getValue()+"");
									RemarkService.getInstance(LoginPassActivity.this).sava(remark);
								}
								list.add(remark);
							}
						}
						// Replaces the application-wide remark list with only the entries from
						// this login.
						BaseApplication.getInstance().setRemarkList(list);					
						HxUtil.getInstance(LoginPassActivity.this).initHxSdk(init.getInfo().getMiid()+"", true,"login");
						//异步加载背景图片
						mImageLoader.display(new ImageView(LoginPassActivity.this), AbImageUtil.getImgUrl(spUtil.getMyBg()));
						startActivity(new Intent(LoginPassActivity.this,StartActivity.class));
						// Depends on LoginActivity having set its static instance in onCreate.
						LoginActivity.instance.finish();
						LoginPassActivity.this.finish();
						spUtil.setIsFirstCome(false);
					}else if((map.get("result")+"").equals("0001")){
						showToast("账号或密码不正确");
				}else if((map.get("result")+"").equals("0002")){
						showToast("用户禁止登录");
				}else{
					showToast("服务异常");
				}
			}
			
			@Override
			public void onStart() {
				
			}
			
			@Override
			public void onFinish() {
				// The dialog closes after every response, whichever branch ran.
				CustomProcessDialog.removeDialog();
			}
			
			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
				showToast(error.getMessage());
			}
		});
		
	}
	
	
	/**
	 * City code and name are read before removeSp and written back, so they are the only values
	 * kept across login. All other stored values come from the Init.
	 */
	private void setSharePreference(Init init){
		String cityCode=spUtil.getCityCode();
		String cityName=spUtil.getCityName();
	
		spUtil.removeSp();
		spUtil.setCityCode(cityCode);
		spUtil.setCityName(cityName);
		
		MemberInfo info=init.getInfo();
		
		spUtil.setMiid(info.getMiid());
		spUtil.setPhone(phone);
		// Region is always written as this fixed value, not taken from the response.
		spUtil.setRegion("210200000000");
		// An empty string is stored when the member has no image; otherwise the thumbnail is
		// stored.
		spUtil.setAvatar(info.getImg()==null?"":info.getImg().getPicThumbnail());
		spUtil.setNickname(info.getNickname());
	
		spUtil.setCiname(info.getShopInfo().getName());
		//小区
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
		// An empty address map gives "" for each field; a missing key in a non-empty map gives the
		// string "null".
		spUtil.setBuyAdress(init.getMemberAddress().isEmpty()?"":(init.getMemberAddress().get("address"))+"");
		spUtil.setBuyContact(init.getMemberAddress().isEmpty()?"":(init.getMemberAddress().get("contact"))+"");
		spUtil.setBuyPhone(init.getMemberAddress().isEmpty()?"":(init.getMemberAddress().get("tel"))+"");
		
	}
	
	
	/**
	 * Opens password recovery with request code 0, passing the phone under "user" only when it is
	 * not empty.
	 */
	public void getPass(View v){
		//找回密码
		Intent intent=new Intent(LoginPassActivity.this,GetPassActivity.class);
		if(!AbStrUtil.isEmply(phone)){
			intent.putExtra("user", phone);
		}
		startActivityForResult(intent, 0);
	}
	
	/* (non-Javadoc)
	 * @see com.evbevan.www.global.BaseActivity#initHeader()
	 */
	@Override
	protected void initHeader() {
		TitleBar titleBar=new TitleBar(this, "填写登陆密码");
		titleBar.showBackButton();
		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Switches on resultCode rather than requestCode: 1 shows a success toast and every other
		// result is ignored.
		switch (resultCode) {
		case 1:
			AbToastUtil.showToast(this, "找回成功");
			break;

		default:
			break;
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
    }
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Same background release as on the first login screen.
		findViewById(R.id.login_bg).setBackgroundResource(0);
	}
}
