/*
 * Confirms delivery details for a single group-buy item, either before first placing an order or,
 * when the intent carries isUpdate, when editing an existing order. initView reads the intent and
 * calls initDatas, which posts the commodity to the confirm endpoint and parses a Delivery.
 * initOrderInfo then fills the contact, pickup and coin views and wires their listeners; for new
 * orders getGoodInfo reloads the commodity, and shopNumAdd prices the chosen quantity. The user
 * picks home delivery or self-pickup, a send time and a payment type, and submitOrder posts
 * everything as JSON. Payment outcomes lead to the order list through gotoMyOrder, called directly
 * for wallet payments or from the broadcast handled by PayInReceiver, while the recipient fields
 * are mirrored in spUtil preferences.
 */
package com.evbevan.www.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.evbevan.www.R;
import com.evbevan.www.adapter.SetPersonAdapter;
import com.evbevan.www.bean.Commodity;
import com.evbevan.www.bean.Delivery;
import com.evbevan.www.bean.Orders;
import com.evbevan.www.bean.PackageDeliver;
import com.evbevan.www.bean.ShopOrder;
import com.evbevan.www.global.BaseActivity;
import com.evbevan.www.global.Common;
import com.evbevan.www.util.ab.http.AbHttpUtil;
import com.evbevan.www.util.ab.http.AbMapHttpResponseListener;
import com.evbevan.www.util.ab.http.AbRequestParams;
import com.evbevan.www.util.ab.util.AbDialogUtil;
import com.evbevan.www.util.ab.util.AbImageUtil;
import com.evbevan.www.util.ab.util.AbStrUtil;
import com.evbevan.www.util.ab.util.AbToastUtil;
import com.evbevan.www.util.ab.view.ioc.AbIocView;
import com.evbevan.www.widget.date.ChangeAddressDialog;
import com.evbevan.www.widget.date.ChangeAddressDialog.OnAddressCListener;
import com.evbevan.www.widget.dialog.CustomAlertDialog;
import com.evbevan.www.widget.dialog.CustomAlertDialog.Builder.OperateOneListener;
import com.evbevan.www.widget.dialog.CustomDialog;
import com.evbevan.www.widget.dialog.CustomProcessDialog;
import com.evbevan.www.widget.view.TitleBar;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;

/**
 * 团购 
 * 确认配送信息
 */
@SuppressLint({ "HandlerLeak", "SimpleDateFormat" })
public class GroupShopActivity extends BaseActivity implements OnClickListener {
	@AbIocView(id = R.id.title)
	TextView title;
	@AbIocView(id = R.id.cotent)
	TextView content;
	@AbIocView(id=R.id.buy_unit)
	TextView buyUnit;
	@AbIocView(id = R.id.monery)
	TextView money;
	@AbIocView(id = R.id.num)
	TextView num;
	@AbIocView(id = R.id.send_layout)
	RelativeLayout goHome;
	@AbIocView(id = R.id.ziti_layout)
	RelativeLayout goShop;
	@AbIocView(id = R.id.send_check)
	CheckBox goHomeCheck;
	@AbIocView(id = R.id.ziti_check)
	CheckBox goShopCheck;
	@AbIocView(id = R.id.note)
	EditText noteView;
	@AbIocView(id = R.id.save_order)
	Button submitBtn;
	@AbIocView(id = R.id.all_money)
	TextView allMoneyView;
	@AbIocView(id = R.id.group_good)
	LinearLayout groupGoodLayout;
	@AbIocView(id = R.id.send_title)
	TextView sTitleView;
	@AbIocView(id = R.id.z_address)
	TextView zAddressView;	
	@AbIocView(id = R.id.send_time_tip)
	TextView sendTimeTip;
	@AbIocView(id = R.id.send_time)
	TextView sTimeView;
	@AbIocView(id = R.id.time_layout)
	LinearLayout timeLayout;
	@AbIocView(id = R.id.time_arrow_right)
	ImageView sendTimeArrow;
	@AbIocView(id = R.id.yuyue_time_point)
	TextView sendTimeYuyue;
	@AbIocView(id = R.id.send_time_layout)
	LinearLayout sTLayout;
	@AbIocView(id = R.id.all_money_layout)
	LinearLayout mLayout;
	@AbIocView(id = R.id.image)
	ImageView productImg;
	@AbIocView(id = R.id.num_add)
	Button numAdd;
	@AbIocView(id = R.id.num_remove)
	Button numRemove;
	@AbIocView(id = R.id.shop_order_all_list)
	ListView listView;
	@AbIocView(id = R.id.ziti_title)
	TextView zTitleView;
	@AbIocView(id = R.id.send_zt_time)
	TextView sendZtTime;
	@AbIocView(id = R.id.update_address)
	TextView updateAddress;
	@AbIocView(id = R.id.z_update_address)
	TextView zupdateAddress;
	@AbIocView(id = R.id.not_send_layout)
	LinearLayout notSends;
	@AbIocView(id = R.id.l_person)
	TextView lPerson;
	@AbIocView(id = R.id.l_phone)
	TextView lPhone;
	@AbIocView(id = R.id.l_address)
	TextView lAddress;
	
	@AbIocView(id = R.id.coin_layout)
	RelativeLayout coin_layout;
	@AbIocView(id = R.id.coin_select)
	CheckBox coin_select;
	@AbIocView(id = R.id.coin_yue)
	TextView coinYue;
	
	@AbIocView(id = R.id.wallet_layout)
	RelativeLayout wallet_layout;
	@AbIocView(id = R.id.wallet_type)
	TextView wallet_type;
	@AbIocView(id = R.id.wallet_icon_iv)
	ImageView wallet_icon_iv;
	@AbIocView(id = R.id.wallet_yue)
	TextView walletYue;
	// Holds one of the two literal mode labels set by setGoHome or setGoShop, or in update mode
	// the order's stored mode name; submitOrder compares it with the pickup label to decide
	// whether to send a time.
	private String sendMode="";

	// Home-delivery recipient fields; onResume and result code 300 reload them from spUtil, so the
	// values stored in preferences win over earlier assignments.
	private String sContact;
	private String sTel;
	private String sAddress;
	// Pickup point sent as "id" in the sendMode object; set from delivery data in initOrderInfo or
	// from a pending selection in onResume.
	private String zId;
	private String zName;
	
	// Pending pickup choice returned with result code 400; onResume copies it into zId and the
	// label only when both values are non-empty.
	private String zIdSelect;
	private String zNameSelect;
	private SetPersonAdapter pAdapter;

	// Static reference set in onCreate and used as the Context for the intents that open the
	// address lists and the order page.
	public static GroupShopActivity instance = null;
	// Set to false when the first getGoodInfo call finishes; after that, initDatas disables the
	// submit button at request start.
	private boolean isFirst = true;
	private boolean isUpdate = false;
	Orders orders;

	// Always 0 in this class; new orders send it as "sortMember" and update mode sends an empty
	// string instead.
	private Integer personWhere = 0;
	// Only assigned in update mode from the "soid" extra, so new-order submissions pass a null
	// value for it.
	private String soid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		// The receiver is registered here and unregistered in onDestroy, so payment callbacks
		// reach this screen for its whole lifetime.
		payInReceiver = new PayInReceiver();
		payInIntentFilter = new IntentFilter("com.dhkj.csg.PAY_CALL_BACK");
		registerReceiver(payInReceiver, payInIntentFilter);
		// Asks the server to price buyNum + 1; the shown count and commodity.buyNum change only if
		// the server accepts.
		numAdd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CustomProcessDialog.showDialog(GroupShopActivity.this, "请稍后...");
				shopNumAdd(commodity.getBuyNum() + 1);
			}
		});
		numRemove.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// At quantity 1 the count is never lowered to 0; the dialog's listener finishes
				// the activity instead.
				if (commodity.getBuyNum() == 1) {
					CustomAlertDialog cad = new CustomAlertDialog.Builder(GroupShopActivity.this)
						.setTitle("", "我真的很好呦~<br>确定要放弃该团购吗？")
						.setOperateTwo("取消", "确认")
						.setOperateOneListener(new OperateOneListener() {
							@Override
							public void click() {
								finish();
							}
						})
					.create();
					cad.show();
				} else {
					CustomProcessDialog.showDialog(GroupShopActivity.this, "请稍后...");
					shopNumAdd(commodity.getBuyNum() - 1);
				}
			}
		});
		// Loader used by getGoodInfo to show the selected spec's thumbnail.
		mImageLoader = Common.createImageLoader(this);
	}

	/**
	 * 根据数量变动价格
	 */
	private void shopNumAdd(final int numAll) {
		// Posts cid, mode, shopId, specId and the requested count to cart-check and applies the
		// result only on "0000". For example, with buyNum 2 a tap on add requests 3; if the
		// reply's data.sum is 29.7, the total reads ￥29.7 and buyNum becomes 3, while an error
		// code only shows the message and leaves 2. The progress dialog is removed in onFinish,
		// which is why callers show it first.
		AbRequestParams params = new AbRequestParams(this);
		params.put("cid", ""+commodity.getId());
		params.put("mode", ""+commodity.getMode());
		params.put("shopId", ""+commodity.getShopId());
		params.put("specId", "" + commodity.getSpecId());
		params.put("num", "" + numAll);
		AbHttpUtil.getInstance(this).post("http://app.shop.example/app/shopping/cart-check", params,new AbMapHttpResponseListener() {
			@Override
			public void onStart() {}
			@SuppressWarnings({ "unchecked" })
			@Override
			public void onSuccess(int arg0, Map<String, Object> datas) {
				if (datas.get("result").equals("0000")) {
					num.setText("" + numAll);
					Map<String, Object> map = (Map<String, Object>) datas.get("data");
					allMoneyView.setText(Html.fromHtml("<strong>总计：￥"
							+ map.get("sum")
							+ "</strong><font color=\"#999999\"><small>（"
							+ "商品如需称重，以称重后为准）</small></font>"));
					commodity.setBuyNum(numAll);
				} else {
					showToast("" + datas.get("msg"));
				}
			}
			@Override
			public void onFinish() {
				CustomProcessDialog.removeDialog();
			}
			@Override
			public void onFailure(int arg0, String arg1, Throwable arg2) {
				showToast(arg2.getMessage());
			}
		});
	}

	// Initial quantity taken from the intent's commodity; getGoodInfo reapplies it after replacing
	// the commodity object.
	private int buyNum = 1;
	
	private Commodity commodity;
	
	/**
	 * 请求聚划算商品时的数据
	 */
	private void initDatas() {
		// The commodity JSON comes from the order's first commodity in update mode, which also
		// sends cid and mode separately, or from the intent's commodity for a new order.
		CustomProcessDialog.showDialog(this, "请稍后...");
		AbRequestParams params = new AbRequestParams(this);
		Map commodityMap = new HashMap();
		if (isUpdate) {// 修改地址、时间、数量等
			commodityMap.put("id", orders.getCommoditys().get(0).getId());
			commodityMap.put("mode", orders.getCommoditys().get(0).getMode());
			commodityMap.put("shopId", orders.getCommoditys().get(0).getShopId());
			commodityMap.put("specId", orders.getCommoditys().get(0).getSpecId());
			commodityMap.put("buyNum", orders.getCommoditys().get(0).getBuyNum());
			params.put("cid", "" + orders.getCommoditys().get(0).getId());
			params.put("mode", "" + orders.getCommoditys().get(0).getMode());
			params.put("commodity", "" + JSONObject.toJSONString(commodityMap));
		} else {// 初次提交 
			commodityMap.put("id", commodity.getId());
			commodityMap.put("mode", commodity.getMode());
			commodityMap.put("shopId", commodity.getShopId());
			commodityMap.put("specId", commodity.getSpecId());
			commodityMap.put("buyNum", commodity.getBuyNum());
			params.put("commodity", "" + JSONObject.toJSONString(commodityMap));
		}
		AbHttpUtil.getInstance(this).post("http://app.shop.example/app/shopping/cart-confirm", params, new AbMapHttpResponseListener() {
			@Override
			public void onStart() {
				// Only reloads after the first one disable submit here; the error branches below
				// re-enable it.
				if (!isFirst) {
					findViewById(R.id.save_order).setEnabled(false);
				}
			}
			@SuppressLint("SimpleDateFormat")
			@Override
			public void onSuccess(int arg0, Map<String, Object> datas) {
				if (datas.get("result").equals("0000")) {
					// Parses the response's data into the Delivery that initOrderInfo, the time
					// picker and the pickup list all read.
					delivery = JSONArray.parseObject(""
							+ datas.get("data"), Delivery.class);
					walletYue.setText("余额￥"+delivery.getWallet()+Html.fromHtml("&nbsp;<font color=\"red\">充值</font>"));
					initOrderInfo();//订单信息
					// For new orders the dialog stays up through getGoodInfo and shopNumAdd, which
					// remove it; update mode hides the product block and removes it here, because
					// onFinish does nothing.
					if (!isUpdate) {// 初次提交
						getGoodInfo();// 获取商品信息
						groupGoodLayout.setVisibility(View.VISIBLE);
					} else {
						groupGoodLayout.setVisibility(View.GONE);
						CustomProcessDialog.removeDialog();
					}
				} else {
					showToast("" + datas.get("msg"));
					findViewById(R.id.save_order).setEnabled(true);
					CustomProcessDialog.removeDialog();
				}
			}
			@Override
			public void onFinish() {
			}
			@Override
			public void onFailure(int arg0, String arg1, Throwable arg2) {
				showToast(arg2.getMessage());
				CustomProcessDialog.removeDialog();
			}
		});
	}
	/**
	 * 获取团购详细信息
	 */
	private void getGoodInfo() {
		AbRequestParams params = new AbRequestParams(this);
		params.put("id", ""+commodity.getId());
		params.put("mode", ""+commodity.getMode());
		params.put("shopId", ""+commodity.getShopId());
		AbHttpUtil.getInstance(this).post("http://app.shop.example/app/shopping/commodity", params, new AbMapHttpResponseListener() {
			@Override
			public void onStart() {
				// 获取开始
			}
			@Override
			public void onSuccess(int arg0, Map<String, Object> datas) {
				if (datas.get("result").equals("0000")) {
					// The parsed commodity replaces the field, so the chosen spec id is kept here
					// and restored after the loop.
					int specId = commodity.getSpecId();// 保存规格id
					commodity = JSONObject.parseObject(""
							+ datas.get("data"), Commodity.class);
					title.setText(commodity.getName());
					// Scans every spec and fills the name, price per unit, buy unit and thumbnail
					// from the one whose id matches the saved spec id; with no match these views
					// stay unchanged.
					for (int i = 0; i < commodity.getSpec().size(); i++) {
						if (commodity.getSpec().get(i).getId() == specId) {
							content.setText(commodity.getSpec().get(i).getName());
							money.setText("￥"+commodity.getSpec().get(i).getPrice()+"/"+commodity.getSpec().get(i).getUnit());
							buyUnit.setText(commodity.getSpec().get(i).getBuyUnit());
							mImageLoader.display(productImg, AbImageUtil.getImgUrl(AbImageUtil.getImgUrl(commodity.getSpec().get(i).getImg().getPicThumbnail())));
						}
					}
					commodity.setSpecId(specId);
					// Resets the quantity to the initial buyNum and reprices it through
					// shopNumAdd, whose onFinish also removes the progress dialog.
					num.setText(""+buyNum);
					commodity.setBuyNum(buyNum);
					shopNumAdd(buyNum);
				} else {
					showToast("" + datas.get("msg"));
					findViewById(R.id.save_order).setEnabled(true);
					CustomProcessDialog.removeDialog();
				}
			}
			@Override
			public void onFinish() {
				// Marks the first load as done, so later initDatas calls disable submit while they
				// run.
				isFirst = false;
				CustomProcessDialog.removeDialog();
			}
			@Override
			public void onFailure(int arg0, String arg1, Throwable arg2) {
				CustomProcessDialog.removeDialog();
			}
		});
	}
	Delivery delivery;
	
	/**
	 * 选择送达时间
	 */
	private View.OnClickListener selectTimeListener = new View.OnClickListener() {
		@SuppressWarnings({ "static-access", "unchecked" })
		@Override
		public void onClick(View v) {
			// A LinkedHashMap keeps the server's order of labels, so the dialog lists them in that
			// order; a repeated label keeps only the last group of times.
			Map<String, Object> map = new LinkedHashMap<String, Object>();
			for (int i = 0; i < delivery.getSendTimes().size(); i++) {
				map.put(delivery.getSendTimes().get(i).getLabel(),
						delivery.getSendTimes().get(i).getTimes());
			}
			ChangeAddressDialog mChangeAddressDialog = new ChangeAddressDialog(
					GroupShopActivity.this, map);
			mChangeAddressDialog.show();
			mChangeAddressDialog
			.setAddresskListener(new OnAddressCListener() {
				@Override
				public void onClick(String province, Delivery.SendTimes.Times times) {
					// Times of type "timer" show the group label before the time label; any other
					// type shows only the time label.
					if (times.getType().equals("timer")) {
						sTimeView.setText(province + " " + times.getLabel());
					} else {
						sTimeView.setText(times.getLabel());
					}
					// Kept for submitOrder, which reads its type, time and label for home
					// delivery.
					timeEntity = times;
				}
			});
		}
	};
	Delivery.SendTimes.Times timeEntity;
	
	/**
	 * 配送上门
	 */
	void setGoHome() {
		// This exact label is compared in submitOrder, and the update path picks a mode by testing
		// the stored name for the pickup keyword.
		sendMode = "送货上门";
		sendTimeTip.setText("送达时间");
		zupdateAddress.setVisibility(View.GONE);
		updateAddress.setVisibility(View.VISIBLE);
		sTimeView.setVisibility(View.VISIBLE);
		sendZtTime.setVisibility(View.GONE);
		sendTimeArrow.setVisibility(View.VISIBLE);
		sendTimeYuyue.setVisibility(View.VISIBLE);
		// Only home delivery lets the user open the time picker; setGoShop removes this listener.
		sTLayout.setOnClickListener(selectTimeListener);// 设置送货时间
		goShopCheck.setChecked(false);
		goHomeCheck.setChecked(true);
		updateAddress.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Result code 300 from the address list makes onActivityResult reload the
				// recipient from preferences.
				startActivityForResult(new Intent(instance, AddressListActivity.class), 3);
			}
		});
	}
	/**
	 * 自提
	 */
	void setGoShop() {
		sendMode = "到店自提";
		zupdateAddress.setVisibility(View.VISIBLE);
		updateAddress.setVisibility(View.GONE);
		sendTimeTip.setText("自提时间");
		sTimeView.setVisibility(View.GONE);
		sendZtTime.setVisibility(View.VISIBLE);
		sendTimeArrow.setVisibility(View.GONE);
		sendTimeYuyue.setVisibility(View.GONE);
		goShopCheck.setChecked(true);
		goHomeCheck.setChecked(false);
		// Home-only actions are detached so they do not fire while pickup is selected.
		updateAddress.setOnClickListener(null);
		zupdateAddress.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (delivery != null && delivery.getPackageDelivers() != null) {
					// The pending selection is cleared before the list opens, so onResume applies
					// a pickup point only if one comes back with result 400.
					zIdSelect = "";
					zNameSelect = "";
					startActivityForResult(new Intent(instance, AddressSelfListActivity.class).putExtra("pdList", (Serializable)delivery.getPackageDelivers()), 3);
				}
			}
		});
		sTLayout.setOnClickListener(null);
	}
	private void initOrderInfo() {
		// Starts with the coin text shown for the checked state; the coin row's listener below
		// switches between the two texts.
		coinYue.setText(delivery.getCoinText());
		goHome.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				setGoHome();
			}
		});
		goShop.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				setGoShop();
			}
		});
		wallet_layout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				showPayDialog();
			}
		});
		walletYue.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				startActivity(new Intent(GroupShopActivity.this, MoneryActivity.class));
			}
		});
		// Toggles the coin box and swaps the shown text; the checked state is sent as haveCoin, 1
		// or 0.
		coin_layout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				coin_select.setChecked(!coin_select.isChecked());
				coinYue.setText(coin_select.isChecked() ? delivery.getCoinText() : delivery.getNotCoinText());
			}
		});
		// 设置收货信息
		for (Delivery.SendMode sendMode : delivery.getSendMode()) {
			if (sendMode.getType().equals("door")) {// 送货
				sContact = sendMode.getContact();
				sTel = sendMode.getTel();
				sAddress = sendMode.getAddress();// 未修改地址的
				sTitleView.setText(sendMode.getName());
				spUtil.setBuyPhone(sTel);spUtil.setBuyContact(sContact);spUtil.setBuyAdress(sAddress);
			}
			if (sendMode.getType().equals("self")) {// 自提
				zTitleView.setText(sendMode.getName());
				// Id 0 means no pickup point is preset: exactly one point is selected
				// automatically and saved, and with zero or several points the user is prompted to
				// choose.
				if(sendMode.getId() == 0) {
					if(delivery.getPackageDelivers().size() == 1) {
						PackageDeliver pd = delivery.getPackageDelivers().get(0);
						spUtil.setBuyPDId(pd.getId().toString());spUtil.setBuyPDAddress(pd.getAddress());spUtil.setBuyPDName(pd.getName());
						spUtil.setBuyPDTel(pd.getTel());spUtil.setBuyPDTime(pd.getRemark());
						zId = pd.getId().toString();zName = pd.getName();
						zAddressView.setText(zName);
					} else {
						zAddressView.setText("请设置自提地址");
					}
				} else {
					for (PackageDeliver pd : delivery.getPackageDelivers()) {
						// Compares by intValue because the ids are Integer objects and == would
						// compare references.
						if(pd.getId().intValue() == sendMode.getId().intValue()) {
							// The preferred pickup id is stored only if preferences hold none yet,
							// so an earlier saved choice is kept.
							if(AbStrUtil.isEmpty(spUtil.getBuyPDId())) {
								spUtil.setBuyPDId(pd.getId().toString());
							}
							zId = pd.getId().toString();zName = pd.getName();
							zAddressView.setText(pd.getName());
						}
					}
				}
			}
		}

		// 修改订单
		if (isUpdate) {
			// In update mode the total row is hidden and the order's saved mode, recipient and
			// time overwrite what the delivery data set above.
			mLayout.setVisibility(View.GONE);
			ShopOrder sOrder = orders.getSendMode();
			sendMode=sOrder.getName();
			sContact = sOrder.getContact();
			sTel = sOrder.getTel();
			sAddress = sOrder.getAddress();
			
			Orders.SendTimes oTimes = orders.getSendTime();
			// The Times object is built through its enclosing inner classes; the order's time is
			// turned into a string so it matches the picker's format.
			timeEntity = new Delivery().new SendTimes().new Times();
			timeEntity.setLabel(oTimes.getLabel());
			timeEntity.setTime(""+oTimes.getTime());
			timeEntity.setType(oTimes.getType());
			
			sTimeView.setText(orders.getExplain());// 配送时间
			noteView.setText(getIntent().getStringExtra("note"));// 备注
			soid = getIntent().getStringExtra("soid");
			// The mode is chosen by whether the stored name contains the pickup keyword "自提", so
			// any other name falls back to home delivery.
			if (sendMode.contains("自提")) {
				setGoShop();
			} else {
				setGoHome();
			}
		} else {
			// New orders default to home delivery and restore the remark saved in preferences.
			mLayout.setVisibility(View.VISIBLE);
			noteView.setText(spUtil.getOrderRemarkl());// 备注
			setGoHome();
		}
		// Any empty recipient field is shown as a red "未填写" placeholder instead of a blank.
		lPerson.setText(Html.fromHtml("联系人："+(AbStrUtil.isEmply(sContact) ? "<font color=\"red\">未填写</font>" : sContact)));
		lPhone.setText(Html.fromHtml("联系电话："+(AbStrUtil.isEmply(sTel) ? "<font color=\"red\">未填写</font>" : sTel)));
		lAddress.setText(Html.fromHtml("收货地址："+(AbStrUtil.isEmply(sAddress) ? "<font color=\"red\">未填写</font>" : sAddress)));
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The branch depends on the result code set by the child screen, not on the request code,
		// which both lists pass as 3.
		switch (resultCode) {
		case 300:// 修改收货地址
			// Reloads the recipient the address list saved to preferences and redraws the three
			// lines with the same placeholder rule.
			sAddress = spUtil.getBuyAdress();sContact = spUtil.getBuyContact();sTel = spUtil.getBuyPhone();
			lPerson.setText(Html.fromHtml("联系人："+(AbStrUtil.isEmply(sContact) ? "<font color=\"red\">未填写</font>" : sContact)));
			lPhone.setText(Html.fromHtml("联系电话："+(AbStrUtil.isEmply(sTel) ? "<font color=\"red\">未填写</font>" : sTel)));
			lAddress.setText(Html.fromHtml("收货地址："+(AbStrUtil.isEmply(sAddress) ? "<font color=\"red\">未填写</font>" : sAddress)));
			break;
		case 400:// 修改自提地址
			// Only stored as pending here; onResume, which runs after this callback, copies it
			// into zId and the label.
			zIdSelect = data.getExtras().getString("idd");
			zNameSelect =data.getExtras().getString("name");
			break;
		default:
			break;
		}
	}

	@Override
	protected void initView() {
		setAbContentView(R.layout.group_shop_order);
		// Decides whether the screen edits the intent's Orders or confirms the intent's Commodity.
		isUpdate = getIntent().getBooleanExtra("isUpdate", false);
		TitleBar titleBar;
		if (isUpdate) {
			titleBar = new TitleBar(this, "修改配送信息");
			submitBtn.setText("确认修改");
			orders = (Orders) getIntent().getSerializableExtra("orders");
		} else {
			commodity = (Commodity) getIntent().getSerializableExtra("commodity");
			// Without a commodity the method returns before the submit listener, title bar and
			// initDatas are set up, so nothing loads.
			if(commodity == null) {
				AbToastUtil.showToast(this, "数据解析错误");
				return;
			}
			titleBar = new TitleBar(this, "确认配送信息");
			// Keeps the starting quantity, because getGoodInfo later replaces the commodity
			// object.
			buyNum = commodity.getBuyNum();
		}
		submitBtn.setOnClickListener(this);
		titleBar.showBackButton();
		initDatas();
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.save_order:
			// Only home delivery is checked for a full recipient and a chosen time; pickup orders
			// go straight to saveOrder.
			if (goHomeCheck.isChecked()) {// 送货
				if (AbStrUtil.isEmply(sTel) || AbStrUtil.isEmply(sContact) || AbStrUtil.isEmply(sAddress)) {
					showToast("收货信息未填写完整");
					return;
				} else if (AbStrUtil.isEmply(sTimeView.getText()) || timeEntity == null) {
					showToast("请选择送达时间");
					return;
				}
			}
			saveOrder();
			break;
		}
	}
	public void saveOrder() {
		// Update mode needs no payment type; a new order must pick one first. Both confirmation
		// dialogs cannot be dismissed by back.
		if (isUpdate) {///修改订单
			CustomAlertDialog cDialog = new CustomAlertDialog.Builder(this).setTitle("修改订单", "信息已确认，立即修改？").setOperateTwo("取消", "确认").setOperateOneListener(new OperateOneListener() {
				@Override
				public void click() {
					submitOrder();
				}
			}).create();
			cDialog.setCancelable(false);
			cDialog.show();
		} else {///提交订单
			if (paytype.equals("")) {
				showToast("请选择支付方式");
			} else {
				CustomAlertDialog cDialog = new CustomAlertDialog.Builder(this).setTitle("提交订单", "信息已确认，立即提交？").setOperateTwo("取消", "提交").setOperateOneListener(new OperateOneListener() {
					@Override
					public void click() {
						submitOrder();
					}
				}).create();
				cDialog.setCancelable(false);
				cDialog.show();
			}
		}
	}
	private String paytype = "";
	private IntentFilter payInIntentFilter;
	private GroupShopActivity.PayInReceiver payInReceiver;
	
	/**
	 * 提交购物车
	 */
	private void submitOrder() {
		AbDialogUtil.showMyProgressDialog(this, "请稍后");
		AbRequestParams params = new AbRequestParams(this);
		// Builds data as {notSendOrder, sendMode: {name, address, contact, tel, id}, sendTime:
		// {type, time[, label]}, sortMember, haveCoin, note}.
		org.json.JSONObject jsonData = new org.json.JSONObject();//送货信息、送货时间、备忘
		org.json.JSONObject sendData = new org.json.JSONObject();// 送货地址
		try {
			sendData.put("name", sendMode);
			sendData.put("address", sAddress);
			sendData.put("contact", sContact);
			sendData.put("tel", sTel);
			sendData.put("id", zId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		org.json.JSONObject timeData = new org.json.JSONObject();//时间
		try {
			// Pickup sends an empty type and time with no label, so it never reads timeEntity.
			if (sendMode.equals("到店自提")) {//到店自提不需要时间
				timeData.put("type", "");
				timeData.put("time", "");
			} else {
				// On the home path onClick has already ensured that timeEntity is set; empty type
				// or time values are sent as "".
				timeData.put("type", AbStrUtil.isEmply(timeEntity.getType()) ? "" : timeEntity.getType());
				timeData.put("time", AbStrUtil.isEmply(timeEntity.getTime()) ? "" : timeEntity.getTime());
				timeData.put("label", timeEntity.getLabel());
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			jsonData.put("notSendOrder", "");
			jsonData.put("sendMode", sendData);
			jsonData.put("sendTime", timeData);
			if (isUpdate) {
				jsonData.put("sortMember", "");
			} else {
				jsonData.put("sortMember", ""+personWhere);
			}
			jsonData.put("haveCoin", coin_select.isChecked() ? 1 : 0);
			jsonData.put("note", ""+noteView.getText());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		params.put("data", jsonData.toString());
		params.put("payment", paytype);
		params.put("soid", soid);
		String url;
		// Updates post to the order update endpoint, while new orders post to buy-save and also
		// send the whole commodity serialized with fastjson.
		if (isUpdate) {
			url = "https://app.shop.example/app/order/update";
		} else {//需要提交商品
			url = "https://app.shop.example/app/shopping/buy-save";
			params.put("commodity", JSONObject.toJSONString(commodity));
		}
		AbHttpUtil.getInstance(this).post(url, params, new AbMapHttpResponseListener() {
			@Override
			public void onStart() {}
			@SuppressWarnings("unchecked")
			@Override
			public void onSuccess(int arg0, Map<String, Object> datas) {
				if (datas.get("result").equals("0000")) {
					// A successful update returns result code 300 to the caller, saves the
					// recipient to preferences and closes the screen.
					if(isUpdate) {//修改订单
						setResult(300);
						spUtil.setBuyAdress(sAddress);
						spUtil.setBuyContact(sContact);
						spUtil.setBuyPhone(sTel);
						finish();
					} else {//提交订单
						Map<String, Object> map = (Map<String, Object>) datas.get("data");
						String payment = (String) map.get("payment");
						String code = (String) map.get("code");
						// The payment name in the reply picks the path: wechat gets a params map,
						// alipay a params string, both with "2" and the order code. Wallet posts
						// the code to pay-back and opens the order list on any successful
						// response; the other two rely on the pay callback broadcast.
						if(payment.equals("wechat")) {
							Common.wxPay(GroupShopActivity.this, (Map<String, Object>) map.get("params"), "2", code);
						} else if(payment.equals("alipay")) {
							Common.aliPay(GroupShopActivity.this, (String) map.get("params"), "2", code);
						} else if(payment.equals("wallet")) {
							AbRequestParams checkParam = new AbRequestParams(GroupShopActivity.this);
							checkParam.put("code", code);
							checkParam.put("payment", payment);
							AbHttpUtil.getInstance(GroupShopActivity.this).post("https://app.shop.example/app/shopping/pay-back", checkParam, new AbMapHttpResponseListener() {
								@Override
								public void onStart() {}
								@Override
								public void onSuccess(int arg0, Map<String, Object> map) {
									gotoMyOrder();
								}
								@Override
								public void onFinish() {
									AbDialogUtil.removeDialog(GroupShopActivity.this);
								}
								@Override
								public void onFailure(int arg0, String arg1, Throwable arg2) {
								}
							});
						}
					}
				} else {
					// Server errors and failures re-enable submit and show the message.
					findViewById(R.id.save_order).setEnabled(true);
					showToast("" + datas.get("msg"));
				}
			}
			@Override
			public void onFinish() {
				AbDialogUtil.removeDialog(GroupShopActivity.this);
			}
			@Override
			public void onFailure(int arg0, String arg1, Throwable arg2) {
				findViewById(R.id.save_order).setEnabled(true);
				showToast(arg2.getMessage());
			}
		});
	}
	/**
	 * 切换到我的订单
	 */
	private void gotoMyOrder() {
		// Opens the order page with a title, the isSubmit flag and the order index url, then
		// closes this screen; it is reached from the wallet pay-back and from PayInReceiver.
		new BrowserActivity().carNums(false);
		Intent intent = new Intent(instance, MyOrderActivity.class);
		intent.putExtra("title", "订单");
		intent.putExtra("isSubmit", true);
		intent.putExtra("url","http://app.shop.example/app/order/index");
		startActivity(intent);
		finish();
	}
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// 更新收货信息
		sAddress = spUtil.getBuyAdress();sContact = spUtil.getBuyContact();sTel = spUtil.getBuyPhone();
		// 更新自提信息
		if (!AbStrUtil.isEmpty(zIdSelect) && !AbStrUtil.isEmpty(zNameSelect)) {
			zId = zIdSelect;
			zAddressView.setText(zNameSelect);
		}
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate.
		unregisterReceiver(payInReceiver);
	}
	
	
	// Each item stores the payment name sent as "payment" in submitOrder and updates the payment
	// row.
	private void showPayDialog() {
		CustomDialog dialog = new CustomDialog.Builder(this)
				.setTitle("支付方式")
				.addItem("钱包支付", new CustomDialog.ItemClickListener() {
					@Override
					public void onClick() {
						paytype = "wallet";
						showPaytypeView();
					}
				})
				.addItem("微信支付", new CustomDialog.ItemClickListener() {
					@Override
					public void onClick() {
						paytype = "wechat";
						showPaytypeView();
					}
				})
				.addItem("支付宝支付", new CustomDialog.ItemClickListener() {
					@Override
					public void onClick() {
						paytype = "alipay";
						showPaytypeView();
					}
				})
		.create();
		dialog.show();
	}
	private void showPaytypeView() {
		// Only wallet payment shows the balance and recharge link; the other two hide it and
		// change the icon. Any other value leaves the row as it is.
		if (paytype.equals("wallet")) {
			wallet_type.setText("钱包支付");
			walletYue.setVisibility(View.VISIBLE);
			wallet_icon_iv.setBackgroundResource(R.drawable.wallet_logo);
			wallet_icon_iv.setVisibility(View.VISIBLE);
		} else if (paytype.equals("wechat")){
			wallet_type.setText("微信支付");
			walletYue.setVisibility(View.GONE);
			wallet_icon_iv.setBackgroundResource(R.drawable.weixin_logo);
			wallet_icon_iv.setVisibility(View.VISIBLE);
		} else if (paytype.equals("alipay")){
			wallet_type.setText("支付宝支付");
			walletYue.setVisibility(View.GONE);
			wallet_icon_iv.setBackgroundResource(R.drawable.zhifubao_logo);
			wallet_icon_iv.setVisibility(View.VISIBLE);
		} 
	}
	// Receives the pay callback action registered in onCreate; any such broadcast sends the user
	// to the order list without checking its content.
	private class PayInReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			gotoMyOrder();
		}
	}
}
