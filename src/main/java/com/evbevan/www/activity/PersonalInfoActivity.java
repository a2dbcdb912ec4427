/*
 * Shows another member's profile card, or the user's own, chosen by the "miid" extra. onResume
 * calls initData each time, which posts that ID to the member-detail endpoint and fills the name,
 * remark, avatar, job, sex, shield icons and a thumbnail strip from the reply. initView and
 * initHeader wire navigation to chat, trace, picture preview and per-friend settings, and hide the
 * chat and settings entry points when miid equals the stored ID of the current user. Click
 * handlers read the memberInfo field, which stays null until the first successful response.
 */
package com.evbevan.www.activity;

import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.evbevan.www.R;
import com.evbevan.www.bean.Img;
import com.evbevan.www.bean.MemberInfo;
import com.evbevan.www.bean.Remark;
import com.evbevan.www.global.BaseActivity;
import com.evbevan.www.service.MemberInfoService;
import com.evbevan.www.service.RemarkService;
import com.evbevan.www.util.ab.http.AbHttpUtil;
import com.evbevan.www.util.ab.http.AbRequestParams;
import com.evbevan.www.util.ab.http.AbStringHttpResponseListener;
import com.evbevan.www.util.ab.util.AbDialogUtil;
import com.evbevan.www.util.ab.util.AbImageUtil;
import com.evbevan.www.util.ab.util.AbStrUtil;
import com.evbevan.www.util.ab.util.AbViewUtil;
import com.evbevan.www.util.ab.view.titlebar.AbTitleBar;
import com.evbevan.www.widget.view.TitleBar;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * name：PersonalInfoActivity<br>
 * description：个人信息（好友和个人）
 */
public class PersonalInfoActivity extends BaseActivity {

	/**
	 * 会员主键ID
	 */
	private Integer miid;

	private ImageView imgAvatar;
	private ImageView imgSex;

	/** 昵称备注 */
	private TextView tvRemak;
	/** 会员昵称 */
	private TextView tvNickname;
	/** 工作 */
	private TextView tvJob;
	/** 话题 */
	private LinearLayout layoutArtlist;

	/** 屏蔽我消息 */
	private ImageView msgMe;
	/** 屏蔽我朋友圈 */
	private ImageView plainMe;

	/** 个人中心 */
	private MemberInfo memberInfo;
	/** 图片列表 */
	private List<Img> imgs;
	/** 屏蔽 */
	private Map<String, Object> shield;

	private LinearLayout jobLayout;

	/**
	 * 设置备注
	 */
	private String remak;
	/**
	 * 昵称
	 */
	private String nickname;

	private ServiceInfo sInfo;

	private boolean isChat;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The extras are read before super.onCreate so that miid and isChat are already set for
		// anything super.onCreate runs; initView and initHeader both dereference miid. A missing
		// "miid" extra yields 0.
		Intent intent = getIntent();
		miid = intent.getIntExtra("miid", 0);//好友ID
		isChat =intent.getBooleanExtra("isChat", false); //是否是聊天加CHAT
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initView() {
		setAbContentView(R.layout.personal_info);

		imgAvatar = (ImageView) findViewById(R.id.img_avatar);
		tvRemak = (TextView) findViewById(R.id.tv_remak);
		imgSex = (ImageView) findViewById(R.id.img_sex);

		tvNickname = (TextView) findViewById(R.id.tv_nickname);
		tvJob = (TextView) findViewById(R.id.tv_job);
		layoutArtlist = (LinearLayout) findViewById(R.id.layout_artlist);
		msgMe = (ImageView) findViewById(R.id.p_stop_meg_me);// 屏蔽我消息
		plainMe = (ImageView) findViewById(R.id.p_plain);// 屏蔽我朋友圈
		jobLayout = (LinearLayout) findViewById(R.id.jobs);
		// The preview is started on ACTION_DOWN and only once memberInfo and its image have
		// loaded; the single avatar is wrapped in a one-element list at position 0 because
		// PictureActivity takes a list.
		imgAvatar.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					switch (v.getId()) {
					case R.id.img_avatar:
						if(memberInfo!=null&&memberInfo.getImg()!=null){
							Intent intent = new Intent(PersonalInfoActivity.this, PictureActivity.class);// 图片预览
							List<Img> list = new ArrayList<Img>();
							list.add(memberInfo.getImg());
							intent.putExtra("imgs", (Serializable)list);
							intent.putExtra("position", 0);
							startActivity(intent);
						}
						break;
					default:
						break;
					}
				}
				// Returning false leaves the touch unconsumed, so later handling of the same
				// gesture still runs.
				return false;
			}
		});

		Button btnChat = (Button) findViewById(R.id.btn_chat);
		// The chat button is bound and made visible only when viewing someone else.
		if(!miid.equals(spUtil.getMiid())){
			btnChat.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// When this screen was opened from a chat, finishing returns to that chat
					// instead of stacking a second ChatActivity.
					if(isChat){
						finish();
					}else {
						Intent intent = new Intent(PersonalInfoActivity.this, ChatActivity.class);
						intent.putExtra("memberInfo", memberInfo);
						startActivity(intent);
					}
				}
			});
			btnChat.setVisibility(View.VISIBLE);
		}
		RelativeLayout rlTrace = (RelativeLayout) findViewById(R.id.rl_trace);
		rlTrace.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent tIntent = new Intent(PersonalInfoActivity.this,TraceActivity.class);
				tIntent.putExtra("memberInfo", memberInfo);
				tIntent.putExtra("sInfo", (Serializable)sInfo);
				startActivity(tIntent);
			}
		});
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Loading here, not in onCreate, refreshes the card whenever the user comes back, for
		// example after changing the remark in PersonalSettingActivity.
		initData();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void initData() {
		AbDialogUtil.showMyProgressDialog(this, "加载中...");
		AbRequestParams params = new AbRequestParams(this);
		params.put("fmiid", miid + "");
		AbHttpUtil.getInstance(this).post("http://app.neighbor-service.example/app/member/detail", params, new AbStringHttpResponseListener() {
			@Override
			public void onSuccess(int statusCode, String content) {
				// Only the "data" object is used; a missing or empty one ends the callback with no
				// UI change.
				JSONObject json = (JSONObject) JSONObject.parseObject(content).get("data");
				if(json==null||json.toString().equals("")){
					return ;
				}
				memberInfo = json.getObject("info", MemberInfo.class);
				// The fetched member is also saved to the local member store before the UI is
				// filled.
				MemberInfoService.getInstance(PersonalInfoActivity.this).save(memberInfo);
				shield = (Map) json.get("shield");
				imgs = JSONArray.parseArray(json.get("imgList").toString(), Img.class);		
				if (memberInfo != null) {
					nickname = memberInfo.getNickname();
					// A locally stored remark takes the main name slot and pushes the real
					// nickname to the smaller "nickname:" line; without a remark the nickname is
					// shown and that line is hidden.
					Remark rem = RemarkService.getInstance(PersonalInfoActivity.this).select(miid);//查询是否备注
					if(!AbStrUtil.isEmply(rem)){
						remak = rem.getRemarkName();
						tvRemak.setText("昵称："+memberInfo.getRelNickname());
						tvNickname.setText(remak);
						tvRemak.setVisibility(View.VISIBLE);
					}else{
						tvNickname.setText(nickname);
						tvRemak.setVisibility(View.GONE);
					}
					mImageLoader.display(imgAvatar, AbImageUtil.getImgUrl(memberInfo.getImg() == null ? "" : memberInfo.getImg().getPicThumbnail()));
					imgAvatar.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							
						}
					});
					if (AbStrUtil.isEmply(memberInfo.getJob())) {
						jobLayout.setVisibility(View.GONE);
					} else {
						jobLayout.setVisibility(View.VISIBLE);
						tvJob.setText(memberInfo.getJob());
					}				
					imgSex.setVisibility(View.VISIBLE);
					// The male and female drawables are chosen by exact string match; any other
					// value hides the sex icon.
					if (("男").equals(memberInfo.getSex())) {
						imgSex.setBackgroundResource(R.drawable.male);
					} else if (("女").equals(memberInfo.getSex())) {
						imgSex.setBackgroundResource(R.drawable.female);
					} else {
						imgSex.setVisibility(View.GONE);
					}
					// Shield icons never apply to the user's own profile. For others, each flag is
					// turned into a string, so only a value of "1" shows the icon; a missing key
					// becomes "null" and hides it.
					if(miid.intValue()==spUtil.getMiid()){
						plainMe.setVisibility(View.GONE);
						msgMe.setVisibility(View.GONE);
					}else{
						String community = ""+shield.get("community");
						if(community.equals("1")){
							plainMe.setVisibility(View.VISIBLE);
						}else{
							plainMe.setVisibility(View.GONE);
						}
						String message = ""+shield.get("message");
						if(message.equals("1")){
							msgMe.setVisibility(View.VISIBLE);
						}else{
							msgMe.setVisibility(View.GONE);
						}
					}
					// 用户图片话题
					if (imgs != null && imgs.size() > 0) {
						// Clearing first stops thumbnails piling up, since this callback runs on
						// every resume.
						layoutArtlist.removeAllViews();
						// The strip shows at most four images: with 7 images the loop adds 4, with
						// 2 it adds 2. Each one is a 45dp square with a 5dp left margin,
						// center-cropped.
						Integer size = imgs.size() > 4 ? 4 : imgs.size();
						Resources resources = getResources();
						for (int i = 0; i < size; i++) {
							ImageView ivPic = new ImageView(PersonalInfoActivity.this);
							LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(AbViewUtil.dpToPx(resources, 45), AbViewUtil.dpToPx(resources, 45));
							lp.setMargins(AbViewUtil.dpToPx(resources, 5), 0, 0, 0);
							ivPic.setLayoutParams(lp);
							ivPic.setScaleType(ImageView.ScaleType.CENTER_CROP);
							mImageLoader.display(ivPic, AbImageUtil.getImgUrl(imgs.get(i).getPicThumbnail()));
							layoutArtlist.addView(ivPic);
						}
						layoutArtlist.setVisibility(View.VISIBLE);
					}
				}
			}

			@Override
			public void onStart() {

			}

			@Override
			public void onFinish() {
				// onFinish closes the progress dialog opened at the start of initData.
				AbDialogUtil.removeDialog(PersonalInfoActivity.this);
			}

			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
				showToast(error.getMessage());
			}
		});
	}

	@Override
	protected void initHeader() {
			TitleBar mAbTitleBar = new TitleBar(this,"邻居名片");
			mAbTitleBar.showBackButton();
			AbTitleBar atitleBar = mAbTitleBar.getTitleBar();
			View rightViews = LayoutInflater.from(this).inflate(R.layout.setting_head_right, null);
			atitleBar.clearRightView();
			atitleBar.addRightView(rightViews);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
			atitleBar.getRightLayout().setLayoutParams(params);
			mAbTitleBar.center();
		// The settings view on the right is wired only for other members. It passes the ID, the
		// nickname and the remark, with "" when there is no remark, to PersonalSettingActivity; on
		// one's own card it is hidden.
		if(!miid.equals(spUtil.getMiid())){
			rightViews.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
						Intent intent = new Intent(PersonalInfoActivity.this, PersonalSettingActivity.class);
						intent.putExtra("miid", miid);
						intent.putExtra("nickname", nickname);
						intent.putExtra("remark", AbStrUtil.isEmply(remak)?"":remak);
						startActivity(intent);
				}
			});
		}else{
			rightViews.setVisibility(View.GONE);
		}
	}
}
