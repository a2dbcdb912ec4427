package com.evbevan.www.util.ab.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.evbevan.www.util.ab.util.AbViewUtil;
import com.evbevan.www.util.ab.view.ioc.AbIocView;
import com.evbevan.www.util.ab.view.titlebar.AbTitleBar;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * 基础Activity: onCreate puts a title bar above a content area; setAbContentView fills the content
 * area and then binds the @AbIocView fields of the activity's class.
 */
public class AbActivity extends FragmentActivity {

	public LayoutInflater mInflater;

	private AbTitleBar mAbTitleBar;
	private FrameLayout contentLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mInflater = LayoutInflater.from(this);
		RelativeLayout baseLayout = new RelativeLayout(this);
		mAbTitleBar = new AbTitleBar(this);
		mAbTitleBar.setId(View.generateViewId());
		contentLayout = new FrameLayout(this);
		contentLayout.setId(View.generateViewId());
		// The content comes first so that in overlay mode the title bar is drawn over it.
		baseLayout.addView(contentLayout, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		RelativeLayout.LayoutParams barParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				AbViewUtil.dpToPx(getResources(), 48));
		barParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		baseLayout.addView(mAbTitleBar, barParams);
		setTitleBarOverlay(false);
		setContentView(baseLayout);
	}

	public AbTitleBar getTitleBar() {
		return mAbTitleBar;
	}

	/** true: the content fills the screen and the title bar lies over it; false: content below it. */
	public void setTitleBarOverlay(boolean overlay) {
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) contentLayout.getLayoutParams();
		if (overlay) {
			params.removeRule(RelativeLayout.BELOW);
		} else {
			params.addRule(RelativeLayout.BELOW, mAbTitleBar.getId());
		}
		contentLayout.setLayoutParams(params);
	}

	public void setAbContentView(int layoutResID) {
		setAbContentView(mInflater.inflate(layoutResID, contentLayout, false));
	}

	public void setAbContentView(View contentView) {
		contentLayout.removeAllViews();
		contentLayout.addView(contentView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		initIocView();
	}

	/**
	 * Sets each @AbIocView field of this class to findViewById(id); a non-empty click names a
	 * public method taking (View) that a tap on the view calls.
	 */
	private void initIocView() {
		for (Field field : getClass().getDeclaredFields()) {
			AbIocView ioc = field.getAnnotation(AbIocView.class);
			if (ioc == null) {
				continue;
			}
			View view = findViewById(ioc.id());
			try {
				field.setAccessible(true);
				field.set(this, view);
			} catch (IllegalAccessException e) {
				throw new RuntimeException(e);
			}
			if (view != null && ioc.click().length() > 0) {
				final String name = ioc.click();
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							Method m = AbActivity.this.getClass().getMethod(name, View.class);
							m.invoke(AbActivity.this, v);
						} catch (InvocationTargetException e) {
							Throwable cause = e.getCause();
							throw cause instanceof RuntimeException ? (RuntimeException) cause : new RuntimeException(cause);
						} catch (Exception e) {
							throw new RuntimeException(e);
						}
					}
				});
			}
		}
	}
}
