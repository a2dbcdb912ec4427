package com.evbevan.www.global;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evbevan.www.util.SharePreferenceUtil;
import com.evbevan.www.util.ab.util.AbToastUtil;

/**
 * Fragment基类
 * The content view is built once, by initView, initHeader, setListener and processLogic in the
 * first onCreateView, and handed back again on every later onCreateView (a tab that is attached
 * again, a retained instance). onUserVisible() runs each time the fragment becomes visible again
 * after its first showing: a later setUserVisibleHint(true) (pager pages) or onHiddenChanged(false)
 * (show after hide). Re-attaching a tab goes through onResume instead.
 */
public abstract class SHBaseFragment extends Fragment {

	protected SharePreferenceUtil spUtil;
	protected PointPreferenceUtil pUtil;
	/**
	 * 内容视图
	 */
	protected View mContentView;
	private ViewGroup mContainer;
	private boolean mIsFirstVisible = true;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		spUtil = SharePreferenceUtil.getInstance(activity.getApplicationContext());
		pUtil = PointPreferenceUtil.getInstance(activity.getApplicationContext());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (mContentView == null) {
			mContainer = container;
			initView(savedInstanceState);
			initHeader(savedInstanceState);
			setListener();
			processLogic(savedInstanceState);
		} else {
			ViewGroup parent = (ViewGroup) mContentView.getParent();
			if (parent != null) {
				parent.removeView(mContentView);
			}
		}
		return mContentView;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser) {
			if (mIsFirstVisible) {
				mIsFirstVisible = false;
			} else if (mContentView != null) {
				onUserVisible();
			}
		}
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (!hidden && mContentView != null) {
			onUserVisible();
		}
	}

	/**
	 * 设置内容视图
	 */
	protected void setContentView(int layoutResID) {
		mContentView = LayoutInflater.from(getActivity()).inflate(layoutResID, mContainer, false);
	}

	/**
	 * 查找View
	 */
	@SuppressWarnings("unchecked")
	protected <VT extends View> VT getViewById(int id) {
		return (VT) mContentView.findViewById(id);
	}

	/**
	 * 提示信息
	 */
	protected void showToast(String text) {
		AbToastUtil.showToast(BaseApplication.getInstance(), text);
	}

	/**
	 * 初始化View, must call setContentView
	 */
	protected abstract void initView(Bundle savedInstanceState);

	/**
	 * 初始化标题栏
	 */
	protected abstract void initHeader(Bundle savedInstanceState);

	/**
	 * 设置监听器
	 */
	protected abstract void setListener();

	/**
	 * 处理业务逻辑
	 */
	protected abstract void processLogic(Bundle savedInstanceState);

	/**
	 * 再次对用户可见时调用
	 */
	protected abstract void onUserVisible();
}
