/*
 * Builds the member's own tab from stored profile values and the chat manager's unread total, read
 * fresh at every display by showInfo. Rows open one member page each; the trace row passes a
 * MemberInfo of the current user, and the coupon row passes a Url for the in-app browser. A
 * receiver registered in processLogic and removed in onDestroy redraws the page on either of two
 * actions.
 */
package com.evbevan.www.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evbevan.www.R;
import com.evbevan.www.activity.AddressBbookActivity;
import com.evbevan.www.activity.BrowserActivity;
import com.evbevan.www.activity.InfoActivity;
import com.evbevan.www.activity.InfoCommunityActivity;
import com.evbevan.www.activity.MessageActivity;
import com.evbevan.www.activity.MoneryActivity;
import com.evbevan.www.activity.MyOrderActivity;
import com.evbevan.www.activity.SettingActivity;
import com.evbevan.www.activity.TraceActivity;
import com.evbevan.www.bean.MemberInfo;
import com.evbevan.www.bean.browser.Url;
import com.evbevan.www.global.Common;
import com.evbevan.www.global.SHBaseFragment;
import com.evbevan.www.util.ab.image.AbImageLoader;
import com.evbevan.www.util.ab.util.AbImageUtil;
import com.evbevan.www.util.ab.util.AbStrUtil;
import com.evbevan.www.widget.view.TitleBar;
import com.easemob.chat.EMChatManager;

/**
 * 我的: the logged-in member's header (opens the profile) and the rows of the member's pages,
 * with the same markers as the tab's badge (orders, new neighbours, new money, unread messages).
 * Everything shown comes from the stored profile; it is shown again on every resume, when the tab
 * is shown again, and on the new-neighbour and new-message broadcasts.
 */
public class MyFragment extends SHBaseFragment {

	private ImageView imgAvatar, orderDot, neighborDot, walletDot;
	private TextView tvNickname, tvCommunity, tvNeighborCount, tvMoney, tvMessageNum, tvCoupon;
	private View couponRow;
	/**
	 * Created once in initView and reused for every avatar refresh.
	 */
	private AbImageLoader imageLoader;

	/**
	 * Both registered actions just redraw the whole page from stored values; the intent's contents
	 * are not read.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			showInfo();
		}
	};

	@Override
	protected void initView(Bundle savedInstanceState) {
		setContentView(R.layout.my_fragment);
		imgAvatar = getViewById(R.id.my_avatar);
		tvNickname = getViewById(R.id.my_nickname);
		tvCommunity = getViewById(R.id.my_community);
		orderDot = getViewById(R.id.my_order_dot);
		neighborDot = getViewById(R.id.my_neighbor_dot);
		tvNeighborCount = getViewById(R.id.my_neighbor_count);
		walletDot = getViewById(R.id.my_wallet_dot);
		tvMoney = getViewById(R.id.my_money);
		tvMessageNum = getViewById(R.id.my_message_num);
		couponRow = getViewById(R.id.my_coupon);
		tvCoupon = getViewById(R.id.my_coupon_label);
		imageLoader = Common.createImageLoader(getActivity());
	}

	@Override
	protected void initHeader(Bundle savedInstanceState) {
		// The header is part of this page, like the other tabs hide the shared title bar.
		new TitleBar(getActivity(), "").getTitleBar().setVisibility(View.GONE);
	}

	@Override
	protected void setListener() {
		open(R.id.my_header, InfoActivity.class);
		open(R.id.my_order, MyOrderActivity.class);
		open(R.id.my_neighbor, AddressBbookActivity.class);
		open(R.id.my_wallet, MoneryActivity.class);
		open(R.id.my_message, MessageActivity.class);
		open(R.id.my_community_info, InfoCommunityActivity.class);
		open(R.id.my_setting, SettingActivity.class);
		getViewById(R.id.my_trace).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Fills only miid, nickname, avatar and trace (taken from the stored background);
				// other MemberInfo fields stay at their defaults.
				MemberInfo info = new MemberInfo();
				info.setMiid(spUtil.getMiid());
				info.setNickname(spUtil.getNickname());
				info.setAvatar(spUtil.getAvatar());
				info.setTrace(spUtil.getMyBg());
				startActivity(new Intent(getActivity(), TraceActivity.class).putExtra("memberInfo", info));
			}
		});
		couponRow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the stored coupon address in the in-app browser with the title shown and
				// sharing hidden; the flags not set stay 0 and read as hidden.
				Url url = new Url();
				url.setTitle(spUtil.getCouponTitle());
				url.setUrl(spUtil.getCouponUrl());
				url.setShowTitle(1);
				url.setShowShare(0);
				startActivity(new Intent(getActivity(), BrowserActivity.class).putExtra("url", url));
			}
		});
	}

	/**
	 * Wires one view to start one activity with no extras; cls is final so the listener can use
	 * it.
	 */
	private void open(int id, final Class<?> cls) {
		getViewById(id).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(), cls));
			}
		});
	}

	@Override
	protected void processLogic(Bundle savedInstanceState) {
		// Either action triggers a redraw; each registration here must be matched by the
		// unregister in onDestroy.
		IntentFilter filter = new IntentFilter("com.dhkj.csg.MY_NEW_MEAASGE");
		filter.addAction("com.dhkj.csg.NEW_MEAASGE");
		getActivity().registerReceiver(receiver, filter);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Redraws after returning from any opened page, so changes made there show.
		showInfo();
	}

	@Override
	protected void onUserVisible() {
		// Redraws when the tab is shown again, not only on resume.
		showInfo();
	}

	@Override
	public void onDestroy() {
		getActivity().unregisterReceiver(receiver);
		super.onDestroy();
	}

	private void showInfo() {
		// A broadcast or visibility callback can arrive before the layout exists; without this
		// check the view fields below would be null.
		if (mContentView == null) {
			return;
		}
		imageLoader.display(imgAvatar, AbImageUtil.getImgUrl(spUtil.getAvatar()));
		tvNickname.setText(spUtil.getNickname());
		tvCommunity.setText(spUtil.getCiname());
		orderDot.setVisibility(spUtil.getOrderPotint() ? View.VISIBLE : View.GONE);
		// Any non-empty stored new-neighbour value shows the dot; its content is not displayed.
		neighborDot.setVisibility(AbStrUtil.isEmply(spUtil.getNewNeighbor()) ? View.GONE : View.VISIBLE);
		// For a stored count of 12 this reads 12位邻居.
		tvNeighborCount.setText(spUtil.getNeighborCount() + "位邻居");
		walletDot.setVisibility(pUtil.isNewMoney() ? View.VISIBLE : View.GONE);
		// An empty stored balance shows ￥0; otherwise the stored text is used as is, e.g. 12.50
		// shows ￥12.50.
		tvMoney.setText("￥" + (AbStrUtil.isEmply(spUtil.getMyMoney()) ? "0" : spUtil.getMyMoney()));
		// Unread total capped for display: 150 shows 99+, 5 shows 5, and 0 hides the badge.
		int count = EMChatManager.getInstance().getUnreadMsgsCount();
		tvMessageNum.setText(count > 99 ? "99+" : count + "");
		tvMessageNum.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
		// The coupon row appears only when a coupon address is stored; its label is set even while
		// hidden.
		couponRow.setVisibility(AbStrUtil.isEmply(spUtil.getCouponUrl()) ? View.GONE : View.VISIBLE);
		tvCoupon.setText(spUtil.getCouponTitle());
	}
}
