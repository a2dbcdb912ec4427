/*
 * Shows a bottom dialog for choosing a spec and quantity of a commodity, then either opens the
 * group shop screen or adds the item to the cart. The constructor fetches full commodity details
 * from the server, and only a "0000" reply leads to show(). show() builds the dialog, wires the
 * spec grid and buttons, and applies the default spec through setUnit. setUnit keeps specId, price
 * and image views in step with the chosen spec, and the OK button reads specId and the quantity
 * text. Callers should attach an IConfirm through SetIConfirm, since a successful cart add calls
 * it.
 */
package com.evbevan.www.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.evbevan.www.R;
import com.evbevan.www.activity.GroupShopActivity;
import com.evbevan.www.bean.Commodity;
import com.evbevan.www.global.Common;
import com.evbevan.www.global.MyBaseAdapter;
import com.evbevan.www.util.ab.http.AbHttpUtil;
import com.evbevan.www.util.ab.http.AbMapHttpResponseListener;
import com.evbevan.www.util.ab.http.AbRequestParams;
import com.evbevan.www.util.ab.image.AbImageLoader;
import com.evbevan.www.util.ab.util.AbAppUtil;
import com.evbevan.www.util.ab.util.AbDialogUtil;
import com.evbevan.www.util.ab.util.AbImageUtil;
import com.evbevan.www.util.ab.util.AbStrUtil;
import com.evbevan.www.util.ab.util.AbToastUtil;
import com.evbevan.www.util.ab.util.AbViewUtil;

import java.util.List;
import java.util.Map;

/**
 * 展出购物窗口
 */
public class ShowBuyDetail {

	private Context context;
	private Activity activity;
	private AbImageLoader mImageLoader;
	private Commodity commodity;
	/**
	 * View fields filled by show() and later rewritten by setUnit, so setUnit can only run after
	 * show() has inflated the layout.
	 */
	TextView unit, buyUnit, nameDes, price, bMonery, num;
	private Animation mAnimation;
	/** 动画图层 */
	private ViewGroup anim_mask_layout;
	ImageView img;
	private ImageView buyImg;
	/**
	 * Last spec touched: the tapped one after a grid selection, or after show() the last entry of
	 * the spec list.
	 */
	private Commodity.Spec spec;
	/**
	 * Id of the applied spec as text; it stays empty until setUnit runs, and the OK button refuses
	 * to continue while it is empty.
	 */
	private String specId = "";

	/**
	 * Starting the request here means creating the object is enough to show the dialog; nothing
	 * appears if the call fails or the server returns a code other than 0000.
	 */
	public ShowBuyDetail(Context context, Commodity commodity) {
		this.context = context;
		this.commodity = commodity;
		mImageLoader = Common.createImageLoader(context);
		getGoodDetails();
	}

	private void getGoodDetails() {
		AbDialogUtil.showMyProgressDialog(context, "加载中");
		AbRequestParams params = new AbRequestParams(context);
		params.put("id", "" + commodity.getId());
		params.put("mode", "" + commodity.getMode());
		params.put("shopId", "" + commodity.getShopId());
		AbHttpUtil.getInstance(context).post("http://app.shop.example/app/shopping/commodity", params,
				new AbMapHttpResponseListener() {

					@Override
					public void onStart() {
					}

					@Override
					public void onSuccess(int statusCode,
							Map<String, Object> result) {
						// The "" prefix turns the value into a string, so a non-string or null
						// result still compares against the success code; on success the fetched
						// data replaces the commodity passed in.
						if ("0000".equals("" + result.get("result"))) {
							commodity = JSONObject.parseObject(""
									+ result.get("data"), Commodity.class);
							show();
						} else {
							Toast.makeText(context, "" + result.get("msg"),
									Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onFailure(int statusCode, String content,
							Throwable error) {
						Toast.makeText(context, error.getMessage(),
								Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onFinish() {
						// The progress dialog closes here whether the call succeeded or failed.
						AbDialogUtil.removeDialog(context);
					}
				});
	}

	/**
	 * Expects a non-empty spec list, since the description and first image come from the first
	 * spec before any default is applied.
	 */
	private void show() {
		View popuView = LayoutInflater.from(context).inflate(
				R.layout.buy_add_bottom, null);

		Button btnOk = (Button) popuView.findViewById(R.id.buy_btn_ok);
		img = (ImageView) popuView.findViewById(R.id.buy_img);
		TextView name = (TextView) popuView.findViewById(R.id.buy_name);
		nameDes = (TextView) popuView.findViewById(R.id.name_des);
		unit = (TextView) popuView.findViewById(R.id.buy_unit);
		price = (TextView) popuView.findViewById(R.id.buy_price);
		bMonery = (TextView) popuView.findViewById(R.id.before_monery);
		num = (TextView) popuView.findViewById(R.id.buy_add_num);
		Button btnAdd = (Button) popuView.findViewById(R.id.buy_add_num_add);
		Button btnMinus = (Button) popuView
				.findViewById(R.id.buy_add_num_minus);
		buyUnit = (TextView) popuView.findViewById(R.id.buy_add_unit);
		final TextView gText = (TextView) popuView.findViewById(R.id.g_text);
		TextView tip = (TextView) popuView.findViewById(R.id.tip);
		final GridView gGridView = (GridView) popuView
				.findViewById(R.id.g_gridview);
		gGridView.setAdapter(new NormsAdapter(context, commodity.getSpec()));
		gGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Sold-out specs (isSal 0) only show a toast and leave the current selection
				// untouched.
				if (commodity.getSpec().get(position).getIsSal() == 0) {
					AbToastUtil.showToast(context, "该规格已售罄");
				} else {
					for (int i = 0; i < gGridView.getChildCount(); i++) { // 首先将所有的背景和字体颜色取消掉
						TextView v = (TextView) gGridView.getChildAt(i);
						// Child views are only the visible cells, so the child index plus the
						// first visible position gives the list index; with first visible 4, child
						// 2 maps to spec 6. Each cell is reset to its sold-out or normal look
						// before the tapped one is highlighted.
						if (commodity.getSpec().get(gGridView.getFirstVisiblePosition() + i).getIsSal() == 0) {
							v.setTextColor(Color.parseColor("#FFFFFF"));
							v.setBackgroundResource(R.drawable.corners_grey_5);
						} else {
							v.setBackgroundResource(R.drawable.corners_grey_no_bg);
							v.setTextColor(Color.parseColor("#555555"));
						}
					}
					TextView v = (TextView) view;
					v.setBackgroundResource(R.drawable.green_true);
					v.setTextColor(Color.parseColor("#555555"));
					spec = commodity.getSpec().get(position);
					setUnit(spec);
				}
			}

		});
		// Strikes through the original price shown beside the current one.
		bMonery.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
		gText.setText(commodity.getSpecType());
		num.setWidth(60);

		if (isBuy()) {
			btnOk.setText("  确 定  ");
		}
		name.setText(commodity.getName());
		nameDes.setText(commodity.getSpec().get(0).getContent());
		tip.setText(commodity.getTip());
		mImageLoader.display(img,
				AbImageUtil.getImgUrl(commodity.getSpec().get(0).getImg()
						.getPicThumbnail()));
		// Every spec marked default gets applied, so with several defaults the last wins; with
		// none, specId stays empty and the quantity keeps its layout value until a spec is tapped.
		for (int i = 0; i < commodity.getSpec().size(); i++) {
			spec = commodity.getSpec().get(i);
			if (spec.getIsDefault() == 1) {
				setUnit(spec);
			}
		}
		AbDialogUtil.showDialog(popuView);

		btnAdd.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int intNum = Integer.parseInt(num.getText().toString());
				num.setText("" + (intNum + 1));
			}
		});
		btnMinus.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int intNum = Integer.parseInt(num.getText().toString());
				// Quantity stops at 1 through this button, while the plus button has no upper
				// limit.
				if (intNum == 1) {
					return;
				}
				intNum--;
				if (intNum < 0) {
					intNum = 0;
				}
				num.setText("" + intNum);
			}
		});

		btnOk.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (AbStrUtil.isEmply(specId)) {
					AbToastUtil.showToast(context, "请选择规格");
				} else {
					if (!num.getText().equals("0")) {
						commodity.setBuyNum(Integer.parseInt(num.getText()
								.toString()));
						// The buy category sends the commodity, with quantity and spec id set on
						// it, to the group shop screen; any other category posts the spec and
						// quantity to the cart endpoint and keeps the dialog open until the server
						// accepts it.
						if (isBuy()) {
							Intent intent = new Intent(context,
									GroupShopActivity.class);
							commodity.setSpecId(Integer.parseInt(specId));
							intent.putExtra("commodity", commodity);
							context.startActivity(intent);
							AbDialogUtil.removeDialog(context);
						} else {
							AbRequestParams params = new AbRequestParams(
									context);
							params.put("cid", commodity.getId() + "");
							params.put("mode", commodity.getMode() + "");
							params.put("shopId", commodity.getShopId() + "");
							params.put("specId", specId);
							params.put("num", "" + num.getText());

							AbHttpUtil
									.getInstance(context)
									.post("http://app.shop.example/app/shopping/cart-add",
											params,
											new AbMapHttpResponseListener() {

												@Override
												public void onStart() {
												}

												@Override
												public void onSuccess(
														int statusCode,
														Map<String, Object> result) {
													if (result.get("result")
															.equals("0000")) {
														Toast.makeText(
																context,
																"已添加到购物车",
																Toast.LENGTH_SHORT)
																.show();
														// Runs the callback given to SetIConfirm before the
														// dialog closes, so one has to be set before the
														// user confirms.
														mIConfirm.confirm();
														AbDialogUtil
																.removeDialog(context);
													} else if (result
															.get("result")
															.equals("0001")) {
														// Code 0001 and any other failure code both show the
														// server message and keep the dialog open for
														// another try.
														Toast.makeText(
																context,
																"" + result.get("msg"),
																Toast.LENGTH_SHORT)
																.show();
													} else {
														Toast.makeText(
																context,
																"" + result.get("msg"),
																Toast.LENGTH_SHORT)
																.show();
													}
												}

												@Override
												public void onFinish() {
												}

												@Override
												public void onFailure(
														int statusCode, String content,
														Throwable error) {
													Toast.makeText(
															context,
															error.getMessage(),
															Toast.LENGTH_SHORT)
															.show();
												}

											});

						}
					}
				}
			}
		});

	}

	/**
	 * Each spec change resets the quantity to 1 and refreshes unit, price, purchase unit, image
	 * and description from that spec.
	 */
	private void setUnit(Commodity.Spec spec) {
		specId = spec.getId() + "";
		if (AbStrUtil.isEmply(spec.getUnit())) {
			unit.setVisibility(View.GONE);
		} else {
			unit.setVisibility(View.VISIBLE);
			unit.setText("/" + spec.getUnit());
		}
		num.setText("1");
		price.setText(spec.getPrice());
		buyUnit.setText(spec.getBuyUnit());
		// The original price shows only when it parses as a number above zero: "12.5" is shown
		// struck through, "0" or empty hides it, and unparseable text throws and is hidden in the
		// catch.
		try {
			if (!AbStrUtil.isEmply(spec.getOriginalPrice())
					&& Float.parseFloat(spec.getOriginalPrice()) > 0) {
				bMonery.setVisibility(View.VISIBLE);
				bMonery.setText(spec.getOriginalPrice());
			} else {
				bMonery.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			bMonery.setVisibility(View.GONE);
		}
		mImageLoader.display(img, AbImageUtil.getImgUrl(spec.getImg()
				.getPicThumbnail()));
		nameDes.setText(spec.getContent());
	}

	/**
	 * Decides both the OK button label and which path confirmation takes.
	 */
	private boolean isBuy() {
		return commodity.getBuyCategory().equals("buy") ? true : false;
	}

	// 创建动画图层
	private ViewGroup createAnimLayout() {
		// Casts context to Activity, so this needs an Activity context; the transparent full-size
		// layer is added to the window's decor view so animated views can move across the whole
		// screen.
		ViewGroup rootView = (ViewGroup) ((Activity) context).getWindow()
				.getDecorView();
		LinearLayout animLayout = new LinearLayout(context);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		animLayout.setLayoutParams(lp);
		animLayout.setBackgroundResource(android.R.color.transparent);
		rootView.addView(animLayout);
		return animLayout;
	}

	/**
	 * Positions the view inside the layer by setting its left and top margins to the given screen
	 * coordinates.
	 */
	private View addViewToAnimLayout(final ViewGroup vg, final View view,
			int[] location) {
		int x = location[0];
		int y = location[1];
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.leftMargin = x;
		lp.topMargin = y;
		view.setLayoutParams(lp);
		return view;
	}

	/**
	 * Moves a view from its start location toward the bottom right of the screen, stopping 41dp
	 * short horizontally and 36dp vertically.
	 */
	private void setAnim(final View v, int[] start_location) {
		anim_mask_layout = null;
		anim_mask_layout = createAnimLayout();
		anim_mask_layout.addView(v);
		View view = addViewToAnimLayout(anim_mask_layout, v, start_location);
		int[] end_location = {
				AbAppUtil.getDisplayMetrics(context).widthPixels,
				AbAppUtil.getDisplayMetrics(context).heightPixels };

		// Example: screen width 1080, start x 200 and 41dp at density 3 (123px) give endX 757.
		int endX = end_location[0] - start_location[0]- AbViewUtil.dpToPx(context.getResources(), 41);// 动画位移的X坐标
		int endY = end_location[1] - start_location[1]- AbViewUtil.dpToPx(context.getResources(), 36);// 动画位移的y坐标
		TranslateAnimation translateAnimationX = new TranslateAnimation(0, endX,
				0, 0);
		translateAnimationX.setInterpolator(new LinearInterpolator());
		translateAnimationX.setRepeatCount(0);// 动画重复执行的次数
		translateAnimationX.setFillAfter(true);

		TranslateAnimation translateAnimationY = new TranslateAnimation(0, 0, 0,
				endY);
		translateAnimationY.setInterpolator(new AccelerateInterpolator());
		translateAnimationY.setRepeatCount(0);// 动画重复执行的次数
		translateAnimationX.setFillAfter(true);

		// Linear horizontal motion combined with accelerating vertical motion makes the view fall
		// in a curve; the 600 ms duration set here covers both, and the view is hidden when the
		// set ends.
		AnimationSet set = new AnimationSet(false);
		set.setFillAfter(false);
		set.addAnimation(translateAnimationY);
		set.addAnimation(translateAnimationX);
		set.setDuration(600);// 动画的执行时间
		view.startAnimation(set);

		/**
		 * 为动画加监听器
		 */
		set.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				v.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				v.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * Supplies one text cell per spec for the grid; its styling matches the reset logic in the
	 * grid click handler.
	 */
	private class NormsAdapter extends MyBaseAdapter {
		private List<Commodity.Spec> list;

		public NormsAdapter(Context context, List<Commodity.Spec> list) {
			super(context);
			this.list = list;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(ShowBuyDetail.this.context).inflate(
						R.layout.norms_item, null);
				holder.nTextview = (TextView) convertView
						.findViewById(R.id.norms_textview);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.nTextview.setText(list.get(position).getName());
			// On-sale default specs start highlighted green, other on-sale specs get a grey
			// outline, and sold-out specs get white text on grey.
			if (list.get(position).getIsSal() == 1) {
				if (list.get(position).getIsDefault() == 1) {
					holder.nTextview.setBackgroundResource(R.drawable.green_true);
				} else {
					holder.nTextview
							.setBackgroundResource(R.drawable.corners_grey_no_bg);
				}
				holder.nTextview.setTextColor(Color.parseColor("#555555"));
			} else {
				holder.nTextview.setTextColor(Color.parseColor("#FFFFFF"));
				holder.nTextview
						.setBackgroundResource(R.drawable.corners_grey_5);
			}
			// Height is set on every bind so recycled cells stay 30dp tall.
			holder.nTextview.setHeight(AbViewUtil.dpToPx(ShowBuyDetail.this.context.getResources(), 30));
			return convertView;
		}
	}

	/**
	 * Kept as the view tag so a recycled cell skips findViewById.
	 */
	static class ViewHolder {
		TextView nTextview;
	}

	private IConfirm mIConfirm;

	/**
	 * Returns this so the callback can be chained onto the constructor call.
	 */
	public ShowBuyDetail SetIConfirm(IConfirm mIConfirm) {
		this.mIConfirm = mIConfirm;
		return this;
	}

	public interface IConfirm {
		void confirm();
	}

}
