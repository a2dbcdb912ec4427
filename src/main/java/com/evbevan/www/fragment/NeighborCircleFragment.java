/*
 * Runs the community feed tab. load fetches one page keyed by lastTime, empty for the first page
 * and otherwise the last loaded article's time; pull-down resets it, pull-up reuses it. reply
 * stores the target, opens the static reply bar and keyboard; sendReply posts and appends locally;
 * closeReply hides everything and restores MainActivity's bottom bar. onActivityResult puts a
 * newly published article on top or reloads after login.
 */
package com.evbevan.www.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.evbevan.www.R;
import com.evbevan.www.activity.ArticleSaveActivity;
import com.evbevan.www.activity.LoginActivity;
import com.evbevan.www.activity.MainActivity;
import com.evbevan.www.activity.NoticeActivity;
import com.evbevan.www.adapter.NeighborCircleAdapter;
import com.evbevan.www.bean.Article;
import com.evbevan.www.bean.Img;
import com.evbevan.www.bean.MemberInfo;
import com.evbevan.www.bean.Praise;
import com.evbevan.www.bean.Reply;
import com.evbevan.www.global.SHBaseFragment;
import com.evbevan.www.service.CometService;
import com.evbevan.www.util.ab.http.AbHttpUtil;
import com.evbevan.www.util.ab.http.AbMapHttpResponseListener;
import com.evbevan.www.util.ab.http.AbRequestParams;
import com.evbevan.www.util.ab.util.AbAppUtil;
import com.evbevan.www.util.ab.util.AbStrUtil;
import com.evbevan.www.util.ab.util.AbViewUtil;
import com.evbevan.www.util.ab.view.pullview.AbPullToRefreshView;
import com.evbevan.www.widget.face.Face;
import com.evbevan.www.widget.face.FaceButton;
import com.evbevan.www.widget.view.TitleBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 社区圈: the feed of the member's community (newest first, paged by the time of the last post),
 * the reply bar with faces, the new-notice bar and the publish button.
 */
public class NeighborCircleFragment extends SHBaseFragment implements NeighborCircleAdapter.ReplyListener,
		FaceButton.OnImeUiChangeListener, AbPullToRefreshView.OnHeaderRefreshListener,
		AbPullToRefreshView.OnFooterLoadListener {

	private static final int REQUEST_LOGIN = 0;
	private static final int REQUEST_PUBLISH = 1;

	/**
	 * Set in initView and cleared in onDestroy only while it still points at this fragment; it
	 * lets code outside reach the live fragment.
	 */
	public static NeighborCircleFragment instance;
	/** 回复栏, GONE while no reply is being written (MainActivity closes it on back). */
	public static View replyLayout;
	public EditText replyContent;
	public FaceButton btnFace;
	/** The keyboard has come up for the open reply bar, so its going down closes the bar. */
	public boolean isFirst;

	private AbPullToRefreshView mAbPullToRefreshView;
	private TextView noticeBar;
	private Face face;
	private List<Article> dataList = new ArrayList<Article>();
	private NeighborCircleAdapter adapter;
	/**
	 * Empty means the next load is the first page; after each successful load it holds the last
	 * article's time, sent as lasttime.
	 */
	private String lastTime = "";
	/**
	 * Target of the open reply bar; replyMember is null when replying to the article itself.
	 */
	private MemberInfo replyMember;
	private Article replyArticle;
	/**
	 * Notice broadcasts only refresh the new-message bar from the stored count.
	 */
	private BroadcastReceiver noticeReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			showNoticeBar();
		}
	};

	@Override
	protected void initView(Bundle savedInstanceState) {
		setContentView(R.layout.neighbor_circle);
		instance = this;
		replyLayout = getViewById(R.id.circle_reply_layout);
		replyContent = getViewById(R.id.circle_reply_content);
		btnFace = getViewById(R.id.circle_face_btn);
		face = getViewById(R.id.face_ll);
		noticeBar = getViewById(R.id.circle_notice_bar);
		mAbPullToRefreshView = getViewById(R.id.mAbPullToRefreshView);
		mAbPullToRefreshView.setOnHeaderRefreshListener(this);
		mAbPullToRefreshView.setOnFooterLoadListener(this);
		adapter = new NeighborCircleAdapter(getActivity(), dataList);
		adapter.setReplyListener(this);
		((ListView) getViewById(R.id.mListView)).setAdapter(adapter);
		face.setEditText(replyContent);
	}

	@Override
	protected void initHeader(Bundle savedInstanceState) {
		new TitleBar(getActivity(), "").getTitleBar().setVisibility(View.GONE);
	}

	@Override
	protected void setListener() {
		getViewById(R.id.circle_publish).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Publishing needs a login; otherwise LoginActivity opens instead and the publish
				// screen is not started.
				if (loginFirst()) {
					startActivityForResult(new Intent(getActivity(), ArticleSaveActivity.class), REQUEST_PUBLISH);
				}
			}
		});
		noticeBar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(), NoticeActivity.class));
			}
		});
		btnFace.setOnImeUiChangeListener(this);
		btnFace.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// the face panel takes the keyboard's place, so its going down must not close the bar
				btnFace.setOnImeUiChangeListener(null);
				AbAppUtil.closeSoftInput(getActivity());
				face.setVisibility(View.VISIBLE);
			}
		});
		replyContent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the text field brings the keyboard back, so keyboard-down closing is
				// re-enabled and the face panel hidden.
				btnFace.setOnImeUiChangeListener(NeighborCircleFragment.this);
				face.setVisibility(View.GONE);
			}
		});
		getViewById(R.id.circle_reply_send).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendReply();
			}
		});
	}

	@Override
	protected void processLogic(Bundle savedInstanceState) {
		getActivity().registerReceiver(noticeReceiver, new IntentFilter("com.dhkj.csg.ARTICLE_NOTICE"));
		// Clearing the flag before the first load keeps onResume from starting a second refresh
		// right away.
		spUtil.setReflashCircle(false);
		mAbPullToRefreshView.headerRefreshing();
	}

	@Override
	protected void onUserVisible() {
	}

	@Override
	public void onResume() {
		super.onResume();
		showNoticeBar();
		// The stored flag asks for a full reload on return; it is cleared first so the reload runs
		// once.
		if (spUtil.getReflashCircle()) {
			spUtil.setReflashCircle(false);
			mAbPullToRefreshView.headerRefreshing();
		}
	}

	@Override
	public void onDestroy() {
		getActivity().unregisterReceiver(noticeReceiver);
		// A newer instance may already have replaced the static field; it is cleared only if it
		// still points here.
		if (instance == this) {
			instance = null;
		}
		super.onDestroy();
	}

	private void showNoticeBar() {
		// Text is set even for 0, but the bar shows only for a positive count, e.g. 3 shows 3条新消息.
		int num = spUtil.getCircleNum();
		noticeBar.setText(num + "条新消息");
		noticeBar.setVisibility(num > 0 ? View.VISIBLE : View.GONE);
	}

	/** Logged in, or LoginActivity is opened and false returned. */
	private boolean loginFirst() {
		// A stored miid of 0 means nobody is logged in.
		if (spUtil.getMiid() != 0) {
			return true;
		}
		startActivityForResult(new Intent(getActivity(), LoginActivity.class), REQUEST_LOGIN);
		return false;
	}

	@Override
	public void onHeaderRefresh(AbPullToRefreshView view) {
		// Back to the first page, and pull-up re-enabled, since an earlier empty page may have
		// turned it off.
		lastTime = "";
		mAbPullToRefreshView.setLoadMoreEnable(true);
		load();
	}

	@Override
	public void onFooterLoad(AbPullToRefreshView view) {
		load();
	}

	private void load() {
		// Captured before the request so the callback knows which page this was, though lastTime
		// changes on success.
		final boolean first = AbStrUtil.isEmply(lastTime);
		AbRequestParams params = new AbRequestParams(getActivity());
		params.put("lasttime", lastTime);
		AbHttpUtil.getInstance(getActivity()).post("http://app.example/app/article/list", params,
				new AbMapHttpResponseListener() {
					@Override
					public void onSuccess(int statusCode, Map<String, Object> result) {
						// Only the string 0000 counts as success; anything else shows the server
						// message and leaves the list and lastTime unchanged.
						if (!"0000".equals(result.get("result"))) {
							showToast("" + result.get("msg"));
							return;
						}
						List<Article> list = JSONArray.parseArray("" + result.get("data"), Article.class);
						if (first) {
							dataList.clear();
							// 看过了最新的动态: the circle tab's dot goes away
							spUtil.setCircleArticle(false);
							getActivity().sendBroadcast(new Intent("com.dhkj.csg.MAIN_ACTIVITY")
									.putExtra("type", CometService.TYPE.NEIGHBOR_CIRCLE.getValue()));
						} else if (list.isEmpty()) {
							// An empty later page means the end: pull-up stays off until the next
							// pull-down.
							showToast("没有更多了");
							mAbPullToRefreshView.setLoadMoreEnable(false);
						}
						dataList.addAll(list);
						adapter.notifyDataSetChanged();
						// The next request continues after the last shown article, e.g. with 20
						// loaded, after item 19's time; an empty list leaves lastTime unchanged.
						if (dataList.size() > 0) {
							lastTime = adapter.getLastArticleTime(dataList.size() - 1);
						}
					}

					@Override
					public void onStart() {
					}

					@Override
					public void onFinish() {
						// Both indicators are stopped since this one method serves pull-down and
						// pull-up loads.
						mAbPullToRefreshView.onHeaderRefreshFinish();
						mAbPullToRefreshView.onFooterLoadFinish();
					}

					@Override
					public void onFailure(int statusCode, String content, Throwable error) {
						showToast(error.getMessage());
					}
				});
	}

	/**
	 * Called by the adapter; member is the person being answered, or null to reply to the article
	 * itself.
	 */
	@Override
	public void reply(MemberInfo member, Article article, Integer position) {
		if (!loginFirst()) {
			return;
		}
		replyMember = member;
		replyArticle = article;
		replyLayout.setVisibility(View.VISIBLE);
		if (MainActivity.instance != null) {
			// Hides MainActivity's bottom bar while replying; closeReply shows it again.
			MainActivity.instance.bottom.setVisibility(View.GONE);
		}
		// The hint is 回复 plus the nickname of the person answered, and empty for a reply to the
		// article.
		replyContent.setHint(member == null ? "" : "回复 " + member.getNickname());
		replyContent.requestFocus();
		AbAppUtil.showSoftInput(getActivity());
	}

	/**
	 * Keyboard up records whether the reply bar is open, and a later keyboard down closes the bar
	 * only if it was; with the face button's listener removed, no close happens.
	 */
	@Override
	public void onImeUiChange(boolean shown) {
		if (shown) {
			isFirst = replyLayout.getVisibility() == View.VISIBLE;
		} else if (isFirst) {
			closeReply();
		}
	}

	private void closeReply() {
		// Resets all reply state: bar and panel hidden, text and hint cleared, keyboard listener
		// restored, isFirst false.
		replyLayout.setVisibility(View.GONE);
		face.setVisibility(View.GONE);
		replyContent.setText("");
		replyContent.setHint("");
		btnFace.setOnImeUiChangeListener(this);
		isFirst = false;
		AbAppUtil.closeSoftInput(getActivity());
		if (MainActivity.instance != null) {
			MainActivity.instance.bottom.setVisibility(View.VISIBLE);
		}
	}

	private void sendReply() {
		// The text goes through the face converter and is stringified; an empty result sends
		// nothing.
		final String content = "" + AbViewUtil.convertNormalStringToSpannableString(getActivity(), replyContent.getText() + "");
		if (AbStrUtil.isEmply(content)) {
			return;
		}
		// Copied into finals so the callback appends to the article open when Send was pressed,
		// even if reply is called again meanwhile.
		final Article article = replyArticle;
		final MemberInfo to = replyMember;
		AbRequestParams params = new AbRequestParams(getActivity());
		// The article id comes from its detail map under id.
		params.put("artid", article.getDetail().get("id") + "");
		// tomiid is sent only when answering a member; a reply to the article itself omits it.
		if (to != null) {
			params.put("tomiid", to.getMiid() + "");
		}
		params.put("content", content);
		AbHttpUtil.getInstance(getActivity()).post("http://app.example/app/article/reply", params,
				new AbMapHttpResponseListener() {
					@Override
					public void onSuccess(int statusCode, Map<String, Object> result) {
						if (!"0000".equals(result.get("result"))) {
							showToast("回复失败," + result.get("msg"));
							return;
						}
						// On success the reply is built locally from the stored profile and
						// appended, rather than reloading the feed.
						Reply reply = new Reply();
						reply.setMemberInfo(self());
						reply.setReplyMemberInfo(to);
						reply.setContent(content);
						reply.setTime(System.currentTimeMillis());
						if (article.getReplyList() == null) {
							article.setReplyList(new ArrayList<Reply>());
						}
						article.getReplyList().add(reply);
						adapter.notifyDataSetChanged();
						closeReply();
					}

					@Override
					public void onStart() {
					}

					@Override
					public void onFinish() {
					}

					@Override
					public void onFailure(int statusCode, String content, Throwable error) {
						showToast(error.getMessage());
					}
				});
	}

	/**
	 * Builds the current member from stored values; the avatar is set both directly and as an Img
	 * thumbnail.
	 */
	private MemberInfo self() {
		MemberInfo info = new MemberInfo();
		info.setMiid(spUtil.getMiid());
		info.setNickname(spUtil.getNickname());
		info.setAvatar(spUtil.getAvatar());
		Img img = new Img();
		img.setPicThumbnail(spUtil.getAvatar());
		info.setImg(img);
		return info;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result code 1001 from the publish screen carries artid, content and listImg; artid must
		// be a decimal number string for Integer.valueOf.
		if (requestCode == REQUEST_PUBLISH && resultCode == 1001) {
			// 新发布的动态放在最上面
			Article article = new Article();
			// The new article gets type 1, no praises and no replies, and goes in at position 0
			// without a reload.
			article.setArticleType(1);
			article.setInfo(self());
			Map<String, Object> detail = new HashMap<String, Object>();
			detail.put("id", Integer.valueOf(data.getStringExtra("artid")));
			detail.put("time", System.currentTimeMillis());
			detail.put("content", data.getStringExtra("content"));
			article.setDetail(detail);
			article.setImgList((List<Img>) data.getSerializableExtra("listImg"));
			article.setIsPraise(0);
			article.setPraiseList(new ArrayList<Praise>());
			article.setReplyList(new ArrayList<Reply>());
			dataList.add(0, article);
			adapter.notifyDataSetChanged();
		} else if (requestCode == REQUEST_LOGIN && spUtil.getMiid() != 0) {
			// isPraise depends on who is looking
			mAbPullToRefreshView.headerRefreshing();
		}
	}
}
