/*
 * Binds a list of Orders into order cards for a list view, with each card showing status, prices,
 * a nested grid of status radios and a swipe-menu list of the order's commodities. Which action
 * buttons are live comes from each order's showButtons keys. Their labels come from the
 * name-to-label map that setButtons fills, so setButtons should run before rows are drawn;
 * otherwise "" + null puts the text "null" on a button. One popup window is shared by all rows for
 * cancel, edit and delete. Actions post to the server and either reload through
 * MyOrderActivity.initData("0") or drop the row locally.
 */
package com.evbevan.www.adapter;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.os.Build;
import android.text.Html;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evbevan.www.R;
import com.evbevan.www.activity.AfterSalesActivity;
import com.evbevan.www.activity.BrowserActivity;
import com.evbevan.www.activity.GroupShopActivity;
import com.evbevan.www.activity.InAfterSalesActivity;
import com.evbevan.www.activity.MoneryActivity;
import com.evbevan.www.activity.MyOrderActivity;
import com.evbevan.www.activity.ShopOrderActivity;
import com.evbevan.www.bean.Commodity;
import com.evbevan.www.bean.Order;
import com.evbevan.www.bean.Orders;
import com.evbevan.www.bean.browser.Url;
import com.evbevan.www.global.Common;
import com.evbevan.www.global.MyBaseAdapter;
import com.evbevan.www.util.UtilTookis;
import com.evbevan.www.util.ab.fragment.AbAlertDialogFragment;
import com.evbevan.www.util.ab.http.AbHttpUtil;
import com.evbevan.www.util.ab.http.AbMapHttpResponseListener;
import com.evbevan.www.util.ab.http.AbRequestParams;
import com.evbevan.www.util.ab.image.AbImageLoader;
import com.evbevan.www.util.ab.util.AbDateUtil;
import com.evbevan.www.util.ab.util.AbDialogUtil;
import com.evbevan.www.util.ab.util.AbStrUtil;
import com.evbevan.www.util.ab.util.AbViewUtil;
import com.evbevan.www.widget.CircleAllImageView;
import com.evbevan.www.widget.NestGridView;
import com.evbevan.www.widget.SwipeMenu;
import com.evbevan.www.widget.SwipeMenuCreator;
import com.evbevan.www.widget.SwipeMenuItem;
import com.evbevan.www.widget.SwipeMenuListView;
import com.evbevan.www.widget.dialog.CustomAlertDialog;
import com.evbevan.www.widget.dialog.CustomDialog;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * mInflater, mContext and showToast are used below but not declared here, so they come from
 * MyBaseAdapter; mContext is cast to MyOrderActivity in several callbacks, so this adapter must be
 * hosted by that activity.
 */
public class MyOrderAdapter extends MyBaseAdapter {

    /**
     * Listeners hold row positions that index into this list, so replacing or shrinking it must be
     * followed by a redraw before old listeners fire.
     */
    private List<Orders> ordersList;
    private AbImageLoader imageLoader;

    /**
     * Maps a button key such as "waitPay" or "cancel" to its display label; rows and the popup
     * look labels up by key at bind and click time.
     */
    private Map<String, Object> map;
    /**
     * Inflated once and reused by every row's popup, so each StatusClickListener click rewires its
     * four text views for the clicked order.
     */
    private View popupView;
    private List<Order.Buttons> buttons;

    /**
     * Cancel reasons shown in the cancel dialog; the index picked there is passed to cancelOrder,
     * which reads the remark back from this list.
     */
    private List<String> cancelList;

    /**
     * Indexed by the swipe menu's view type in createMenu, so view types 0, 1 and 2 pick these
     * three labels in order.
     */
    private String[] afterSale = {"售后", "售后中", "已售后"};
    private Context context;
    private PopupWindow mWindow;
    private String paytype;
    /**
     * Replaced on every getView call, so it holds the grid adapter of whichever row was bound
     * last, not of any fixed row.
     */
    public NestGridViewAdapter gridViewAdapter;
    /**
     * Read on each bind, so every row rebound while this is true closes its commodity swipe menu.
     */
    public boolean judge; //为true时关闭内部列表的侧滑菜单
    private String nowTime;

    public MyOrderAdapter(Context context, List<Orders> ordersList) {
        super(context);
        this.context = context;
        this.ordersList = ordersList;
        
        // The error and empty placeholders are set once here and shared by the commodity lists and
        // the delivery dialog that use this loader.
        imageLoader = new AbImageLoader(context);
        imageLoader.setErrorImage(R.drawable.image_error);
        imageLoader.setEmptyImage(R.drawable.image_empty);

        // Inflated with no parent, so the popup layout's root size attributes are not applied; the
        // window below sizes itself to WRAP_CONTENT instead.
        popupView = mInflater.inflate(R.layout.order_popu, null);

        mWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        map = new LinkedHashMap<>();

        buttons = new ArrayList<>();
        cancelList = new ArrayList<>();
    }
    
    /**
     * Copies both lists into adapter-owned lists by clearing and refilling, so later changes to
     * the caller's lists do not show here. The label map is never cleared: a name seen again
     * overwrites its label, and names from earlier calls stay in the map.
     */
    public void setButtons(List<Order.Buttons> buttons, String timeNow,List<String> cancelRemarks) {
        this.buttons.clear();
        this.buttons.addAll(buttons);

        nowTime = timeNow;

        cancelList.clear();
        cancelList.addAll(cancelRemarks);

        // A duplicate name in one call keeps the label of its last occurrence.
        for (int i = 0; i < this.buttons.size(); i++) {
            map.put(this.buttons.get(i).getName(), this.buttons.get(i).getLabel());
        }
    }

    /**
     * Only swaps the reference; the caller must call notifyDataSetChanged for the list view to
     * redraw.
     */
    public void setDataList(List<Orders> ordersList) {
        this.ordersList = ordersList;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list view shows no rows instead of failing.
        return ordersList != null && ordersList.size() > 0 ? ordersList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return ordersList != null && ordersList.size() > 0 ? ordersList.get(position) : position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public PopupWindow getPopupWindow() {
        return mWindow;
    }

    /**
     * Caches the card's child views once per inflated row, so recycled rows skip the findViewById
     * lookups.
     */
    static class ViewHolder {
        TextView date;
        NestGridView nestGridView;
        SwipeMenuListView sListView;
        TextView note;
        LinearLayout statusArrow;
        TextView payBtn;
        TextView orderNumber;
        ImageView downArrow;
        TextView jiedanIcon;
        View jLine;
        TextView jText;
        TextView oStatus;
        TextView oTimes;
        TextView orderType;
        TextView preferential;
        TextView preferentialDown;
        TextView updateMsg;
        TextView sum;
        TextView sendcost;
        TextView goodNums;
        TextView ctTextView;

        View bottomLine;
        RelativeLayout cTview;//可用爬币布局
        RelativeLayout pTview;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // A non-null convertView is a recycled row, so every field below must be set in both
        // branches of each condition or stale values from another order stay visible.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.super_market_item, parent, false);
            holder = new ViewHolder();
            holder.date = (TextView) convertView.findViewById(R.id.tuan_date);
            holder.sum = (TextView) convertView.findViewById(R.id.tuan_sum);
            holder.sListView = (SwipeMenuListView) convertView.findViewById(R.id.item_listview);
            holder.note = (TextView) convertView.findViewById(R.id.note);
            holder.statusArrow = (LinearLayout) convertView.findViewById(R.id.status_arrow);
            holder.payBtn = (TextView) convertView.findViewById(R.id.pay_btn);
            holder.orderNumber = (TextView) convertView.findViewById(R.id.order_number);
            holder.downArrow = (ImageView) convertView.findViewById(R.id.down_arrow);
            holder.jiedanIcon = (TextView) convertView.findViewById(R.id.jiedan);
            holder.jLine = convertView.findViewById(R.id.jiedan_line);
            holder.jText = (TextView) convertView.findViewById(R.id.j_text);
            holder.oStatus = (TextView) convertView.findViewById(R.id.o_status);
            holder.oTimes = (TextView) convertView.findViewById(R.id.order_times);
            holder.nestGridView = (NestGridView) convertView.findViewById(R.id.nest_gridview);
            holder.orderType = (TextView) convertView.findViewById(R.id.order_type);
            holder.preferential = (TextView) convertView.findViewById(R.id.preferential_money);
            holder.preferentialDown = (TextView) convertView.findViewById(R.id.down_preferential);
            holder.updateMsg = (TextView) convertView.findViewById(R.id.update_msg);
            holder.sendcost = (TextView) convertView.findViewById(R.id.sendcost);
            holder.pTview = (RelativeLayout) convertView.findViewById(R.id.preferential_text);
            holder.goodNums = (TextView) convertView.findViewById(R.id.good_nums);
            holder.bottomLine = convertView.findViewById(R.id.bottom_line);
            holder.cTview = (RelativeLayout) convertView.findViewById(R.id.coin_text);
            holder.ctTextView = (TextView) convertView.findViewById(R.id.coin);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Declared final so the anonymous menu and item listeners below can use this row's order
        // when they fire later.
        final Orders shopOrder = ordersList.get(position);

        // Column count equals the number of status radios; an order with none gets zero columns
        // and the grid is hidden just below.
        holder.nestGridView.setNumColumns(shopOrder.getStatusRadios().size());
        gridViewAdapter = new NestGridViewAdapter(context, shopOrder ,position);
        holder.nestGridView.setAdapter(gridViewAdapter);

        if (shopOrder.getStatusRadios().size() == 0 ){
            holder.nestGridView.setVisibility(View.GONE);
        }else {
            holder.nestGridView.setVisibility(View.VISIBLE);
        }

        if (judge == true) {
            holder.sListView.smoothCloseMenu();
        }

        // getTime must be a decimal long; Long.parseLong throws NumberFormatException for anything
        // else, failing the whole row.
        holder.date.setText(AbDateUtil.getChatTime(Long.parseLong(shopOrder.getTime())) + "下单");

        // A new listener per bind is needed because the row view is recycled; it captures this
        // bind's position and order and shares the adapter's buttons list.
        holder.statusArrow.setOnClickListener(new StatusClickListener(position, shopOrder, buttons));

        holder.orderType.setText(shopOrder.getTypeExplain());

        //去除 [] 只显示订单号
        if (shopOrder.getStatusRadios().equals("3")) {
            holder.orderNumber.setText("");
            holder.oTimes.setText("" + shopOrder.getCode());
        } else {
            holder.orderNumber.setText("[" + shopOrder.getCode() + "]");
            holder.oTimes.setText(shopOrder.getExplain());//下单的说明
        }

        //显示时间
        if (shopOrder.getExplain() == null || shopOrder.getExplain().equals("")) {
            holder.oTimes.setVisibility(View.GONE);
        } else {
            holder.oTimes.setVisibility(View.VISIBLE);
        }

        //总价
        holder.sum.setText(Html.fromHtml(shopOrder.getSum()));//实付金额

        holder.sendcost.setText(Html.fromHtml(shopOrder.getSendCost()));//配送费

        //惠字
        if (!AbStrUtil.isEmply(shopOrder.getLost())) {
            holder.pTview.setVisibility(View.VISIBLE);
            holder.preferential.setText(Html.fromHtml(shopOrder.getLost()));//总优惠
        } else {
            holder.pTview.setVisibility(View.GONE);
        }

        //可用爬币
        if (Integer.parseInt(shopOrder.getCoinNum()) > 0) {
            holder.cTview.setVisibility(View.VISIBLE);
            holder.ctTextView.setText(shopOrder.getCoinSum());
        } else {
            holder.cTview.setVisibility(View.GONE);
        }

        //订单状态
        if (shopOrder.getStatusButtonKey().equals("onGoing")) {
            holder.oStatus.setText("进行中");
            holder.oStatus.setTextColor(UtilTookis.parseColorFromxml(context, R.color.base_font_blue));
        } else if (shopOrder.getStatusButtonKey().equals("onCancel")) {
            holder.oStatus.setTextColor(Color.parseColor("#808080"));
            holder.oStatus.setText("已取消");
        } else if (shopOrder.getStatusButtonKey().equals("onEnd")) {
            holder.oStatus.setText("已完成");
            holder.oStatus.setTextColor(Color.parseColor("#808080"));
        } else {
            holder.oStatus.setText("");
        }

        //配送方式说明加备注
        holder.note.setText(shopOrder.getSendModeRemark() + shopOrder.getNote());


        //显示皮边按钮
        List<String> showButtons = shopOrder.getShowButtons();

        //修改订单状态逻辑
        if (showButtons.contains("editSendTime") || showButtons.contains("editSendMode")) {
            holder.updateMsg.setText("修改订单");
            holder.updateMsg.setEnabled(true);
            holder.updateMsg.setBackgroundResource(R.drawable.corners_green);
            
            holder.updateMsg.setOnClickListener(new UpdateOrderListener(position));
        } else {
            holder.updateMsg.setEnabled(false);
            holder.updateMsg.setBackgroundResource(R.drawable.corners_grey_p);
        }

        //支付状态逻辑
        if (showButtons.contains("notPay")) {
            holder.payBtn.setEnabled(false);
            holder.payBtn.setBackgroundResource(R.drawable.corners_grey_p);

            holder.payBtn.setText("" + map.get("notPay"));

        } else if (showButtons.contains("waitPay")) {
            holder.payBtn.setEnabled(true);
            holder.payBtn.setText("" + map.get("waitPay"));
            holder.payBtn.setBackgroundResource(R.drawable.corners_green);

            holder.payBtn.setOnClickListener(new PayClickListener(position, shopOrder));
            
        } else if (showButtons.contains("havePay")) {
            holder.payBtn.setText("" + map.get("havePay"));
            holder.payBtn.setBackgroundResource(R.drawable.corners_grey_p);
            holder.payBtn.setEnabled(false);
        } else {
            holder.payBtn.setText("");
            holder.payBtn.setBackgroundResource(R.drawable.corners_grey_p);
            holder.payBtn.setEnabled(false);
        }

        //商品清单
        holder.goodNums.setText("商品清单(" + shopOrder.getCommoditys().size() + ")");
        // A fresh item adapter per bind ties the inner list to this order; its view types drive
        // the swipe menu titles through creator.
        holder.sListView.setAdapter(new SuperOrderItemAdapter(mContext, imageLoader, shopOrder, position));

        holder.sListView.setMenuCreator(creator);

        // 订单商品的内部侧滑listview的点击事件
        holder.sListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                Commodity commodity = shopOrder.getCommoditys().get(position);
                // Extras are filled before the switch so both after-sales screens receive the same
                // order, commodity, image and reason data.
                Intent intent = new Intent();

                intent.putExtra("soid", shopOrder.getId());//订单id
                intent.putExtra("sodid", commodity.getSodid());//详细id
                intent.putExtra("product", commodity.getName());//名字
                intent.putExtra("mode", commodity.getMode());
                intent.putExtra("img", commodity.getImg().getPicThumbnail());//图片
                intent.putStringArrayListExtra("afterSaleReasons", (ArrayList<String>) commodity.getAfterSaleReasons());
                switch (index) {
                    case 0://填写售后
                        // A cancelled order always gets a toast. Otherwise, after-sales opens only
                        // when commodityAfterSales is among the order's keys: status "0" opens
                        // AfterSalesActivity and any other status opens InAfterSalesActivity.
                        // Without that key, the toast depends on whether the send mode name
                        // contains 自提.
                        if (shopOrder.getStatusButtonKey().equals("onCancel")) {
                            showToast("订单已取消");
                        } else {
                            if (shopOrder.getShowButtons().contains("commodityAfterSales")) {
                                String afterSalesStatus = commodity.getAfterSalesStatus();//判断商品的状态
                                if (afterSalesStatus.equals("0")) {
                                    intent.setClass(context, AfterSalesActivity.class);
                                } else {
                                    intent.setClass(context, InAfterSalesActivity.class);
                                }
                                context.startActivity(intent);
                            } else {
                                if (shopOrder.getSendMode().getName().contains("自提")) {
                                    showToast("自提完成可售后");
                                } else {
                                    showToast("送达后可售后");
                                }
                            }
                        }
                        break;
                    case 1:
                        if (shopOrder.getStatusButtonKey().equals("onCancel")) {
                            showToast("订单已取消");
                        }
                        break;
                }
                return false;
            }
        });


        // 订单商品的内部listview的点击事件（商品已售后单独处理，点击跳转售后详情）
        holder.sListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                Commodity commodity = shopOrder.getCommoditys().get(i);

                if (commodity.getAfterSalesStatus().equals("1")) {
                    //用来判断售后中的订单item，正常订单可以点进商品详情H5
                    Intent intent = new Intent(context, InAfterSalesActivity.class);
                    intent.putExtra("soid", shopOrder.getId());//订单id
                    intent.putExtra("sodid", commodity.getSodid());//详细id
                    intent.putExtra("mode", commodity.getMode());
                    context.startActivity(intent);
                } else {
                    if (!AbStrUtil.isEmpty(commodity.getUrl())) {
                        Url url = new Url();
                        url.setTitle(commodity.getName());
                        url.setUrl(commodity.getUrl());
                        // The four display flags are passed to BrowserActivity through the Url
                        // object and take effect there.
                        url.setShowTitle(0);
                        url.setShowShare(0);
                        url.setShowCar(1);
                        url.setShowService(1);
                        Intent intent = new Intent(context, BrowserActivity.class);
                        intent.putExtra("url", url);
                        context.startActivity(intent);
                    }
                }
            }
        });

        // The last row hides its bottom divider; the else branch is needed because a recycled row
        // may have been last before.
        if (position == ordersList.size() - 1) {
            holder.bottomLine.setVisibility(View.GONE);
        } else {
            holder.bottomLine.setVisibility(View.VISIBLE);
        }

        return convertView;
    }

    /**
     * View types 0 to 2 (the commodity's after-sales status) get the same single-item menu, and
     * any other view type gets an empty menu.
     */
    SwipeMenuCreator creator = new SwipeMenuCreator() {
        // The switch leaves every view type other than 0, 1 and 2 with an empty menu, which keeps
        // createMenu's array lookup in range.
        @Override
        public void create(SwipeMenu menu) {
            switch (menu.getViewType()) {
                case 0:
                    createMenu(menu);
                    break;
                case 1:
                    createMenu(menu);
                    break;
                case 2:
                    createMenu(menu);
                    break;
            }
        }
    };



    /**
     * 弹出抢送单框体
     */
    private void showDialog(Map<String, Object> map) {
        View dialogView = LayoutInflater.from(context).inflate(R.layout.rush_send_dialog_layout, null);

        TextView content = (TextView) dialogView.findViewById(R.id.dialog_content);
        CircleAllImageView delivery = (CircleAllImageView) dialogView.findViewById(R.id.delivery_man_imge);
        ImageView callPhone = (ImageView) dialogView.findViewById(R.id.call_phone);
        TextView contentView = (TextView) dialogView.findViewById(R.id.content_describe);

        imageLoader.display(delivery, map.get("img").toString());
        content.setText("" + map.get("name"));

        callPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

               // The number is read from the map when the icon is tapped, not when the dialog is
               // built.
               AbViewUtil.callPhone(context, "" + map.get("phone"));
                
            }
        });

        if (AbStrUtil.isEmply("" + map.get("content"))) {
            contentView.setVisibility(View.GONE);
        } else {
            contentView.setVisibility(View.VISIBLE);
            contentView.setText("" + map.get("content"));
        }

        // One close button with an empty listener; everything the dialog shows is set on
        // dialogView before create.
        CustomAlertDialog cad = new CustomAlertDialog.Builder(mContext)
                .setOperateOne("关闭")
                .setCustomView(dialogView)
                .setTitle("", "")
                .setOperateOneListener(new CustomAlertDialog.Builder.OperateOneListener() {
                    @Override
                    public void click() {
                    }
                })
                .create();

        cad.show();
    }


    /**
     * 取消订单
     */
    @SuppressLint("ShowToast")
    private void cancelOrder(final int pos, int reason) {
        AbDialogUtil.showMyProgressDialog(context, "取消中...");

        AbRequestParams params = new AbRequestParams(context);

        params.put("remark", "" + cancelList.get(reason));
        params.put("soid", "" + ordersList.get(pos).getId());
        params.put("siid", "" + ordersList.get(pos).getId());

        AbHttpUtil.getInstance(context).post("https://app.shop.example/app/order/cancel", params, new AbMapHttpResponseListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onFinish() {
                // onFinish removes the progress dialog opened above whether the request succeeds
                // or fails.
                AbDialogUtil.removeDialog(context);
            }

            @Override
            public void onFailure(int statusCode, String content, Throwable error) {
                showToast(error.getMessage());
            }

            @Override
            public void onSuccess(int statusCode, Map<String, Object> content) {
                // Result "0000" reloads the whole list from the activity instead of patching the
                // row; any other result only shows the server's data text.
                if (("" + content.get("result")).equals("0000")) {
                    ((MyOrderActivity) mContext).initData("0");
                    showToast("" + content.get("data"));
                } else {
                    showToast("" + content.get("data"));
                }
            }
        });
    }


    /**
     * 删除订单
     */
    private void deleteOrder(final int pos) {
        AbDialogUtil.showMyProgressDialog(context, "删除中...");

        AbRequestParams params = new AbRequestParams(context);

        params.put("soid", "" + ordersList.get(pos).getId());

        AbHttpUtil.getInstance(context).post("https://app.shop.example/app/order/delete", params, new AbMapHttpResponseListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onFinish() {
                AbDialogUtil.removeDialog(context);
            }

            @Override
            public void onFailure(int statusCode, String content, Throwable error) {
                showToast(error.getMessage());
            }

            @Override
            public void onSuccess(int statusCode, Map<String, Object> content) {
                // Result "0000" removes the row and "0001" shows the server message; any other
                // code shows nothing and leaves the row.
                if (("" + content.get("result")).equals("0000")) {
                    showToast("" + content.get("data"));
                    // Removing by the captured position shifts later rows up, so listeners bound
                    // before this redraw hold positions one too high until rows are rebound.
                    ordersList.remove(pos);
                    notifyDataSetChanged();
                } else if (("" + content.get("result")).equals("0001")) {
                    showToast("" + content.get("data"));
                }
            }
        });
    }

    /**
     * 调用支付宝/微信支付
     */
    private void showPayWxorAli(final Orders order, final int mPosition, String payType) {
        AbRequestParams params = new AbRequestParams(context);
        params.put("soid", "" + order.getId());
        params.put("payment", payType);

        AbHttpUtil.getInstance(context).post("https://app.shop.example/app/orders/pay", params, new AbMapHttpResponseListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onFinish() {
                AbDialogUtil.removeDialog(context);
            }

            @Override
            public void onFailure(int i, String s, Throwable throwable) {

            }

            @Override
            public void onSuccess(int i, Map<String, Object> content) {
                if (("" + content.get("result")).equals("0000")) {
                    Map resultMap = (Map) content.get("data");
                    String code = (String) resultMap.get("code");
                    String payment=(String)resultMap.get("payment");
                    if (payment.equals("wechat")){
                        Common.wxPay(mContext, (Map) resultMap.get("params"), "3", code);
                    }
                    else if (payment.equals("alipay")){
                        Common.aliPay(mContext, (String) resultMap.get("params"), "3", code);
                    }
                    else{
                        ((MyOrderActivity) mContext).initData("0");
                    }
                } else {
                    showToast("" + content.get("msg"));
                }
            }
        });
    }

    /**
     * 调用钱包/微信/支付宝支付
     */
    private void showPayDialog(final Orders order, final int mPosition) {
        final CustomDialog customDialog = new CustomDialog.Builder(mContext)
                .setTitle("支付方式")
                .addItem("钱包支付", new CustomDialog.ItemClickListener() {
                    @Override
                    public void onClick() {
                        AbRequestParams abRequestParams = new AbRequestParams(context);
                        abRequestParams.put("soid", "" + order.getId());

                        AbHttpUtil.getInstance(context).post("https://app.shop.example/app/orders/pay-before", abRequestParams,
                                new AbMapHttpResponseListener() {
                                    @Override
                                    public void onStart() {

                                    }

                                    @Override
                                    public void onFinish() {
                                        AbDialogUtil.removeDialog(context);
                                    }

                                    @Override
                                    public void onFailure(int i, String s, Throwable throwable) {

                                    }

                                    @Override
                                    public void onSuccess(int i, Map<String, Object> content) {
                                        if (("" + content.get("result")).equals("0000")) {
                                            // This local map shadows the label field and holds
                                            // pay, wallet, balance and allowPay from the preview.
                                            final Map<String, Object> map = (Map<String, Object>) content.get("data");

                                            View payView = mInflater.inflate(R.layout.dialog_pay, null);

                                            TextView buyMoney = (TextView) payView.findViewById(R.id.buy_money);
                                            TextView allMoney = (TextView) payView.findViewById(R.id.all_money);
                                            TextView afterMoney = (TextView) payView.findViewById(R.id.after_money);
                                            TextView btnCancel = (TextView) payView.findViewById(R.id.buy_btn_cancel);
                                            TextView btnOk = (TextView) payView.findViewById(R.id.buy_btn_ok);

                                            // Strips ".00" so whole amounts show without decimals:
                                            // "12.00" becomes "12", while "12.50" stays unchanged.
                                            buyMoney.setText(map.get("pay").toString().replace(".00", ""));
                                            allMoney.setText(map.get("wallet").toString().replace(".00", ""));
                                            afterMoney.setText(map.get("balance").toString());

                                            // allowPay "1" makes the button pay from the wallet
                                            // through submitPay. Any other value marks the balance
                                            // red and turns the button into a link to
                                            // MoneryActivity.
                                            if ("1".equals("" + map.get("allowPay"))) {
                                                btnOk.setText("支付");
                                                btnOk.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        AbDialogUtil.removeDialog(mContext);
                                                        submitPay(mPosition);
                                                    }
                                                });
                                            } else {
                                                afterMoney.setTextColor(Color.RED);
                                                afterMoney.setText("余额不足");
                                                btnOk.setText("去充值");
                                                btnOk.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        AbDialogUtil.removeDialog(mContext);
                                                        mContext.startActivity(new Intent(mContext, MoneryActivity.class));
                                                    }
                                                });
                                            }

                                            btnCancel.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    AbDialogUtil.removeDialog(mContext);
                                                }
                                            });

                                            AbDialogUtil.showDialog(payView);
                                        } else {
                                            showToast("" + content.get("msg"));
                                        }
                                    }
                                });
                    }
                })
                .addItem("微信支付", new CustomDialog.ItemClickListener() {
                    @Override
                    public void onClick() {
                        showPayWxorAli(order, mPosition, "wechat");
                    }
                })
                .addItem("支付宝支付", new CustomDialog.ItemClickListener() {
                    @Override
                    public void onClick() {
                        showPayWxorAli(order, mPosition, "alipay");
                    }
                })
                .create();

        customDialog.show();

    }

    /**
     * 内部提交支付
     */
    private void submitPay(final int mPosition) {
        AbDialogUtil.showMyProgressDialog(mContext, "支付中...");

        AbRequestParams abRequestParams = new AbRequestParams(context);

        abRequestParams.put("money", ordersList.get(mPosition).getSum());
        abRequestParams.put("soid", "" + ordersList.get(mPosition).getId());

        AbHttpUtil.getInstance(mContext).post("https://app.shop.example/app/wallet/pay-out", abRequestParams, new AbMapHttpResponseListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onFinish() {
                AbDialogUtil.removeDialog(mContext);
            }

            @Override
            public void onFailure(int i, String s, Throwable throwable) {
                showToast(throwable.getMessage());
            }

            @Override
            public void onSuccess(int i, Map<String, Object> content) {
                // "0000" shows a success dialog whose close button reloads the list; "0001" offers
                // a recharge screen; any other result shows the server message.
                if (("" + content.get("result")).equals("0000")) {
                    //关闭后刷新数据
                    new CustomAlertDialog.Builder(mContext)
                            .setTitle("", "支付成功")
                            .setOperateOne("关闭")
                            .setOperateOneListener(new CustomAlertDialog.Builder.OperateOneListener() {
                                @Override
                                public void click() {
                                    ((MyOrderActivity) mContext).initData("0");
                                }
                            })
                            .create().show();
                } else if (("" + content.get("result")).equals("0001")) {
                    AbDialogUtil.showAlertDialog(mContext, "支付失败", "钱包余额不足，去充值？", new AbAlertDialogFragment.AbDialogOnClickListener() {
                        @Override
                        public void onPositiveClick() {
                            //去充值
                            mContext.startActivity(new Intent(mContext, MoneryActivity.class));
                        }

                        @Override
                        public void onNegativeClick() {

                        }
                    });
                } else {
                    showToast("" + content.get("msg"));
                }
            }
        });
    }

    //透明的弹窗背景
    private Drawable getDrawable() {
        ShapeDrawable bgdrawable = new ShapeDrawable(new OvalShape());
        bgdrawable.getPaint().setColor(context.getResources().getColor(android.R.color.transparent));
        return bgdrawable;
    }

    //订单中的内部listview的条目售后状态
    private void createMenu(SwipeMenu menu) {
        SwipeMenuItem item = new SwipeMenuItem(context);
        item.setBackground(R.color.brownish_yellow);
        item.setWidth(dp2px(60));
        item.setTitleSize(14);
        item.setTitleColor(Color.parseColor("#FFFFFF"));

        // The view type is the commodity's after-sales status (SuperOrderItemAdapter), which maps
        // to the afterSale labels.
        item.setTitle(afterSale[menu.getViewType()]);
        menu.addMenuItem(item);
    }

    //dp转像素
    private int dp2px(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, mContext.getResources().getDisplayMetrics());
    }

    //订单皮边点击事件
    class StatusClickListener implements View.OnClickListener {
        private int position;
        private Orders shopOrder;
        private List<Order.Buttons> buttons;

        public StatusClickListener(int position, Orders shopOrder, List<Order.Buttons> buttons) {
            this.position = position;
            this.shopOrder = shopOrder;
            this.buttons = buttons;
        }

        @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
        @Override
        public void onClick(View v) {
            mWindow.setOutsideTouchable(true);
            mWindow.setBackgroundDrawable(getDrawable());
            // Shifts the popup 12 dp right and 8 dp up from the anchor's bottom-left corner.
            mWindow.showAsDropDown(v, AbViewUtil.dpToPx(mContext.getResources(), 12), AbViewUtil.dpToPx(mContext.getResources(), -8));

            TextView orderUpdate = (TextView) popupView.findViewById(R.id.update_msg);
            TextView orderDel = (TextView) popupView.findViewById(R.id.order_del);
            TextView cancelOrder = (TextView) popupView.findViewById(R.id.order_opera);
            TextView orderWay = (TextView) popupView.findViewById(R.id.update_way);

            // Keys are matched as substrings of the list's text form, e.g. "[cancel, delete]", not
            // as whole list elements.
            String showButtons = shopOrder.getShowButtons().toString();//显示皮边按钮

            if (showButtons.contains("cancel")) {
                cancelOrder.setEnabled(true);
                cancelOrder.setTextColor(Color.parseColor("#FFFFFF"));

                cancelOrder.setText("" + map.get("cancel"));

                cancelOrder.setOnClickListener(new CancelOrderListener(position));
            } else {
                cancelOrder.setEnabled(false);
                cancelOrder.setTextColor(Color.parseColor("#808080"));
            }

            if (showButtons.contains("editSendTime")) {
                orderUpdate.setText("" + map.get("editSendTime"));
                orderUpdate.setEnabled(true);
                orderUpdate.setTextColor(Color.parseColor("#FFFFFF"));

                orderUpdate.setOnClickListener(new UpdateOrderListener(position));
            } else {
                orderUpdate.setEnabled(false);
                orderUpdate.setTextColor(Color.parseColor("#808080"));
            }

            if (showButtons.contains("editSendMode")) {
                orderWay.setText("" + map.get("editSendMode"));
                orderWay.setEnabled(true);
                orderWay.setTextColor(Color.parseColor("#FFFFFF"));

                orderWay.setOnClickListener(new UpdateOrderListener(position));
            } else {
                orderWay.setEnabled(false);
                orderWay.setTextColor(Color.parseColor("#808080"));
            }

            if (showButtons.contains("delete")) {
                orderDel.setText("" + map.get("delete"));
                orderDel.setEnabled(true);
                orderDel.setTextColor(Color.parseColor("#FFFFFF"));

                orderDel.setOnClickListener(new DeleteOrderListener(position));
            } else {
                orderDel.setEnabled(false);
                orderDel.setTextColor(Color.parseColor("#808080"));
            }
        }
    }

    //订单支付点击事件
    class PayClickListener implements View.OnClickListener {
        private int position;
        private Orders order;

        public PayClickListener(int position, Orders shopOrder) {
            this.position = position;
            this.order = shopOrder;
        }

        @Override
        public void onClick(View v) {
            showPayDialog(order, position);
        }
    }

    //修改订单点击事件
    class UpdateOrderListener implements View.OnClickListener {
        private int position;

        public UpdateOrderListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            mWindow.dismiss();

            //跳转修改订单
            Orders orders = ordersList.get(position);

            Intent intent;

            if (orders.getType() == 3) {
                intent = new Intent(mContext, GroupShopActivity.class);
            } else {
                intent = new Intent(mContext, ShopOrderActivity.class);
            }
            intent.putExtra("isUpdate", true);
            intent.putExtra("soid", "" + orders.getId());
            intent.putExtra("note", "" + orders.getNote());
            // Request code 300 lets MyOrderActivity recognise the edit result in its
            // activity-result callback.
            intent.putExtra("orders", orders);
            ((MyOrderActivity) mContext).startActivityForResult(intent, 300);
        }
    }

    //删除订单点击事件
    class DeleteOrderListener implements View.OnClickListener {
        private int position;

        public DeleteOrderListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            mWindow.dismiss();

            CustomAlertDialog cad = new CustomAlertDialog.Builder(mContext)
                    .setTitle("", "删除后将看不到该订单，确认删除？")
                    .setOperateTwo("取消", "确认删除")
                    .setOperateOneListener(new CustomAlertDialog.Builder.OperateOneListener() {
                        @Override
                        public void click() {
                            deleteOrder(position);
                        }
                    }).create();
            cad.show();
        }
    }

    //取消订单点击事件
    class CancelOrderListener implements View.OnClickListener {
        private int position;

        public CancelOrderListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            mWindow.dismiss();

            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final CustomAlertDialog dialog = new CustomAlertDialog(context, R.style.CustomDialog);
            View layout = inflater.inflate(R.layout.cancel_oeder_dialog, null);

            dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            ListView mListview = (ListView) layout.findViewById(R.id.m_listview);
            final OrderCancelAdapter mAdapter = new OrderCancelAdapter(mContext, cancelList);

            mListview.setAdapter(mAdapter);
            mListview.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

            mListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The position here is the reason's index and shadows the listener's row
                    // position field; the confirm handler below uses the field.
                    mAdapter.setPos(position);
                    mAdapter.notifyDataSetChanged();
                }
            });

            TextView operateCancel = (TextView) layout.findViewById(R.id.operate_cancel);
            operateCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            TextView operateConfirm = (TextView) layout.findViewById(R.id.operate_confirm);
            operateConfirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog is dismissed before the request starts, so only the progress
                    // dialog from cancelOrder stays on screen.
                    dialog.dismiss();
                    cancelOrder(position, mAdapter.getPos());//取消订单
                }
            });

            dialog.setContentView(layout);
            dialog.show();
        }
    }
}
