/*
 * Shows one article, with its author header, images, praise avatars and a reply list, and lets the
 * user praise it or reply to it. initData posts artid and a lasttime cursor to the detail
 * endpoint, parses the data into an Article, rebinds the header through showView and appends that
 * page of replies to dataList. sendPraise and sendReply post to their own endpoints and, on a
 * "0000" result, update the local lists from stored user data instead of reloading. The reply
 * target in replyMemberInfo is shared by reply(), the keyboard-hide callback and onBackPressed,
 * and the face panel turns the keyboard listener off and on so that opening the panel keeps the
 * draft.
 */
package com.evbevan.www.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.evbevan.www.R;
import com.evbevan.www.adapter.ArticleDetailAdapter;
import com.evbevan.www.adapter.ImageAdapter;
import com.evbevan.www.adapter.PraiseAdapter;
import com.evbevan.www.bean.Article;
import com.evbevan.www.bean.Img;
import com.evbevan.www.bean.MemberInfo;
import com.evbevan.www.bean.Praise;
import com.evbevan.www.bean.Reply;
import com.evbevan.www.global.BaseActivity;
import com.evbevan.www.util.ab.http.AbHttpUtil;
import com.evbevan.www.util.ab.http.AbMapHttpResponseListener;
import com.evbevan.www.util.ab.http.AbRequestParams;
import com.evbevan.www.util.ab.util.AbAppUtil;
import com.evbevan.www.util.ab.util.AbDateUtil;
import com.evbevan.www.util.ab.util.AbDialogUtil;
import com.evbevan.www.util.ab.util.AbImageUtil;
import com.evbevan.www.util.ab.util.AbStrUtil;
import com.evbevan.www.util.ab.util.AbViewUtil;
import com.evbevan.www.util.ab.view.ioc.AbIocView;
import com.evbevan.www.util.ab.view.pullview.AbPullToRefreshView;
import com.evbevan.www.widget.KeyboardListenRelativeLayout;
import com.evbevan.www.widget.NestGridView;
import com.evbevan.www.widget.face.Face;
import com.evbevan.www.widget.view.TitleBar;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 详细界面
 * 
 */
public class ArticleDetialActivity extends BaseActivity implements
		AbPullToRefreshView.OnFooterLoadListener,KeyboardListenRelativeLayout.IOnKeyboardStateChangedListener,ArticleDetailAdapter.ReplyListener {
	@AbIocView(id = R.id.mAbPullToRefreshView)
	AbPullToRefreshView mAbPullToRefreshView;
	@AbIocView(id = R.id.mListView)
	ListView mListView;
	@AbIocView(id = R.id.sd_send)
	Button replySend;
	@AbIocView(id = R.id.sd_praise)
	Button replyPraise;
	@AbIocView(id = R.id.sd_face)
	Button replyFace;
	@AbIocView(id = R.id.reply_content)
	EditText replyView;
	@AbIocView(id=R.id.KeyboardListenRelativeLayout)
	KeyboardListenRelativeLayout mRelativeLayout;
	@AbIocView(id = R.id.face_ll)
	Face face;
	
	/**
	 * Holds the same list the adapter was built with, so adding to it and calling
	 * notifyDataSetChanged updates the ListView.
	 */
	private List<Reply> dataList;
	private ArticleDetailAdapter mAdapter;
	//头部
	private ImageView articleAvatar;
	private TextView articleNickName,articleJob,articleHobby,articleContent,articleTime,praiseNum;
	private NestGridView articleImgs;
	//点赞列表
	private NestGridView praiseImgs;
	private LinearLayout praiseLayout;
	private View line;
	private PraiseAdapter pAdapter;
	private Article article;
	
	private String artId;
	/**
	 * Paging cursor sent as lasttime: empty on the first request, then the time of the last reply
	 * received.
	 */
	private String lastTime="";
	/**
	 * Null means the reply goes to the article itself; otherwise its miid is sent as tomiid.
	 */
	private MemberInfo replyMemberInfo=null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		artId=getIntent().getStringExtra("artId");
		super.onCreate(savedInstanceState);
		AbDialogUtil.showMyProgressDialog(this, "加载中...");
		// The progress dialog shown above is removed in the request's onFinish.
		initData();
	}

	
	@Override
	protected void initData() {
		AbRequestParams params = new AbRequestParams(this);
		params.put("artid", artId);
		params.put("lasttime", lastTime);
		AbHttpUtil.getInstance(this).post("http://app.service.example/app/article/detail", params,
				new AbMapHttpResponseListener() {
					@SuppressWarnings("unchecked")
					@Override
					public void onSuccess(int statusCode, Map<String, Object> result) {
						// Any result code other than "0000" shows the server message and closes
						// the screen.
						if(!result.get("result").equals("0000")){
							showToast(result.get("msg")+"");
							finish();
							return;
						}
						// The data value is turned into a string and parsed again with fastjson
						// into an Article.
						article = JSONObject.parseObject(result.get("data")+"",
								Article.class);
						// The whole header is rebound on each response, including later pages.
						showView();
						if(article.getReplyList().size()>0){
							dataList.addAll(article.getReplyList());
							mAdapter.notifyDataSetChanged();
							// Replies with times 500, 400, 300 give lastTime "300" for the next
							// request.
							lastTime=article.getReplyList().get(article.getReplyList().size()-1).getTime()+"";
						}
					}

					@Override
					public void onStart() {
					}

					@Override
					public void onFinish() {
						// Ends the footer loading state and removes the dialog once the request
						// finishes.
						mAbPullToRefreshView.onFooterLoadFinish();
						AbDialogUtil.removeDialog(ArticleDetialActivity.this);
					}

					@Override
					public void onFailure(int statusCode, String content,
							Throwable error) {
						showToast(error.getMessage());
					}
				});
	}
	private void showView() {
		MemberInfo info=article.getInfo();
		final List<Praise> praiseList=article.getPraiseList();
		final List<Img> imgList = article.getImgList();
		mImageLoader.display(articleAvatar, AbImageUtil.getImgUrl(info.getAvatar()));
		articleNickName.setText(info.getNickname());
		articleJob.setText(info.getJob());
		articleHobby.setText(info.getHobby());
		// The text view is hidden when the content is empty, so no blank gap is left.
		if(AbStrUtil.isEmply(article.getDetail().get("content"))){
			articleContent.setVisibility(View.GONE);
		}else{
			articleContent.setVisibility(View.VISIBLE);
			articleContent.setText(article.getDetail().get("content")+"");
		}
		// The time value must parse as a long; a non-numeric value throws NumberFormatException
		// here.
		articleTime.setText(AbDateUtil.getChatTime(Long.parseLong(article.getDetail().get("time").toString())));
		pAdapter=new PraiseAdapter(this, praiseList);
		praiseImgs.setAdapter(pAdapter);
		// The praise row and divider line show only when at least one praise exists; tapping an
		// avatar opens that member's profile by miid.
		if(praiseList.size()>0){
			praiseLayout.setVisibility(View.VISIBLE);
			praiseNum.setText(praiseList.size()+"");
			pAdapter.notifyDataSetChanged();
			praiseImgs.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int arg2, long arg3) {
					Intent intent=new Intent(ArticleDetialActivity.this, PersonalInfoActivity.class);
					intent.putExtra("miid", praiseList.get(arg2).getMemberInfo().getMiid());
					startActivity(intent);
				}
			});
			line.setVisibility(View.VISIBLE);
		}else{
			line.setVisibility(View.GONE);
			praiseLayout.setVisibility(View.GONE);
		}
		
		if(imgList.size()>0){
			articleImgs.setVisibility(View.VISIBLE);
			// One image gives 1 column, two give 2, and three or more give 4; for example, 5
			// images fill 4 columns over two rows.
			switch (imgList.size()) {
			case 1:
				articleImgs.setNumColumns(1);
				break;
			case 2:
				articleImgs.setNumColumns(2);
				break;
			default:
				articleImgs.setNumColumns(4);
				break;
			}
			articleImgs.setAdapter(new ImageAdapter(this,imgList,mImageLoader));
			articleImgs.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					Intent intent=new Intent(ArticleDetialActivity.this, PictureActivity.class);
					// The full image list goes to the viewer with the tapped position, so it can
					// open on that image.
					intent.putExtra("imgs",(Serializable) imgList);
					intent.putExtra("position", position);
					startActivity(intent);
				}
			});
		}else{
			articleImgs.setVisibility(View.GONE);
		}
		
		// The button shows the selected state and gets no listener when the user has already
		// praised or owns the article.
		if(article.getIsPraise()==1||article.getInfo().getMiid()==spUtil.getMiid()){
			replyPraise.setBackgroundResource(R.drawable.detail_110_telected);
			replyPraise.setOnClickListener(null);
		}else{
			replyPraise.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					sendPraise();
				}
			});
		}
	}
	@Override
	public void onBackPressed() {
		// Turns the keyboard listener back on in case the face button turned it off.
		mRelativeLayout.setOnKeyboardStateChangedListener(this);
		if(face.getVisibility()==View.VISIBLE){
			replyView.setHint("回复...");
			replyView.setText("");
			replyMemberInfo=null;
			face.setVisibility(View.GONE);
			// With nonRoot false, the task moves to the back only when this activity is the task
			// root; otherwise it stays open with the panel hidden.
			moveTaskToBack(false);
		}else{
			super.onBackPressed();
		}
	}

	/**
	 * 点赞
	 */
	private void sendPraise() {
		final Integer praiseIs=article.getIsPraise();
		// Sends the request only if the user has not praised and is not the author, which keeps
		// repeat taps from sending twice.
		if(praiseIs!=1&&article.getInfo().getMiid()!=spUtil.getMiid()){
			AbRequestParams params=new AbRequestParams(this);
			params.put("artid", article.getDetail().get("id")+"");
			AbHttpUtil.getInstance(this).post("http://app.service.example/app/article/praise", params, new AbMapHttpResponseListener() {
				@SuppressWarnings("unchecked")
				@Override
				public void onSuccess(int statusCode,
						Map<String, Object> result) {
					if(result.get("result").equals("0000")){
						// Adds a Praise built from the locally stored member to the article's list
						// and marks isPraise as 1, so later taps go to the else branch below.
						List<Praise> list=article.getPraiseList();
						Praise praise=new Praise();
						MemberInfo memberInfo=new MemberInfo();
						memberInfo.setNickname(spUtil.getNickname());
						memberInfo.setMiid(spUtil.getMiid());
						memberInfo.setAvatar(spUtil.getAvatar());
						praise.setMemberInfo(memberInfo);
						list.add(praise);
						article.setIsPraise(1);
						article.setPraiseList(list);
						praiseNum.setText(list.size()+"");
						// pAdapter was created with the article's praise list, so notifying it
						// shows the new avatar.
						pAdapter.notifyDataSetChanged();
						praiseLayout.setVisibility(View.VISIBLE);
						replyPraise.setBackgroundResource(R.drawable.detail_110_telected);
					}else{
						showToast("点赞失败,请稍后重试!");
					}
				}
				
				@Override
				public void onStart() {
				}
				
				@Override
				public void onFinish() {
					AbDialogUtil.removeDialog(ArticleDetialActivity.this);
				}
				
				@Override
				public void onFailure(int statusCode, String content,
						Throwable error) {
					showToast(error.getMessage());
				}
			});
		}else{
			// If the user both owns the article and has already praised it, no message is shown.
			if(praiseIs==1&&article.getInfo().getMiid()!=spUtil.getMiid()){
				showToast("您已经点过赞了!");
			}else if(praiseIs!=1){
				showToast("您不能赞自己!");
			}
		}
	}

	@Override
	protected void initView() {
		setAbContentView(R.layout.article_detail);
		mAbPullToRefreshView.setOnFooterLoadListener(this);
		// Pull-to-refresh and load-more are both turned off here, so footer paging is disabled.
		mAbPullToRefreshView.setLoadMoreEnable(false);
		mAbPullToRefreshView.setPullRefreshEnable(false);
		mAbPullToRefreshView.getFooterView().setFooterProgressBarDrawable(getResources().getDrawable(R.drawable.progress_circular));
		// The header is added before setAdapter so it appears above the replies.
		View headView=mInflater.inflate(R.layout.article_detail_head_layout, null);
		mListView.addHeaderView(headView);
		articleAvatar=(ImageView) headView.findViewById(R.id.dlj_article_avatar);
		articleNickName=(TextView) headView.findViewById(R.id.dlj_name);
		articleJob=(TextView) headView.findViewById(R.id.dlj_job);
		articleHobby=(TextView) headView.findViewById(R.id.dlj_hobby);
		articleContent=(TextView) headView.findViewById(R.id.dlj_content);
		articleImgs=(NestGridView) headView.findViewById(R.id.gridView);
		articleTime=(TextView) headView.findViewById(R.id.dlj_time);
		
		praiseLayout=(LinearLayout) headView.findViewById(R.id.ll_likes);
		praiseNum=(TextView) headView.findViewById(R.id.adhl_praise_num);
		praiseImgs=(NestGridView) headView.findViewById(R.id.all_person_like);
		line=headView.findViewById(R.id.line_detail);
		
		dataList=new ArrayList<Reply>();
		mAdapter=new ArticleDetailAdapter(this, dataList);
		mAdapter.setReplyListener(this);
		mListView.setAdapter(mAdapter);
		
		face.setEditText(replyView);
		replyFace.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The keyboard listener is removed first; otherwise closing the keyboard would
				// fire the hide callback, which clears the draft and the reply target.
				mRelativeLayout.setOnKeyboardStateChangedListener(null);
				AbAppUtil.closeSoftInput(ArticleDetialActivity.this);
				// The 100 ms delay lets the keyboard close before the face panel takes its place.
				handler.postDelayed(new Runnable() {
					public void run() {
						face.setVisibility(View.VISIBLE);
					}
				}, 100);
			}
		});
		
		replyView.setHint("回复...");
		replyView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Tapping the input turns the listener back on and hides the panel, since the
				// keyboard is used again.
				mRelativeLayout.setOnKeyboardStateChangedListener(ArticleDetialActivity.this);
				face.setVisibility(View.GONE);
			}
		});
		
		replyView.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) 
			{
				// While text is present the send button replaces the praise button; a new click
				// listener is set on every text change.
				if(!AbStrUtil.isEmply(replyView.getText())){
					replySend.setVisibility(View.VISIBLE);
					replyPraise.setVisibility(View.GONE);
					replySend.setOnClickListener(new View.OnClickListener() {
						public void onClick(View arg0) {
							sendReply();
						}
					});
				}else{
					replySend.setVisibility(View.GONE);
					replyPraise.setVisibility(View.VISIBLE);
				}	
			}
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {
			}
			@Override
			public void afterTextChanged(Editable arg0) {
			}
		});
	}
	@Override
	protected void initHeader() {
		TitleBar titleBar = new TitleBar(this, "详细");
        titleBar.showBackButton();
	}

	@Override
	public void onFooterLoad(AbPullToRefreshView mAbPullToRefreshView) {
		initData();
	}

	/**
	 * When the keyboard hides, the hint, text and reply target are cleared, so an unsent reply is
	 * dropped.
	 */
	@Override
	public void onKeyboardStateChanged(int state) {
		 // -2: keyboard hidden
		 if(state==KeyboardListenRelativeLayout.KEYBOARD_STATE_HIDE){
			 replyView.setHint("回复...");
			 replyView.setText("");
			 replyMemberInfo=null;
		 }
	}
	/**
	 * 评论
	 */
	private void sendReply() {
		// The text is converted to a spannable form and then turned back into a string for the
		// request and for the local Reply.
		final CharSequence content=AbViewUtil.convertNormalStringToSpannableString(this, replyView.getText()+"");
		if(!AbStrUtil.isEmply(content)){
				AbRequestParams params = new AbRequestParams(this);
				params.put("artid", article.getDetail().get("id")+"");
				// tomiid is added only when a member was chosen through reply(); otherwise the
				// reply goes to the article.
				if(!AbStrUtil.isEmply(replyMemberInfo))
					params.put("tomiid", replyMemberInfo.getMiid()+"");
				params.put("content", content+"");
				AbHttpUtil.getInstance(this).post("http://app.service.example/app/article/reply", params, new AbMapHttpResponseListener() {
					@SuppressWarnings("unchecked")
					@Override
					public void onSuccess(int statusCode, Map<String, Object> result) {
						if(!result.get("result").equals("0000")){
							showToast("回复失败,"+result.get("msg"));
							return;
						}
						// Builds the new reply from locally stored user data and the current time
						// instead of reloading from the server.
						Reply reply=new Reply();
						MemberInfo mInfo=new MemberInfo();
						mInfo.setNickname(spUtil.getNickname());
						mInfo.setAvatar(spUtil.getAvatar());
						mInfo.setMiid(spUtil.getMiid());
						reply.setContent(content+"");
						reply.setArid((Integer)article.getDetail().get("id"));
						reply.setTime(System.currentTimeMillis());
						reply.setMemberInfo(mInfo);
						if(!AbStrUtil.isEmply(replyMemberInfo)){
							reply.setReplyMemberInfo(replyMemberInfo);
						}
						// Inserted at index 0 so the new reply shows first; lastTime is left
						// unchanged.
						dataList.add(0,reply);
						mAdapter.notifyDataSetChanged();
						face.setVisibility(View.GONE);
						// Clearing the text fires the watcher, which hides the send button and
						// shows the praise button again.
						replyView.setText("");
						AbAppUtil.closeSoftInput(ArticleDetialActivity.this);
					}
					@Override
					public void onStart() {
					}
					@Override
					public void onFinish() {
						AbDialogUtil.removeDialog(ArticleDetialActivity.this);
					}
					@Override
					public void onFailure(int statusCode, String content,
							Throwable error) {
						showToast(error.getMessage());
					}
				});
		}	
	}
	@Override
	public void reply(MemberInfo info) {
		// Called by the adapter when a reply is tapped; it records the target, opens the keyboard
		// and names the target in the hint, and the listener is turned on so a keyboard hide
		// clears the target.
		mRelativeLayout.setOnKeyboardStateChangedListener(this);
		replyMemberInfo=info;
		AbAppUtil.showSoftInput(this);
		replyView.requestFocus();
		replyView.setHint("回复 "+info.getNickname());
	}

	 @Override
	 protected void onResume() {
	  super.onResume();
	  // The analytics session is started in onResume and ended in onPause, so each visible period
	  // is counted once.
	  MobclickAgent.onResume(this);
	 }
	 @Override
	 protected void onPause() {
	  super.onPause();
	  MobclickAgent.onPause(this);
	 }	
}
