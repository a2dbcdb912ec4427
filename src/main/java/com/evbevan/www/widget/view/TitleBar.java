/*
 * Configures the AbTitleBar that belongs to an AbActivity: its title text, background, centring
 * and optional buttons on both sides. All right-side actions share one view inflated from
 * share_head_right by showRight, which inflates it only once per title-bar setup, as tracked by
 * isShowRight. Each show* method then reveals one child of that view and wires its click, so
 * several can be shown together. Most setters re-apply centre gravity after changing the bar.
 */
package com.evbevan.www.widget.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evbevan.www.R;
import com.evbevan.www.activity.BrowserActivity;
import com.evbevan.www.activity.SearchActivity;
import com.evbevan.www.bean.browser.Url;
import com.evbevan.www.util.ShareUtil;
import com.evbevan.www.util.ab.activity.AbActivity;
import com.evbevan.www.util.ab.image.AbImageLoader;
import com.evbevan.www.util.ab.util.AbStrUtil;
import com.evbevan.www.util.ab.util.AbViewUtil;
import com.evbevan.www.util.ab.view.titlebar.AbTitleBar;

public class TitleBar {

	private AbTitleBar titleBar;
	/**
	 * Guards against adding the right view twice; reset whenever the right views are cleared so
	 * the next showRight inflates a fresh one.
	 */
	private boolean isShowRight = false;
	/**
	 * Null until the first show* call that needs it.
	 */
	private View rightView;
	private Activity activity;
	private AbImageLoader mImageLoader;

	/**
	 * The activity must be an AbActivity, or the cast throws.
	 */
	public TitleBar(Activity activity, String title) {
		this.activity = activity;
		titleBar = ((AbActivity) activity).getTitleBar();
		setTitleBar(title);
	}
	
	public TitleBar(Activity activity, String title,boolean isNoBg) {
		this.activity = activity;
		titleBar = ((AbActivity) activity).getTitleBar();
		// With no background the title argument is ignored and the title stays empty.
		if (isNoBg) {
			setTitleBarNobg();
		}else
			setTitleBar(title);
		
	}
	
	/**
	 * Normal style: white title text on the titlebar_bg drawable, with any right views removed.
	 */
	private void setTitleBar(String text){
		titleBar.setTitleText(text);
		titleBar.getTitleTextButton().setTextColor(Color.rgb(255, 255, 255));
		titleBar.setTitleBarBackground(R.drawable.titlebar_bg);
		titleBar.clearRightView();
		center();
	}
	private void setTitleBarNobg(){
		titleBar.setTitleText("");
		titleBar.setTitleBarBackground(R.color.transparent);
		// The bar becomes transparent and is put into overlay mode on the activity.
		titleBar.clearRightView();
		((AbActivity) activity).setTitleBarOverlay(true);
		center();
	}
	
	public void setTitleBarBackground(int res){
		titleBar.setTitleText("");
		titleBar.setTitleBarBackground(res);
		titleBar.clearRightView();
		// Cleared together with clearRightView so that a later show* call adds a new right view
		// instead of looking for children in the removed one.
		isShowRight = false;
		((AbActivity) activity).setTitleBarOverlay(true);
		center();
	}

	private void showRight() {
		if (!isShowRight) {
			rightView = ((AbActivity) activity).mInflater.inflate(
					R.layout.share_head_right, null);
			titleBar.addRightView(rightView);
			center();
			isShowRight = true;
		}
	}

	public AbTitleBar getTitleBar() {
		return titleBar;
	}

	public View getRightView() {
		return rightView;
	}

	public void center() {
		titleBar.setTitleBarGravity(Gravity.CENTER, Gravity.CENTER);
	}

	/**
	 * Uses the standard back drawable; tapping the logo closes the activity.
	 */
	public void showBackButton() {
		titleBar.setLogo(R.drawable.button_selector_back);
		showBackButton(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				activity.finish();
			}
		});

	}
	public void showBackButtonNobg() {
		titleBar.setLogo(R.drawable.nobg_back_seletor);
		// The no-background back button is given a 30dp square logo with a 12dp left margin,
		// centred vertically.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				AbViewUtil.dpToPx(activity.getResources(), 30), AbViewUtil.dpToPx(activity.getResources(), 30));
		params.leftMargin=AbViewUtil.dpToPx(activity.getResources(), 12);
		params.gravity=Gravity.CENTER_VERTICAL;
		titleBar.getLogoView().setLayoutParams(params);
		showBackButton(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				activity.finish();
			}
		});
		
	}

	/**
	 * The listener goes on the logo view, so whatever logo is set acts as the back button.
	 */
	public void showBackButton(OnClickListener listener) {
		titleBar.getLogoView().setOnClickListener(
				listener);
		center();
	}

	/**
	 * Reveals the text button in the shared right view; calling it again only replaces the text
	 * and listener.
	 */
	public void showTextButton(String text, OnClickListener listener) {
		showRight();
		Button button = (Button) rightView.findViewById(R.id.right_btn);
		button.setText(text);
		button.setOnClickListener(listener);
		button.setVisibility(View.VISIBLE);
		center();
	}
	public void showPerson(OnClickListener listener) {
		showRight();
		Button button = (Button) rightView.findViewById(R.id.person_btn);
		button.setOnClickListener(listener);
		button.setVisibility(View.VISIBLE);
		center();
	}
	public void showPersonCall(OnClickListener clistener) {
		showRight();
		Button cbutton = (Button) rightView.findViewById(R.id.call_btn);
		cbutton.setOnClickListener(clistener);
		cbutton.setVisibility(View.VISIBLE);
		center();
	}

	/**
	 * The text label and the image are each shown only when the Url's button field is non-empty,
	 * but the clickable layout is always shown.
	 */
	public void showPublicButton(final Url url,boolean nav) {
		showRight();
		// A new image loader is created on each call, with fallback images for load errors and
		// empty results.
		mImageLoader=new AbImageLoader(activity);
		mImageLoader.setErrorImage(R.drawable.image_error);
		mImageLoader.setEmptyImage(R.drawable.image_empty);
		LinearLayout pubLayout=(LinearLayout) rightView
				.findViewById(R.id.public_layout);
		ImageView pubBtn= (ImageView) rightView
				.findViewById(R.id.public_btn);
		TextView pubTxt=(TextView) rightView.findViewById(R.id.public_txt);
		if (!AbStrUtil.isEmpty(url.getBtn().getValue())) {
			pubTxt.setText(url.getBtn().getValue());
			pubTxt.setVisibility(View.VISIBLE);
		} 
		if (!AbStrUtil.isEmpty(url.getBtn().getImg())) {
			mImageLoader.display(pubBtn, url.getBtn().getImg());
			pubBtn.setVisibility(View.VISIBLE);
		}
		pubLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Builds a fresh Url from the button's title and link, showing the title but not
				// the share, car or service parts, and opens it in BrowserActivity under the "url"
				// extra.
				Url newurl=new Url();
				newurl.setTitle(url.getBtn().getTitle());
				newurl.setUrl(url.getBtn().getUrl());
				newurl.setShowTitle(1);
				newurl.setShowShare(0);
				newurl.setShowCar(0);
				newurl.setShowService(0);
				Intent intent=new Intent(activity, BrowserActivity.class);
				intent.putExtra("url", newurl);
				activity.startActivity(intent);
			}
		});
		pubLayout.setVisibility(View.VISIBLE);
		center();
	}
	
	
	/**
	 * Picks the plain or no-background share view by isNoBg; a click hands the given Url and
	 * activity to ShareUtil.share.
	 */
	public void showShare(final Url url,boolean isNoBg) {
		showRight();
		TextView rightBtn ;
		if (isNoBg) {
			rightBtn=(TextView) rightView.findViewById(R.id.share_btn_nobg);
		}else {
			rightBtn=(TextView) rightView.findViewById(R.id.share_btn);
		}
		rightBtn.setVisibility(View.VISIBLE);
		rightBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ShareUtil.share(url, activity);
			}
		});
		
	}
	
	/**
	 * Reveals the search frame in the right view; tapping it starts SearchActivity.
	 */
	public void showSearch(){
		showRight();
		FrameLayout rightBtn=(FrameLayout) rightView.findViewById(R.id.search_btn);
		rightBtn.setVisibility(View.VISIBLE);
		rightBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				activity.startActivity(new Intent(activity, SearchActivity.class));
				
			}
		});
	}

}
