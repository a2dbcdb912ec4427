package com.evbevan.www.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.evbevan.www.R;
import com.evbevan.www.fragment.ShopCarFragment;
import com.evbevan.www.global.BaseActivity;
import com.evbevan.www.util.ab.util.AbViewUtil;
import com.evbevan.www.widget.view.TitleBar;

/**
 * 购物车详情
 * @ClassName: ShopCartActivity.java
 */
public class ShopCartActivity extends BaseActivity {
	
	/**
	 * Created in onCreate and added under TAG on a fresh start, so onStart can look it up again
	 * with findFragmentByTag.
	 */
	private ShopCarFragment shopCarFragment;

	private String TAG = "fragm";
	
	private FragmentManager fragmentManager;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setAbContentView(R.layout.activity_shop_car);
		
		shopCarFragment = new ShopCarFragment();
		
		fragmentManager = this.getSupportFragmentManager();

		// A screen recreated from saved state already has the fragment back under TAG.
		if (savedInstanceState == null) {
			FragmentTransaction transaction = fragmentManager.beginTransaction();
			transaction.add(R.id.shop_order_fragment, shopCarFragment, TAG);
			// The transaction goes on the back stack, which is why onKeyDown finishes the activity
			// itself instead of leaving Back to pop it.
			transaction.addToBackStack(TAG);
			transaction.commit();
		}
		
		// Runs the add at once, so the fragment is attached before onStart looks it up by TAG.
		fragmentManager.executePendingTransactions();
		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the screen directly; other keys keep their usual behaviour.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		
		ShopCarFragment fragm = (ShopCarFragment)fragmentManager.findFragmentByTag(TAG);
		// Pins the fragment's bottom bar to the parent bottom at 46 dp high and hides its buy
		// button on this screen.
		RelativeLayout.LayoutParams params=new RelativeLayout.LayoutParams(android.widget.RelativeLayout.LayoutParams.WRAP_CONTENT, 
				AbViewUtil.dpToPx(getResources(), 46));
		params.setMargins(0, 0, 0, 0);
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		fragm.haveLayout.setLayoutParams(params);
		fragm.goBuy.setVisibility(View.GONE);
		
	}
	
	
	@Override
	protected void initHeader() {
		super.initHeader();
		//标题栏
		TitleBar titleBar = new TitleBar(this, null);
		titleBar.showBackButton();
	}
}
