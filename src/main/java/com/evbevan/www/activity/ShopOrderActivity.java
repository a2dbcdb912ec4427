/*
 * Runs the cart checkout screen: it loads delivery options, wallet balance and unsent orders from
 * the server, lets the user pick home delivery or self pickup, a time, coins and a payment type,
 * then posts the order. initView calls initDatas, whose success callback fills delivery and calls
 * initOrderInfo, which wires the click handlers and picks a delivery mode. Listeners,
 * onActivityResult and onResume write shared fields (sendMode, contact fields, zId, timeEntity,
 * notSendList, paytype), and submitOrder reads them to build the JSON payload. In edit mode the
 * values come from the passed Orders and go to the update endpoint; otherwise the response picks a
 * payment flow that ends in the order list.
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
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.evbevan.www.R;
import com.evbevan.www.adapter.OrderAllAdapter;
import com.evbevan.www.adapter.SetPersonAdapter;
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
import com.evbevan.www.util.ab.util.AbStrUtil;
import com.evbevan.www.util.ab.view.ioc.AbIocView;
import com.evbevan.www.widget.date.ChangeAddressDialog;
import com.evbevan.www.widget.dialog.CustomAlertDialog;
import com.evbevan.www.widget.dialog.CustomDialog;
import com.evbevan.www.widget.dialog.CustomProcessDialog;
import com.evbevan.www.widget.view.TitleBar;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商城确认订单
 */
@SuppressLint({"HandlerLeak",
		"SimpleDateFormat"
})
public class ShopOrderActivity extends BaseActivity implements View.OnClickListener
{
	// Set in onCreate to the most recently created instance; used as the Context for intents
	// started from listeners and from gotoMyOrder.
	public static ShopOrderActivity instance;
	
	@AbIocView(id = R.id.coin_select)
	CheckBox coin_select;
	@AbIocView(id = R.id.coin_layout)
	RelativeLayout coin_layout;
	@AbIocView(id = R.id.coin_yue)
	TextView coinYue;

	@AbIocView(id = R.id.wallet_type)
	TextView wallet_type;
	@AbIocView(id = R.id.wallet_icon_iv)
	ImageView wallet_icon_iv;
	@AbIocView(id = R.id.wallet_layout)
	RelativeLayout wallet_layout;
	@AbIocView(id = R.id.wallet_type_ll)
	LinearLayout wallet_type_ll;
	@AbIocView(id = R.id.wallet_yue)
	TextView walletYue;

	@AbIocView(id = R.id.send_layout)
	RelativeLayout goHome;
	@AbIocView(id = R.id.send_check)
	CheckBox goHomeCheck;
	@AbIocView(id = R.id.ziti_layout)
	RelativeLayout goShop;
	@AbIocView(id = R.id.ziti_check)
	CheckBox goShopCheck;

	@AbIocView(id = R.id.send_time)
	TextView sTimeView; // 期望送达时间
	@AbIocView(id = R.id.send_time_layout)
	LinearLayout sTLayout;

	@AbIocView(id = R.id.shop_order_all_list)
	ListView listView;
	
	@AbIocView(id = R.id.not_send_layout)
	LinearLayout notSends;

	@AbIocView(id = R.id.l_person)
	TextView lPerson;
	@AbIocView(id = R.id.l_phone)
	TextView lPhone;
	@AbIocView(id = R.id.l_address)
	TextView lAddress;
	@AbIocView(id = R.id.z_address)
	TextView zAddressView;
	@AbIocView(id = R.id.send_title)
	TextView sTitleView;
	@AbIocView(id = R.id.ziti_title)
	TextView zTitleView;
	
	@AbIocView(id = R.id.save_order)
	Button submitBtn;
	@AbIocView(id = R.id.note)
	EditText noteView;
	
	@AbIocView(id = R.id.update_address)
	TextView updateAddress;
	@AbIocView(id = R.id.z_update_address)
	TextView zupdateAddress;
	
	@AbIocView(id = R.id.time_layout)
	LinearLayout timeLayout;

	private OrderAllAdapter allAdapter;
	private SetPersonAdapter pAdapter;

	// Holds the display label of the chosen mode, not a code; submitOrder sends it as the mode
	// name and compares it with the self-pickup label to blank the time data.
	private String sendMode = "";
	
	// Stays null until the time picker returns or edit mode rebuilds it; onClick requires it only
	// for home delivery.
	Delivery.SendTimes.Times timeEntity;
	
	Delivery delivery;
	
	// Current pickup point, sent as the id of the send mode.
	private String zId;
	private String zName;
	
	// Pending pickup choice from the pickup list (result 400); onResume copies it into zId,
	// because onActivityResult runs before onResume.
	private String zIdSelect;
	private String zNameSelect;
	
	private String sContact;
	private String sTel;
	private String sAddress;
	
	// Ids of unsent orders that are currently checked; submitOrder serializes it as notSendOrder.
	private List<Integer> notSendList;
	
	// Lets the first initDatas request keep the submit button enabled; onFinish clears it.
	private boolean isFirst = true;
	// Edit-mode flag, read from the intent in initView before initDatas so the callbacks can use
	// it.
	private boolean isUpdate = false;
	private PayInReceiver payInReceiver;
	private IntentFilter payInIntentFilter;
	// Only set in edit mode; a new order still puts this field, null, into the request.
	private String soid;
	
	// Empty until a payment item is picked; saveOrder refuses a new order while it is empty.
	private String paytype="";

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The receiver listens for the payment callback broadcast and leaves for the order list;
		// onDestroy unregisters it.
		instance=this;
		payInReceiver = new PayInReceiver();
		payInIntentFilter = new IntentFilter("com.dhkj.csg.PAY_CALL_BACK");
		registerReceiver(payInReceiver, payInIntentFilter);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// The null check and reset stop a second unregister of the same receiver.
		if (payInReceiver != null)
		{
			unregisterReceiver(payInReceiver);
			payInReceiver = null;
		}
	}

	private void initDatas()
	{
		// The progress dialog is removed in onFinish, in onFailure and on a non-success result.
		CustomProcessDialog.showDialog(this, "请稍后...");
		AbRequestParams params = new AbRequestParams(this);
		AbHttpUtil.getInstance(this).post("http://app.shop.example/app/shopping/cart-confirm", params, new AbMapHttpResponseListener()
		{
			@Override
			public void onSuccess(int statusCode, Map<String, Object> result)
			{
				// "0000" is the success code; any other code shows the server message and
				// re-enables the submit button.
				if (result.get("result").equals("0000"))
				{
					// The map value is turned into its string form by the "" + concatenation, then
					// parsed into Delivery.
					delivery = JSONArray.parseObject("" + result.get("data"), Delivery.class);
					// Shows the balance with a recharge label; tapping this view opens the
					// recharge screen.
					walletYue.setText("余额￥" + delivery.getWallet()+Html.fromHtml("&nbsp;"+"<font color=\"red\">"+"充值"+"</font>"));

					// 设置没有派送的订单
					notSendList = new ArrayList<Integer>();
					// Unsent orders are shown only for a new order; in edit mode notSendList stays
					// empty. Every listed order starts checked, so by default every id is sent.
					if (!AbStrUtil.isEmply(delivery.getNotSends()) && delivery.getNotSends().size() > 0&&!isUpdate)
					{
						for (int i = 0; i < delivery.getNotSends().size(); i++)
						{
							notSendList.add(delivery.getNotSends().get(i).getId());
							delivery.getNotSends().get(i).setIsChecked(true);
						}
						allAdapter = new OrderAllAdapter(ShopOrderActivity.this, delivery.getNotSends());
						listView.setAdapter(allAdapter);
						notSends.setVisibility(View.VISIBLE);
						// Each tap flips one item, then rebuilds notSendList from scratch in
						// adapter order, so ids never repeat.
						listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
						{
							@Override
							public void onItemClick(AdapterView<?> parent, View view, int position, long id)
							{
								if (delivery.getNotSends().get(position).isChecked())
									delivery.getNotSends().get(position).setIsChecked(false);
								else
									delivery.getNotSends().get(position).setIsChecked(true);

								allAdapter.notifyDataSetChanged();

								notSendList.clear();
								for (int i = 0; i < delivery.getNotSends().size(); i++)
								{
									if (delivery.getNotSends().get(i).isChecked())
										notSendList.add(delivery.getNotSends().get(i).getId());
								}
							}
						});
					}
					else
						notSends.setVisibility(View.GONE);

					// Runs only after delivery is set, since initOrderInfo reads it throughout.
					initOrderInfo();
				}
				else
				{
					showToast("" + result.get("msg"));
					findViewById(R.id.save_order).setEnabled(true);
					CustomProcessDialog.removeDialog();
				}
			}

			@Override
			public void onStart()
			{
				// The first load leaves the button enabled; later loads disable it until a result
				// comes back.
				if (!isFirst)
					findViewById(R.id.save_order).setEnabled(false);
			}

			@Override
			public void onFinish()
			{

				isFirst = false;
				CustomProcessDialog.removeDialog();
			}

			@Override
			public void onFailure(int statusCode, String content, Throwable error)
			{
				showToast(error.getMessage());
				CustomProcessDialog.removeDialog();
			}

		});
	}

	// Switches to home delivery: sets the mode label, shows the time row, swaps the checkboxes and
	// shows the address edit button. The address list is opened with request code 3; its result
	// 300 reloads contact data from preferences.
	void setGoHome()
	{
		sendMode = "送货上门";

		timeLayout.setVisibility(View.VISIBLE);

		goShopCheck.setChecked(false);
		goHomeCheck.setChecked(true);

		updateAddress.setVisibility(View.VISIBLE);
		zupdateAddress.setVisibility(View.GONE);
		
		updateAddress.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				startActivityForResult(new Intent(instance, AddressListActivity.class), 3);
			}
		});

	}

	// Switches to self pickup: hides the time row, swaps the checkboxes and shows the pickup edit
	// button. The pickup list opens only when delivery and its pickup points exist, and gets them
	// as a Serializable extra.
	void setGoShop()
	{
		sendMode = "到店自提";

		timeLayout.setVisibility(View.GONE);
		goShopCheck.setChecked(true);
		goHomeCheck.setChecked(false);

		updateAddress.setVisibility(View.GONE);
		zupdateAddress.setVisibility(View.VISIBLE);
		
		zupdateAddress.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				if (delivery != null && delivery.getPackageDelivers() != null)
				{
					// Clears the pending choice so only a fresh result 400 changes zId in
					// onResume; a cancelled pick keeps the old point.
					zIdSelect = "";
					zNameSelect = "";
					startActivityForResult(new Intent(instance, AddressSelfListActivity.class).putExtra("pdList", (Serializable) delivery.getPackageDelivers()), 3);
				}
			}
		});

		// Detaches the home address handler so the hidden button no longer opens the address list.
		updateAddress.setOnClickListener(null);
	}

	/**
	 * 初始化信息
	 * */
	private void initOrderInfo()
	{
		// Builds a label-to-times map for the picker; LinkedHashMap keeps the server order, and a
		// repeated label replaces the earlier entry.
		sTLayout.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View view)
			{
				Map<String, Object> map = new LinkedHashMap<String, Object>();
				for (int i = 0; i < delivery.getSendTimes().size(); i++)
				{
					map.put(delivery.getSendTimes().get(i).getLabel(), delivery.getSendTimes().get(i).getTimes());
				}

				ChangeAddressDialog mChangeAddressDialog = new ChangeAddressDialog(ShopOrderActivity.this, map);
				mChangeAddressDialog.show();
				mChangeAddressDialog.setAddresskListener(new ChangeAddressDialog.OnAddressCListener()
				{
					@Override
					public void onClick(String province, Delivery.SendTimes.Times times)
					{
						// A "timer" time shows its group label too, e.g. group "Today" and time
						// "14:00" give "Today 14:00"; other types show only the time label.
						if(times.getType().equals("timer")){
							sTimeView.setText(province + " " + times.getLabel());
						}else{
							sTimeView.setText(times.getLabel());
						}
						
						timeEntity = times;
					}
				});
			}
		});

		// Starts with the coin text; the coin row below toggles the checkbox itself and swaps
		// between coin and no-coin text, and submitOrder sends the checkbox state as haveCoin.
		coinYue.setText(delivery.getCoinText());
		
		goHome.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View view)
			{
				setGoHome();
			}
		});

		goShop.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View view)
			{
				setGoShop();
			}
		});
		
		wallet_layout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				
				showPayDialog();
			}
		});
		walletYue.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				startActivity(new Intent(ShopOrderActivity.this, MoneryActivity.class));
			}
		});

		coin_layout.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				coin_select.setChecked(!coin_select.isChecked());
				if (coin_select.isChecked())
				{
					coinYue.setText(delivery.getCoinText());
				}
				else
				{
					coinYue.setText(delivery.getNotCoinText());
				}
			}
		});

		// The "door" mode fills the contact fields from the server and stores them in preferences;
		// the "self" mode sets the pickup point.
		for (Delivery.SendMode sendMode : delivery.getSendMode())
		{
			if (sendMode.getType().equals("door"))
			{
				sContact=sendMode.getContact();
				sTel=sendMode.getTel();
				sAddress=sendMode.getAddress();
				sTitleView.setText(sendMode.getName());
				spUtil.setBuyPhone(sTel);
				spUtil.setBuyContact(sContact);
				spUtil.setBuyAdress(sAddress);
			}
			
			if (sendMode.getType().equals("self"))
			{
				zTitleView.setText(sendMode.getName());
				// Id 0 means no preset point: exactly one pickup point is taken automatically and
				// stored, otherwise the user is asked to set one. A nonzero id selects the
				// matching point.
				if (sendMode.getId().intValue() == 0)
				{
					if (delivery.getPackageDelivers().size() == 1)
					{
						PackageDeliver pd = delivery.getPackageDelivers().get(0);
						spUtil.setBuyPDId(pd.getId().toString());
						spUtil.setBuyPDAddress(pd.getAddress());
						spUtil.setBuyPDName(pd.getName());
						spUtil.setBuyPDTel(pd.getTel());
						spUtil.setBuyPDTime(pd.getRemark());
						
						zId = pd.getId().toString();
						zName = pd.getName();
						zAddressView.setText(zName);
					}
					else
						zAddressView.setText("请设置自提地址");
				}
				else
				{
					for (PackageDeliver pd : delivery.getPackageDelivers())
					{
						if (pd.getId().intValue() == sendMode.getId().intValue())
						{
							// Stores the matched id only when preferences hold no pickup id yet.
							if (AbStrUtil.isEmpty(spUtil.getBuyPDId()))
								spUtil.setBuyPDId(pd.getId().toString());
							
							zId = pd.getId().toString();
							zName = pd.getName();
							zAddressView.setText(pd.getName());
						}
					}
				}
			}
		}

		// Edit mode hides coin and payment rows and restores mode, contact, time and note from the
		// Orders extra, overriding the server defaults set above.
		if(isUpdate)
		{
			// 修改订单时隐藏金币和支付方式
			coin_layout.setVisibility(View.GONE);
			wallet_type_ll.setVisibility(View.GONE);
			
			Orders orders = (Orders) getIntent().getSerializableExtra("orders");
			
			ShopOrder sOrder = orders.getSendMode();
			sendMode = sOrder.getName();
			
			// Contact fields are overwritten only for home delivery; a pickup order keeps the
			// values from the door mode.
			if(sendMode.equals("送货上门"))
			{
				sContact = sOrder.getContact();
				sTel = sOrder.getTel();
				sAddress = sOrder.getAddress();
			}
			
			Orders.SendTimes oTimes = orders.getSendTime();
			// Times is an inner class of the inner class SendTimes, so it needs an enclosing
			// instance of each; the numeric time is stored as a string.
			timeEntity = new Delivery().new SendTimes().new Times();
			timeEntity.setLabel(oTimes.getLabel());
			timeEntity.setTime(oTimes.getTime() +"");
			timeEntity.setType(oTimes.getType());
			
			sTimeView.setText(orders.getExplain());
			noteView.setText(getIntent().getStringExtra("note"));
			soid = getIntent().getStringExtra("soid");
			
			// Any mode name containing the pickup word selects self pickup; every other name
			// selects home delivery.
			if(sendMode.contains("自提"))
				setGoShop();
			else
				setGoHome();
		}
		else
		{
			setGoHome();
		}
		
		// 送货信息
		lPerson.setText(Html.fromHtml("联系人：" + (AbStrUtil.isEmply(sContact) ? "<font color=\"red\">" + "未填写" + "</font>" : sContact)));
		lPhone.setText(Html.fromHtml("联系电话：" + (AbStrUtil.isEmply(sTel) ? "<font color=\"red\">" + "未填写" + "</font>" : sTel)));
		lAddress.setText(Html.fromHtml("收货地址：" + (AbStrUtil.isEmply(sAddress) ? "<font color=\"red\">" + "未填写" + "</font>" : sAddress)));
	}

	// Dispatches on resultCode, not requestCode: 300 reloads contact fields from preferences and
	// refreshes the labels; 400 stores the picked point as pending. For 400, data must carry "idd"
	// and "name" extras.
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		switch (resultCode)
		{
			case 300:
				
				sAddress = spUtil.getBuyAdress();
				sContact = spUtil.getBuyContact();
				sTel = spUtil.getBuyPhone();
				
				lPerson.setText(Html.fromHtml("联系人：" + (AbStrUtil.isEmply(sContact) ? "<font color=\"red\">" + "未填写" + "</font>" : sContact)));
				lPhone.setText(Html.fromHtml("联系电话：" + (AbStrUtil.isEmply(sTel) ? "<font color=\"red\">" + "未填写" + "</font>" : sTel)));
				lAddress.setText(Html.fromHtml("收货地址：" + (AbStrUtil.isEmply(sAddress) ? "<font color=\"red\">" + "未填写" + "</font>" : sAddress)));
				break ;
			case 400:
				zIdSelect = data.getExtras().getString("idd");
				zNameSelect = data.getExtras().getString("name");
				break;
			default:
				break;
		}
	}

	// Reads isUpdate before initDatas, since the request callbacks and initOrderInfo depend on it.
	@Override
	protected void initView()
	{
		setAbContentView(R.layout.shop_order_save);
		
		isUpdate = getIntent().getBooleanExtra("isUpdate", false);
		
		TitleBar titleBar;
		if(isUpdate)
		{
			titleBar = new TitleBar(this, "修改配送信息");
			submitBtn.setText("确认修改");
		}
		else
			titleBar = new TitleBar(this, "确认配送信息");
		
		submitBtn.setOnClickListener(this);

		titleBar.showBackButton();

		initDatas();
	}

	// Only home delivery is checked for complete contact data and a chosen time; self pickup goes
	// straight to saveOrder.
	@Override
	public void onClick(View view)
	{
		switch (view.getId())
		{
			case R.id.save_order:
				if(goHomeCheck.isChecked())
				{
					if (AbStrUtil.isEmply(sTel) || AbStrUtil.isEmply(sContact) || AbStrUtil.isEmply(sAddress)){
						
						showToast("收货信息未填写完整");
						return;
					}
					
					// Both the shown text and timeEntity are required, since submitOrder reads
					// timeEntity for home delivery.
					if (AbStrUtil.isEmply(sTimeView.getText()) || timeEntity == null){
						
						showToast("请选择送达时间");
						return;
					}
				}
				
				saveOrder();
				
				break;

		}
	}
	
	// Each item stores its payment code in paytype and updates the payment row.
	private void showPayDialog()
	{
		CustomDialog dialog = new CustomDialog.Builder(this)
		.setTitle("支付方式")
		.addItem("钱包支付", new CustomDialog.ItemClickListener() {
			
			@Override
			public void onClick()
			{
				paytype = "wallet";
				showPaytypeView();
				
			}
		})
		.addItem("微信支付", new CustomDialog.ItemClickListener() {
			
			@Override
			public void onClick()
			{
				
				paytype = "wechat";
				showPaytypeView();
			}
		})
		.addItem("支付宝支付", new CustomDialog.ItemClickListener() {
			
			@Override
			public void onClick()
			{
				paytype = "alipay";
				showPaytypeView();
			}
		})
		.create();
		dialog.show();
	}
	// Only the wallet choice shows the balance; unknown codes leave the row unchanged.
	private void showPaytypeView() {
		if(paytype.equals("wallet"))
		{
			wallet_type.setText("钱包支付");
			walletYue.setVisibility(View.VISIBLE);
			wallet_icon_iv.setBackgroundResource(R.drawable.wallet_logo);
			wallet_icon_iv.setVisibility(View.VISIBLE);
		}else if(paytype.equals("wechat"))
		{
			wallet_type.setText("微信支付");
			walletYue.setVisibility(View.GONE);
			wallet_icon_iv.setBackgroundResource(R.drawable.weixin_logo);
			wallet_icon_iv.setVisibility(View.VISIBLE);
		}else if(paytype.equals("alipay"))
		{
			wallet_type.setText("支付宝支付");
			walletYue.setVisibility(View.GONE);
			wallet_icon_iv.setBackgroundResource(R.drawable.zhifubao_logo);
			wallet_icon_iv.setVisibility(View.VISIBLE);
		}
	}
	// Both branches ask for confirmation in a non-cancelable dialog before submitOrder; a new
	// order first needs a payment type.
	public void saveOrder()
	{
		if (isUpdate)
		{
			CustomAlertDialog cDialog = new CustomAlertDialog.Builder(ShopOrderActivity.this)
			.setTitle("修改订单", "信息已确认，立即修改？")
			.setOperateTwo("取消", "确认")
			.setOperateOneListener(new CustomAlertDialog.Builder.OperateOneListener()
			{
				@Override
				public void click()
				{
					submitOrder();
				}
			}).create();
			cDialog.setCancelable(false);
			cDialog.show();		
		}
		else 
		{
			if(paytype.equals(""))
			{
				showToast("请选择支付方式");
			}else
			{
				CustomAlertDialog cDialog = new CustomAlertDialog.Builder(ShopOrderActivity.this)
				.setTitle("提交订单", "信息已确认，立即提交？")
				.setOperateTwo("取消", "提交")
				.setOperateOneListener(new CustomAlertDialog.Builder.OperateOneListener()
				{
					@Override
					public void click()
					{
						submitOrder();
					}
				}).create();
				cDialog.setCancelable(false);
				cDialog.show();		
			}
		}
	}	
	// Builds a JSON payload from the shared fields and posts it with the payment type and soid.
	private void submitOrder()
	{
		AbDialogUtil.showMyProgressDialog(ShopOrderActivity.this, "请稍后");

		AbRequestParams params = new AbRequestParams(this);
		JSONObject jsonData = new JSONObject();

		JSONObject sendData = new JSONObject();
		try
		{
			sendData.put("name", sendMode);
			sendData.put("address", sAddress);
			sendData.put("contact", sContact);
			sendData.put("tel", sTel);
			sendData.put("id", zId);
		}
		catch (JSONException e1)
		{
			e1.printStackTrace();
		}

		JSONObject timeData = new JSONObject();
		try
		{
			// Self pickup sends empty type and time; home delivery sends type, time and label from
			// timeEntity, with empty strings for empty values.
			if(sendMode.equals("到店自提")){
				timeData.put("type", "");
				timeData.put("time", "");
			}else{
				timeData.put("type", AbStrUtil.isEmply(timeEntity.getType()) ? "" : timeEntity.getType());
				timeData.put("time", AbStrUtil.isEmply(timeEntity.getTime()) ? "" : timeEntity.getTime());
				
				if(timeEntity.getType().equals("timer")){
					timeData.put("label", timeEntity.getLabel());
				}else{
					timeData.put("label", timeEntity.getLabel());
				}
			}
			
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}

		try
		{
			// The id list is nested as a JSON string, e.g. ids 12 and 15 become the string
			// "[12,15]".
			jsonData.put("notSendOrder", com.alibaba.fastjson.JSONObject.toJSONString(notSendList));
			jsonData.put("sendMode", sendData);
			jsonData.put("sendTime", timeData);
			jsonData.put("haveCoin", coin_select.isChecked() ? 1 : 0);
			jsonData.put("note", "" + noteView.getText());
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		// The server gets three form fields: data (the JSON text), payment and soid.
		params.put("data",  jsonData.toString());
		params.put("payment", paytype);
		params.put("soid", soid);
		
		String url;
		if(isUpdate)
			url = "https://app.shop.example/app/order/update";
		else
			url = "https://app.shop.example/app/shopping/cart-save";
		
		AbHttpUtil.getInstance(this).post(url,params, new AbMapHttpResponseListener()
		{
			@Override
			public void onSuccess(int statusCode, Map<String, Object> result)
			{
				if (result.get("result").equals("0000"))
				{
					
					// After an edit, result 300 tells the caller to refresh, and the contact data
					// is saved to preferences.
					if(isUpdate){
						setResult(300);
						spUtil.setBuyAdress(sAddress);
						spUtil.setBuyContact(sContact);
						spUtil.setBuyPhone(sTel);
						ShopOrderActivity.this.finish();
						
					}else
					{
						// For a new order the response data gives payment, code and params: WeChat
						// gets a params map, Alipay a params string, both with "2" and the code;
						// wallet payment is confirmed with a pay-back request.
						@SuppressWarnings("unchecked")
						Map<String,Object> dataMap = (Map<String, Object>) result.get("data");
						String payment = (String) dataMap.get("payment");
						String code = (String) dataMap.get("code");
						
						if(payment.equals("wechat")){
							@SuppressWarnings("unchecked")
							Map<String, Object> wx_params = (Map<String, Object>) dataMap.get("params");
							Common.wxPay(ShopOrderActivity.this, wx_params, "2", code);
						}else if(payment.equals("alipay")){
							Common.aliPay(ShopOrderActivity.this, (String)dataMap.get("params"),"2", code);
						}else if(payment.equals("wallet")){
							
							AbRequestParams checkParam = new AbRequestParams(ShopOrderActivity.this);
							checkParam.put("code", code);
							checkParam.put("payment", payment);
							AbHttpUtil.getInstance(ShopOrderActivity.this).post("https://app.shop.example/app/shopping/pay-back",checkParam, new AbMapHttpResponseListener()
							{
								@Override
								public void onSuccess(int statusCode, Map<String, Object> result)
								{
									// Moves to the order list on any successful HTTP reply,
									// whatever its content.
									gotoMyOrder();
								}

								@Override
								public void onStart()
								{
								}

								@Override
								public void onFinish()
								{
									AbDialogUtil.removeDialog(ShopOrderActivity.this);
								}

								@Override
								public void onFailure(int statusCode, String content, Throwable error)
								{
								}
							});
						}
					}
				}
				else
				{
					// Re-enables submit and shows the server message in a one-button dialog.
					findViewById(R.id.save_order).setEnabled(true);
					CustomAlertDialog cDialog = new CustomAlertDialog.Builder(ShopOrderActivity.this)
					.setTitle("友情提示", ""+result.get("msg"))
					.setOperateOne("确定")
					.setOperateOneListener(new CustomAlertDialog.Builder.OperateOneListener()
					{
						@Override
						public void click()
						{
						}
					}).create();
					cDialog.setCancelable(false);
					cDialog.show();	
				}
			}

			@Override
			public void onStart()
			{
			}

			@Override
			public void onFinish()
			{
				AbDialogUtil.removeDialog(ShopOrderActivity.this);
			}

			@Override
			public void onFailure(int statusCode, String content, Throwable error)
			{
				findViewById(R.id.save_order).setEnabled(true);
				showToast(error.getMessage());
			}
		});
	}

	// Opens the order list in submit mode and closes checkout; called after wallet pay-back and
	// from the payment broadcast.
	private void gotoMyOrder()
	{
		new BrowserActivity().carNums(false);
		Intent intent = new Intent(instance, MyOrderActivity.class);
		intent.putExtra("title", "订单");
		intent.putExtra("isSubmit", true);
		intent.putExtra("url", "http://app.shop.example/app/order/index");
		startActivity(intent);
		finish();
	}
	// Repeats the cart-confirm request but only updates the balance text, so returning from
	// recharge shows the new balance.
	private void refreshWallet(){
		AbRequestParams params = new AbRequestParams(this);
		AbHttpUtil.getInstance(this).post("http://app.shop.example/app/shopping/cart-confirm", params, new AbMapHttpResponseListener()
		{
			@Override
			public void onSuccess(int statusCode, Map<String, Object> result)
			{
				if (result.get("result").equals("0000"))
				{
					Delivery wallet = JSONArray.parseObject("" + result.get("data"), Delivery.class);
					walletYue.setText("余额￥" + wallet.getWallet()+Html.fromHtml("&nbsp;"+"<font color=\"red\">"+"充值"+"</font>"));
				}
			}

			@Override
			public void onStart()
			{
			}

			@Override
			public void onFinish()
			{
			}

			@Override
			public void onFailure(int statusCode, String content, Throwable error)
			{
				showToast(error.getMessage());
				CustomProcessDialog.removeDialog();
			}

		});
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		
		MobclickAgent.onResume(this);
		
		// Reloads contact fields from preferences, where the address screen and initOrderInfo
		// store them.
		sAddress = spUtil.getBuyAdress();
		sContact = spUtil.getBuyContact();
		sTel = spUtil.getBuyPhone();
		
		refreshWallet();
		
		// Applies a pending pickup choice only when both id and name are present.
		if (!AbStrUtil.isEmpty(zIdSelect) && !AbStrUtil.isEmpty(zNameSelect))
		{
			zId = zIdSelect;
			zAddressView.setText(zNameSelect);
		}
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		
		MobclickAgent.onPause(this);
	}
	
	// Any broadcast matching the payment callback filter ends checkout and opens the order list.
	private class PayInReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent) 
		{
			gotoMyOrder();
		}
	}
}
