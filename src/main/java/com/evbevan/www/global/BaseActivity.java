package com.evbevan.www.global;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.evbevan.www.util.SharePreferenceUtil;
import com.evbevan.www.util.ab.activity.AbActivity;
import com.evbevan.www.util.ab.image.AbImageLoader;
import com.evbevan.www.util.ab.util.AbToastUtil;

/**
 * 所有页面的基类
 * onCreate runs, in this order: AbActivity.onCreate, the shared helpers below, initHeader(),
 * initView(). initData() is never called here; subclasses call it themselves when they need it.
 * The constructor and field initializers do not touch the Context, because some callers create an
 * activity with new only to call one of its methods.
 */
public class BaseActivity extends AbActivity {

	/**
	 * 全局参数存储。Static, because DAOs and a few screens read it through the class; the
	 * application sets it as soon as it starts.
	 */
	public static SharePreferenceUtil spUtil;

	/**
	 * 红点提示存储
	 */
	protected PointPreferenceUtil pUtil;

	/**
	 * 图片加载，subclasses may replace it with their own loader.
	 */
	protected AbImageLoader mImageLoader;

	/**
	 * Handler of the main looper, for post and postDelayed.
	 */
	protected Handler handler = new Handler(Looper.getMainLooper());

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		spUtil = SharePreferenceUtil.getInstance(getApplicationContext());
		pUtil = PointPreferenceUtil.getInstance(getApplicationContext());
		mImageLoader = Common.createImageLoader(this);
		initHeader();
		initView();
	}

	/**
	 * 初始化标题栏
	 */
	protected void initHeader() {
	}

	/**
	 * 初始化界面
	 */
	protected void initView() {
	}

	/**
	 * 加载数据，not called by this class.
	 */
	protected void initData() {
	}

	/**
	 * 是否已登录
	 */
	public boolean isLogin() {
		return spUtil.getMiid() != 0;
	}

	/**
	 * 提示信息. Safe from any thread.
	 */
	public void showToast(String text) {
		AbToastUtil.showToast(BaseApplication.getInstance(), text);
	}
}
