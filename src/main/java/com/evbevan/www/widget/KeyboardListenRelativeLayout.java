package com.evbevan.www.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * 监听软键盘弹出/收起的RelativeLayout（窗口为adjustResize时，键盘弹出使本布局变矮，收起时恢复）。
 */
public class KeyboardListenRelativeLayout extends RelativeLayout {
	public static final int KEYBOARD_STATE_INIT = -1;
	public static final int KEYBOARD_STATE_HIDE = -2;
	public static final int KEYBOARD_STATE_SHOW = -3;

	private IOnKeyboardStateChangedListener listener;

	public interface IOnKeyboardStateChangedListener {
		void onKeyboardStateChanged(int state);
	}

	public KeyboardListenRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnKeyboardStateChangedListener(IOnKeyboardStateChangedListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (listener == null || oldh == 0 || w != oldw || h == oldh) {
			return;
		}
		listener.onKeyboardStateChanged(h < oldh ? KEYBOARD_STATE_SHOW : KEYBOARD_STATE_HIDE);
	}
}
