/*
 * Loads the shopping cart from the server and renders it. Each load parses the reply into a
 * ShopCart, builds a fresh ShopCarAdapter over its lines and inflates every row into a plain
 * LinearLayout inside a ScrollView. It then fills the total, the cue text, the coupon line and a
 * horizontal strip of storage boxes and coupons. Loading starts from onResume and onUserVisible,
 * both of which first set mInstance so that reloads from the adapter reach this fragment. The
 * select-all box and the settle button act on the adapter and ShopCart from the last load and do
 * nothing before it.
 */
package com.evbevan.www.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.evbevan.www.R;
import com.evbevan.www.activity.BrowserActivity;
import com.evbevan.www.activity.MainActivity;
import com.evbevan.www.activity.ShopOrderActivity;
import com.evbevan.www.adapter.HorizontalScrollViewAdapter;
import com.evbevan.www.adapter.ShopCarAdapter;
import com.evbevan.www.bean.ShopCart;
import com.evbevan.www.global.SHBaseFragment;
import com.evbevan.www.util.ab.http.AbHttpUtil;
import com.evbevan.www.util.ab.http.AbMapHttpResponseListener;
import com.evbevan.www.util.ab.http.AbRequestParams;
import com.evbevan.www.util.ab.util.AbDialogUtil;
import com.evbevan.www.widget.horizontal.HorizontialListView;
import com.evbevan.www.widget.view.TitleBar;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 购物车: tab 3 of MainActivity and the content of ShopCartActivity. The lines come from
 * /app/shopping/cart; ShopCarAdapter edits them and calls initData() on mInstance to reload.
 */
public class ShopCarFragment extends SHBaseFragment {

	/** The cart shown last (tab or ShopCartActivity): the one ShopCarAdapter reloads. */
	public static ShopCarFragment mInstance;
	/** Bottom settle bar; its parent is a RelativeLayout (ShopCartActivity pins it). */
	public RelativeLayout haveLayout;
	/** The empty cart's go-shopping button (hidden in ShopCartActivity). */
	public View goBuy;

	private LinearLayout noHaveLayout;
	private LinearLayout listLayout;
	private RelativeLayout titleLayout;
	private ScrollView scrollView;
	private CheckBox allCheck;
	private Button saveBtn;
	private TextView moneyAll;
	private TextView cueText;
	private TextView couponsText;
	/**
	 * Strip of storage boxes and coupons; hidden when both lists are empty.
	 */
	private HorizontialListView storageListView;
	/**
	 * Rebuilt on every load; null until the first reply arrives, which the select-all listener
	 * checks before using it.
	 */
	private ShopCarAdapter adapter;
	/**
	 * Cart of the last successful load; null before it, so the settle button ignores clicks until
	 * then.
	 */
	private ShopCart shopCart;

	@Override
	protected void initView(Bundle savedInstanceState) {
		setContentView(R.layout.shop_car_fragment);
		haveLayout = getViewById(R.id.have_layout);
		goBuy = getViewById(R.id.go_buy);
		noHaveLayout = getViewById(R.id.no_have_layout);
		listLayout = getViewById(R.id.shop_car_list);
		titleLayout = getViewById(R.id.title_layout);
		scrollView = getViewById(R.id.shop_car_scroll);
		allCheck = getViewById(R.id.all_check);
		saveBtn = getViewById(R.id.save_btn);
		moneyAll = getViewById(R.id.money_all);
		cueText = getViewById(R.id.shop_car_cue);
		couponsText = getViewById(R.id.shop_car_coupons_text);
		storageListView = getViewById(R.id.storage_list);
	}

	@Override
	protected void initHeader(Bundle savedInstanceState) {
		// Inside MainActivity the fragment keeps its own header and the shared title bar is
		// hidden; in any other host the embedded header goes and the shared bar gets the title.
		if (getActivity() instanceof MainActivity) {
			new TitleBar(getActivity(), "").getTitleBar().setVisibility(View.GONE);
		} else {
			// ShopCartActivity keeps its own title bar with the back button.
			getViewById(R.id.shop_car_header).setVisibility(View.GONE);
			new TitleBar(getActivity(), "购物车");
		}
	}

	@Override
	protected void setListener() {
		allCheck.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (adapter != null) {
					// Passes 1 to check every line and 0 to clear them, following the box state
					// after the click.
					adapter.isCheck(allCheck.isChecked() ? 1 : 0);
				}
			}
		});
		saveBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (shopCart == null || shopCart.getSubmit() == null) {
					return;
				}
				// Only allow == 1 opens the order screen; otherwise the server's submit text is
				// shown as a toast.
				if (shopCart.getSubmit().getAllow() == 1) {
					startActivity(new Intent(getActivity(), ShopOrderActivity.class));
				} else {
					showToast(shopCart.getSubmit().getText());
				}
			}
		});
		goBuy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Switches the main screen to tab index 1; without a MainActivity instance the
				// click does nothing.
				if (MainActivity.instance != null) {
					MainActivity.instance.mTabHost.setCurrentTab(1);
				}
			}
		});
	}

	/**
	 * Nothing loads here; onResume and onUserVisible fetch the cart on each showing.
	 */
	@Override
	protected void processLogic(Bundle savedInstanceState) {
	}

	@Override
	public void onResume() {
		super.onResume();
		// Set before loading so that ShopCarAdapter's reloads go to the fragment now on screen.
		mInstance = this;
		// A community change sets the flag; every showing reloads anyway, so it is only cleared.
		if (spUtil.getReflashCar()) {
			spUtil.setReflashCar(false);
		}
		initData();
	}

	@Override
	protected void onUserVisible() {
		mInstance = this;
		initData();
	}

	/**
	 * 加载购物车: lines, totals, the storage/coupon strip and the tab badge.
	 */
	public void initData() {
		// Without an attached activity there is no context for the request, so the load is
		// skipped.
		if (getActivity() == null) {
			return;
		}
		AbHttpUtil.getInstance(getActivity()).post("http://app.shop.example/app/shopping/cart",
				new AbRequestParams(getActivity()), new AbMapHttpResponseListener() {

					@Override
					public void onStart() {
					}

					@Override
					public void onSuccess(int statusCode, Map<String, Object> result) {
						// The reply can arrive after the fragment has been detached; then the
						// result is dropped.
						if (getActivity() == null) {
							return;
						}
						// Only result "0000" renders, passing the data object and the now value to
						// show; any other result shows msg as a toast.
						if ("0000".equals("" + result.get("result"))) {
							show(JSON.parseObject("" + result.get("data")), "" + result.get("now"));
						} else {
							showToast("" + result.get("msg"));
						}
					}

					@Override
					public void onFailure(int statusCode, String content, Throwable error) {
						showToast(error.getMessage());
					}

					@Override
					public void onFinish() {
						// ShopCarAdapter leaves its progress dialog up until this reload ends.
						if (getActivity() != null) {
							AbDialogUtil.removeDialog(getActivity());
						}
					}
				});
	}

	private void show(JSONObject data, String now) {
		// Re-parses the data object into the ShopCart bean; every load replaces both shopCart and
		// adapter.
		shopCart = JSON.parseObject(data.toJSONString(), ShopCart.class);
		// The adapter only ever unchecks it.
		allCheck.setChecked(true);
		adapter = new ShopCarAdapter(getActivity(), shopCart.getCommoditys(), haveLayout, noHaveLayout, scrollView,
				allCheck, saveBtn, moneyAll, storageListView, titleLayout, now);
		// Old rows are removed first and each line gets a new view built with no convertView, so a
		// reload never doubles the rows.
		listLayout.removeAllViews();
		for (int i = 0; i < adapter.getCount(); i++) {
			listLayout.addView(adapter.getView(i, null, listLayout));
		}
		adapter.isHaveShops();
		ShopCart.Infos info = shopCart.getInfo();
		// For a sum of 12.5 the total reads ￥12.5.
		moneyAll.setText("￥" + info.getSum());
		cueText.setText(info.getCue());
		// Only haveCoupons == 1 shows the coupon line; its text is set either way.
		couponsText.setVisibility(shopCart.getHaveCoupons() == 1 ? View.VISIBLE : View.GONE);
		couponsText.setText(info.getHaveCouponsText());
		// Storage boxes are Commodityes too; the inner class parses only through a whole ShopCart.
		JSONObject boxes = new JSONObject();
		// Wrapping the storageBoxs array under the commoditys key lets it parse as a ShopCart
		// whose commodity list is the boxes; a missing array gives null, which becomes an empty
		// list below.
		boxes.put("commoditys", data.get("storageBoxs"));
		List<ShopCart.Commodityes> storageBoxs = JSON.parseObject(boxes.toJSONString(), ShopCart.class).getCommoditys();
		if (storageBoxs == null) {
			storageBoxs = new ArrayList<ShopCart.Commodityes>();
		}
		List<ShopCart.Commodityes> coupons = shopCart.getCoupons() == null ? new ArrayList<ShopCart.Commodityes>()
				: shopCart.getCoupons();
		// The strip is hidden only when both lists are empty; with one box and no coupons it still
		// shows that box.
		if (storageBoxs.isEmpty() && coupons.isEmpty()) {
			storageListView.setVisibility(View.GONE);
		} else {
			storageListView.setVisibility(View.VISIBLE);
			storageListView.setAdapter(new HorizontalScrollViewAdapter(getActivity(), storageBoxs, coupons,
					storageListView));
		}
		// The BrowserActivity is never started; it only receives the carNums(false) call, which
		// the initData note ties to the tab badge.
		new BrowserActivity().carNums(false);
	}
}
