/*
 * Feeds a horizontal list with two cart-item lists laid end to end: positions below
 * storageBoxs.size() read from storageBoxs, and later positions read from coupons, shifted back by
 * that size. Each tile shows the quantity with the first spec's buy unit and that spec's
 * thumbnail. The delete icon opens a confirmation dialog; its listener calls dataRemove, which
 * posts a cart-edit request with delete set to 1 and num set to 0. On result "0000", the item is
 * removed from the caller's list, the horizontal view is hidden once both lists are empty, and the
 * adapter refreshes.
 */
package com.evbevan.www.adapter;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.evbevan.www.R;
import com.evbevan.www.bean.Commodity;
import com.evbevan.www.bean.ShopCart;
import com.evbevan.www.util.ab.http.AbHttpUtil;
import com.evbevan.www.util.ab.http.AbMapHttpResponseListener;
import com.evbevan.www.util.ab.http.AbRequestParams;
import com.evbevan.www.util.ab.image.AbImageLoader;
import com.evbevan.www.util.ab.util.AbDialogUtil;
import com.evbevan.www.widget.dialog.CustomAlertDialog;
import com.evbevan.www.widget.dialog.CustomAlertDialog.Builder;
import com.evbevan.www.widget.horizontal.HorizontialListView;

import java.util.List;
import java.util.Map;

public class HorizontalScrollViewAdapter extends BaseAdapter{
	
	private Context context;
	private AbImageLoader imageLoader;
	private HorizontialListView horizontialListView;

	private List<ShopCart.Commodityes> storageBoxs;
	private List<ShopCart.Commodityes> coupons;


	public HorizontalScrollViewAdapter(Activity instance, List<ShopCart.Commodityes> storageBoxs,List<ShopCart.Commodityes> coupons, HorizontialListView storageScrollView) {
		this.context = instance; 
		horizontialListView = storageScrollView;
		this.storageBoxs = storageBoxs;
		this.coupons = coupons;
		// A dedicated loader shows the error image when a thumbnail fails and the empty image when
		// no URL is given.
		imageLoader = new AbImageLoader(context);
		imageLoader.setErrorImage(R.drawable.image_error);
		imageLoader.setEmptyImage(R.drawable.image_empty);
	}

	@Override
	public int getCount() {
		// Both lists must be non-null; the count is simply their combined size.
		return storageBoxs.size()+coupons.size();
	}

	@Override
	public Object getItem(int position) {
		Object o=null;
		// Example: with 3 storage items and 2 coupons, position 4 maps to coupons.get(1).
		if(position>=storageBoxs.size()){
			Log.d("HorizontalScrollViewAda", "coupons.get(i):"+coupons.get(position-storageBoxs.size()));
			o= coupons.get(position-storageBoxs.size());
		}else{
			o= storageBoxs.get(position);
		}
		return o;
	}

	@Override
	public long getItemId(int position) { 
		return position;
	}

	@Override
	public View getView(final int i, View view, ViewGroup viewGroup) {
		ViewHolder holder;
		if (view == null) {
			holder = new ViewHolder();    
			view = LayoutInflater.from(context).inflate(R.layout.storage_shop_item, null);  
			holder.delete = (ImageView) view.findViewById(R.id.a_plus_sign);
			holder.num = (TextView) view.findViewById(R.id.number_weight);
			holder.product = (ImageView) view.findViewById(R.id.storage_goods);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		if(i<storageBoxs.size()&&storageBoxs.size()!=0){
			holder.num.setText(storageBoxs.get(i).getNum() + storageBoxs.get(i).getCommodity().getSpec().get(0).getBuyUnit());
			holder.product.setVisibility(View.VISIBLE);
			imageLoader.display(holder.product, storageBoxs.get(i).getCommodity().getSpec().get(0).getImg().getPicThumbnail());
		}else if(coupons.size()!=0 ){
			// Coupon positions are shifted back by the storage count, matching the mapping used in
			// getItem.
			ShopCart.Commodityes coupon = coupons.get(i-storageBoxs.size());
			holder.num.setText(coupon.getNum() + coupon.getCommodity().getSpec().get(0).getBuyUnit());
			holder.product.setVisibility(View.VISIBLE);
			imageLoader.display(holder.product, coupon.getCommodity().getSpec().get(0).getImg().getPicThumbnail());
		}
		// The listener is reattached on every bind, so a recycled tile always deletes the position
		// it currently shows.
		holder.delete.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				CustomAlertDialog cad=new Builder(context)
				.setTitle("", "不使用此物品？")
				.setOperateTwo("取消", "确认")
				.setOperateOneListener(new Builder.OperateOneListener() {
					@Override
					public void click(){
						// The registered listener sends this tile's combined position to
						// dataRemove, which splits it back into a list and an index.
						dataRemove(i);
					}
				}).create();
				cad.show();
			}
		});
		return view;
	}
	private void dataRemove(final int position){
		// The progress dialog stays up until the request's onFinish callback removes it.
		AbDialogUtil.showMyProgressNobgDialog(context, "加载中");
		AbRequestParams params = new AbRequestParams(context);
		List<ShopCart.Commodityes> dataList = storageBoxs;
		int index=position;
		// The combined position is mapped to a list and a local index; for example, 3 storage
		// items and position 3 give coupons index 0.
		if(position<storageBoxs.size()){
			dataList = storageBoxs;
		}else {
			dataList = coupons;
			index=position- storageBoxs.size();
		}
		// The entry's key tells the server which cart line to delete.
		params.put("key", dataList.get(index).getKey());
		params.put("delete", "1");
		params.put("num", "0");

		// A final copy of the index is needed because the anonymous listener can only capture
		// effectively final locals.
		final int finalIndex = index;
		AbHttpUtil.getInstance(context).post("http://app.neighborhood.example/app/shopping/cart-edit", params, new AbMapHttpResponseListener(){

			@Override
			public void onSuccess(int statusCode, Map<String,Object> content) {
				if(content.get("result").equals("0000")){
					// At response time, the target list is chosen again by comparing the position
					// with the current storage size.
					if(position<storageBoxs.size()){
						storageBoxs.remove(finalIndex);
					}else {
						coupons.remove(finalIndex);
					}
					// Hiding the horizontal view when both lists are empty stops an empty strip
					// from staying on screen.
					if(coupons.size()==0 && storageBoxs.size()==0){
						horizontialListView.setVisibility(View.GONE);
					}
					HorizontalScrollViewAdapter.this.notifyDataSetChanged();
				}else {
					// Any other result leaves the lists unchanged and shows the server's msg text
					// in a toast.
					Toast.makeText(context, ""+content.get("msg"), Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onStart() {
			}

			@Override
			public void onFinish() {
				// onFinish removes the dialog opened at the start of dataRemove, whatever the
				// request's outcome.
				AbDialogUtil.removeDialog(context);
			}

			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
				// A transport failure shows the Throwable's message and leaves both lists as they
				// were.
				Toast.makeText(context, error.getMessage(), Toast.LENGTH_SHORT).show();
			}
		});
	}


	/**
	 * Holds the delete icon, thumbnail and quantity label so each tile looks them up only once.
	 */
	private class ViewHolder {
		ImageView delete, product;
		TextView num;
	}

}
