/*
 * Binds shopping-cart rows to a list and sends each row action (quantity change, delete, check
 * toggle, countdown expiry, select-all) to the server. This adapter never edits the commodityes
 * list itself. Each row is a ShopCart.Commodityes entry. getView picks either a read-only failure
 * layout or an editable layout, and wires that layout's controls to amend, which posts to the
 * cart-edit endpoint. A successful post reloads the cart through
 * ShopCarFragment.mInstance.initData(). The constructor's dateString is the reference time for row
 * countdowns, and the page views passed in are toggled by isHaveShops and by each row's check
 * state.
 */
package com.evbevan.www.adapter;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.evbevan.www.R;
import com.evbevan.www.bean.Commodity;
import com.evbevan.www.bean.ShopCart;
import com.evbevan.www.fragment.ShopCarFragment;
import com.evbevan.www.global.Common;
import com.evbevan.www.global.MyBaseAdapter;
import com.evbevan.www.util.ab.http.AbHttpUtil;
import com.evbevan.www.util.ab.http.AbMapHttpResponseListener;
import com.evbevan.www.util.ab.http.AbRequestParams;
import com.evbevan.www.util.ab.image.AbImageLoader;
import com.evbevan.www.util.ab.util.AbDialogUtil;
import com.evbevan.www.util.ab.util.AbImageUtil;
import com.evbevan.www.util.ab.util.AbStrUtil;
import com.evbevan.www.widget.dialog.CustomAlertDialog;
import com.evbevan.www.widget.horizontal.HorizontialListView;
import com.evbevan.www.widget.timeview.CountdownView;

import java.util.List;
import java.util.Map;

/**
 * 购物车的Adapter
 * 仅供参考
 *
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class ShopCarAdapter extends MyBaseAdapter {
	private Context context;
	private List<Commodity> newList;
	
	private AbImageLoader mImageLoader = null;
	private RelativeLayout haveLayout;
	private LinearLayout noHaveLayout;
	private List<ShopCart.Commodityes> commodityes;
	private CheckBox allCheck;
	private Button saveBtn;
	private TextView moneyAll;
	private float allMoneyNum;
	private RelativeLayout titleLayout;
	private HorizontialListView horizontialListView;
	private ScrollView sl;

	/**
	 * Reference time parsed from dateString; a row's countdown runs for its validTime minus this
	 * value.
	 */
	private Long now;
	
	public ShopCarAdapter(Context context, List<ShopCart.Commodityes> commodityes,
			RelativeLayout haveLayout, LinearLayout noHaveLayout, ScrollView sl, CheckBox allCheck,
			Button saveBtn, TextView moneyAll, HorizontialListView storageScrollView, RelativeLayout titleLayout,String dateString) {
		super(context);
		//传递context对象
		this.context = context;
		mImageLoader = Common.createImageLoader(context);
		this.haveLayout = haveLayout;
		this.noHaveLayout = noHaveLayout;
		this.sl = sl;
		this.allCheck = allCheck;
		this.commodityes = commodityes;
		this.saveBtn = saveBtn;
		this.moneyAll = moneyAll;
		this.titleLayout = titleLayout;
		// Long.valueOf throws NumberFormatException if dateString is null or not a decimal number,
		// so construction fails on such input.
		now = Long.valueOf(dateString);
		this.horizontialListView = storageScrollView;
	}
	
	/**
	 * 设置总金额
	 */
	public void setAllMoney(float all){
		this.allMoneyNum = all;
	}
	
	/**
	 * 返回列表项数量
	 */
	@Override
	public int getCount() {
		return commodityes.size();
	}
	
	@Override
	public Object getItem(int position) {
		return commodityes.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		
		// Rows with flag 0 or isOver 1 get the failure layout, which binds no isNo, buttons or
		// checkbox. In both branches a new view is inflated on every call, so convertView is not
		// reused.
		if(commodityes.get(position).getFlag()==0 || commodityes.get(position).getIsOver()==1){
			viewHolder = new ViewHolder();
			
			convertView = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.shop_order_failure_item, null);
			viewHolder.delete = (LinearLayout) convertView
					.findViewById(R.id.failure);
			viewHolder.image = (ImageView) convertView
					.findViewById(R.id.image_failure);
			viewHolder.title = (TextView) convertView
					.findViewById(R.id.title_failure);
			viewHolder.monery = (TextView) convertView
					.findViewById(R.id.monery_failure);
			viewHolder.faureText = (TextView) convertView.findViewById(R.id.faure_text);
			viewHolder.contents = (TextView) convertView.findViewById(R.id.cotents); 
			convertView.setTag(viewHolder);
		} else {
			if (commodityes.get(position).getFlag()!=0) {
				viewHolder = new ViewHolder();
				
				convertView = LayoutInflater.from(parent.getContext()).inflate(
						R.layout.shop_order_item, null);
				viewHolder.delete = (LinearLayout) convertView
						.findViewById(R.id.failure);
				viewHolder.image = (ImageView) convertView
						.findViewById(R.id.image);
				viewHolder.title = (TextView) convertView
						.findViewById(R.id.title);
				viewHolder.monery = (TextView) convertView
						.findViewById(R.id.monery);
				viewHolder.cotent = (TextView) convertView
						.findViewById(R.id.cotent);
				viewHolder.addBtn = (Button) convertView
						.findViewById(R.id.num_add);
				viewHolder.numAll = (LinearLayout) convertView
						.findViewById(R.id.num_all);
				viewHolder.remBtn = (Button) convertView
						.findViewById(R.id.num_remove);
				viewHolder.num = (TextView) convertView
						.findViewById(R.id.num);
				viewHolder.buyUnit = (TextView) convertView
						.findViewById(R.id.buy_unit);
				viewHolder.line = convertView.findViewById(R.id.line);
				viewHolder.allLayout = (LinearLayout)convertView.findViewById(R.id.soi_layout);
				viewHolder.isNo = (TextView)convertView.findViewById(R.id.is_no);
				viewHolder.reminder = (LinearLayout)convertView.findViewById(R.id.reminder_txt);
				viewHolder.cb = (CheckBox) convertView.findViewById(R.id.send_check);
				viewHolder.titleTab = (ImageView) convertView.findViewById(R.id.title_tab);
				viewHolder.timeView = (CountdownView)convertView.findViewById(R.id.reminder_time);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
		}
		// csid identifies which of the commodity's specs this cart row holds.
		Commodity commodity = commodityes.get(position).getCommodity();
		Commodity.Spec spec;
		Integer csid = commodityes.get(position).getCsid();
		
		// Only the editable layout binds isNo, so a null here marks a failed or sold-out row and
		// sends it to the read-only branch below.
		if(viewHolder.isNo!=null){
			if(AbStrUtil.isEmply(commodityes.get(position).getExplain())){
				viewHolder.isNo.setVisibility(View.GONE);
			} else {
				viewHolder.isNo.setVisibility(View.VISIBLE);
				viewHolder.isNo.setText(commodityes.get(position).getExplain());
			}
			
			Long failureTime = commodityes.get(position).getValidTime();

			// The remaining time is validTime minus now, in the same unit. For example, validTime
			// 90000 and now 30000 start a 60000 countdown. Zero or less hides the reminder and
			// removes any end listener left on the view.
			if(failureTime-now>0){
				viewHolder.timeView.start(failureTime-now);
				viewHolder.reminder.setVisibility(View.VISIBLE);
				// 倒计时结束时提交一次该商品的更新，judge/positions 用于避免同一位置重复提交
				viewHolder.timeView
				.setOnCountdownEndListener(new CountdownView.OnCountdownEndListener() {
					@Override
					public void onEnd(CountdownView cv) {
						// Trace: the first expiry, at row 2, posts and sets positions to 2; an
						// expiry at row 5 posts and moves positions to 5; a second expiry at row 5
						// posts nothing.
						if (judge) {
							// Posts num "1" with flag "0", the only call that makes amend add
							// flag=0 to the request.
							amend(position, "1", "0", "0");
							judge = false;
						positions = position;
						} else if(positions!=position){
							amend(position, "1", "0", "0");
							positions = position;
						} else {
							judge = false;
						}
					}
				});
			} else {
				viewHolder.reminder.setVisibility(View.GONE);
				viewHolder.timeView
				.setOnCountdownEndListener(null);
			}
			
			// Finds the spec whose id equals csid; Integer.equals compares values. If none
			// matches, the unit, image, name and price keep their inflated defaults. Mode 3 shows
			// the price as a reduction (减免), other modes as price per unit.
			for(int i = 0; i < commodity.getSpec().size(); i++){
				if(commodity.getSpec().get(i).getId().equals(csid)){
					spec = commodity.getSpec().get(i);
					viewHolder.buyUnit.setText(" "+spec.getBuyUnit());
					mImageLoader.display(viewHolder.image, AbImageUtil
							.getImgUrl(spec.getImg().getPicThumbnail()));
					viewHolder.cotent.setText(spec.getName());
					if (commodity.getMode() == 3) {
						viewHolder.monery.setText("减免" + spec.getPrice()+"元");
					} else {
						viewHolder.monery.setText("￥" + spec.getPrice()+"/"+spec.getUnit());
					}
				}
			}
			Integer buyNum = commodityes.get(position).getNum();
			viewHolder.num.setText(""+buyNum);
			
			// Posts num+1 without changing the local count; the displayed number changes only when
			// the cart reloads.
			viewHolder.addBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					amend(position, ""+(commodityes.get(position).getNum()+1), "opeart", "");
				}
			});
			
			// Mode 3 items have no quantity controls.
			if (commodity.getMode() == 3) {
				viewHolder.numAll.setVisibility(View.GONE);
			} else {
				viewHolder.numAll.setVisibility(View.VISIBLE);
			}
			viewHolder.remBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// At quantity 1 a decrement means removal, so a confirm dialog comes first.
					// Only its confirm button posts num "0", which amend turns into delete=1.
					if (commodityes.get(position).getNum() == 1) {
						CustomAlertDialog cad = new CustomAlertDialog.Builder(
								mContext)
								.setTitle("",
										"我真的很好呦~<br>确定要删除吗？")
								.setOperateTwo("取消", "确认")
								.setOperateOneListener(
										new CustomAlertDialog.Builder.OperateOneListener() {
											public void click() {
												amend(position, "0", "opeart", "");
											}
										}).create();
						cad.show();
					} else {
						amend(position, ""+(commodityes.get(position).getNum()-1), "opeart", "1");
					}
				}
			});

			viewHolder.cb.findViewById(R.id.send_check);
			// Any unchecked row also unchecks the shared select-all box, and nothing here checks
			// it again.
			if (commodityes.get(position).getIsChecked() == 1) {
				viewHolder.cb.setChecked(true);
			} else {
				viewHolder.cb.setChecked(false);
				allCheck.setChecked(false);
			}
			
			// Posts the current quantity with opeart "status", so amend sends the opposite of the
			// row's current isChecked.
			viewHolder.cb.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					amend(position, ""+commodityes.get(position).getNum(), "status", "1");
				}
			});
		} else {
			// Sold-out rows (isOver 1) read 已售罄; other failed rows read 已失效.
			if(commodityes.get(position).getIsOver()==1){
				viewHolder.faureText.setText("已售罄");
			} else {
				viewHolder.faureText.setText("已失效");
			}
			for(int i = 0; i < commodity.getSpec().size(); i++){
				if(commodity.getSpec().get(i).getId().equals(csid)){
					spec = commodity.getSpec().get(i);
					if (commodity.getMode() == 3) {
						viewHolder.monery.setText("减免" + spec.getPrice()+"元");
					} else {
						viewHolder.monery.setText("￥" + spec.getPrice()+"/"+spec.getUnit());
					}
					mImageLoader.display(viewHolder.image, AbImageUtil
							.getImgUrl(spec.getImg().getPicThumbnail()));
					viewHolder.contents.setText(spec.getName());
				}
			}
		}
		
		viewHolder.title.setText(commodity.getName());
		
		// The null check skips layouts without R.id.failure. A click posts num "0", which deletes
		// the row.
		if (viewHolder.delete != null) {
			viewHolder.delete.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					amend(position, "0", "opeart", "1");
				}
			});
		}

		return convertView;
	}
	
	
	/**
	 * 设置购物车全选状态
	 */

	public void isCheck(int state) {
		// Posts the select-all state as checked=state. The progress dialog is removed on finish
		// whatever the outcome. Result "0000" reloads the cart, any other result shows msg as a
		// toast, and a network failure does nothing.
		AbDialogUtil.showMyProgressNobgDialog(context, "");
		AbRequestParams params = new AbRequestParams(context);
		
		params.put("checked", ""+state);
		
		AbHttpUtil.getInstance(context).post(
				"http://app.shop.example/app/shopping/cart-all-checked",
				params, new AbMapHttpResponseListener() {

					@Override
					public void onStart() {
					}

					@Override
					public void onFinish() {
						AbDialogUtil.removeDialog(context);
					}

					@Override
					public void onSuccess(final int statusCode,final Map<String, Object> result) {
						if (result.get("result").equals("0000")) {
							ShopCarFragment.mInstance.initData();
						} else {
							showToast(result.get("msg")+"");
						}
					}

					@Override
					public void onFailure(final int statusCode,final String content, final Throwable error) {
					}
				});
	}

	/**
	 * judge and positions are shared by the countdown listeners of every row; judge stays true
	 * until the first expiry posts.
	 */
	private boolean judge = true;
	private int num = 0;
	private int positions;
	/**
	 * 更改购物车
	 */
	
	private void amend(int position,String buyNum,String opeart,String flag) {

		// Builds a cart-edit request, where key identifies the cart row and num is the new
		// quantity as text.
		AbDialogUtil.showMyProgressNobgDialog(context, "");
		AbRequestParams params = new AbRequestParams(context);
		
		params.put("key", commodityes.get(position).getKey());
		
		params.put("num",buyNum);
		
		// For a check toggle, sends the inverse of the current isChecked: 0 becomes "1", any other
		// value becomes "0".
		if (opeart.equals("status")) {
			String ischeck;
			if (commodityes.get(position).getIsChecked() == 0) {
				ischeck = "1";
			} else {
				ischeck = "0";
			}
			params.put("checked", ischeck);
		}

		// A quantity of "0" marks the row for deletion; it comes from the delete button or from
		// confirming removal at quantity 1.
		if (buyNum.equals("0")) {
			params.put("delete", "1");
		}
		
		// The buttons pass "" or "1" here, which add nothing to the request.
		if(flag.equals("0")){
			params.put("flag", "0");
		}
		
		AbHttpUtil.getInstance(context).post(
				"http://app.shop.example/app/shopping/cart-edit", params,
				new AbMapHttpResponseListener() {

					@Override
					public void onStart() {
					}

					@Override
					public void onFinish() {
					}

					@Override
					public void onSuccess(final int statusCode,final Map<String, Object> result) {
						// On "0000" the progress dialog is left up while the fragment reloads. Any
						// other result, "0001" included, shows msg and removes the dialog.
						if (result.get("result").equals("0000")) {
							ShopCarFragment.mInstance.initData();
						}else if (result.get("result").equals("0001")) {
							showToast(result.get("msg")+"");
							AbDialogUtil.removeDialog(context);
						}  else {
							showToast(result.get("msg")+"");
							AbDialogUtil.removeDialog(context);
						}
					}

					@Override
					public void onFailure(final int statusCode,final String content, final Throwable error) {
						// A network failure shows the error message and removes the progress
						// dialog.
						showToast(error.getMessage());
						AbDialogUtil.removeDialog(context);
					}
				});
	}

	/**
	 * Holds the views of either row layout. Fields that a layout does not bind stay null, which
	 * getView uses to tell the two layouts apart.
	 */
	public class ViewHolder {
		ImageView image;
		TextView cotent;
		TextView contents;
		TextView title;
		TextView isNo;
		TextView monery;
		Button addBtn;
		public CheckBox cb;
		Button remBtn;
		LinearLayout allLayout;
		LinearLayout reminder;
		LinearLayout delete;
		LinearLayout numAll;
		LinearLayout numLayout;
		TextView num;
		TextView buyUnit;
		ImageView titleTab;
		CountdownView timeView;
		View line;
		TextView faureText;
		TextView aMonery;
	}

	/**
	 * 判断页面是否有值
	 */
	public void isHaveShops() {
		// A null or empty list shows the empty view and hides the title bar and cart content.
		if (commodityes!=null && commodityes.size() > 0) {
			noHaveLayout.setVisibility(View.GONE);
			titleLayout.setVisibility(View.VISIBLE);
			haveLayout.setVisibility(View.VISIBLE);
		} else {
			noHaveLayout.setVisibility(View.VISIBLE);
			titleLayout.setVisibility(View.GONE);
			haveLayout.setVisibility(View.GONE);
		}

	}
}
