package com.evbevan.www.widget.face;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;

/**
 * 表情按钮 of a reply bar. It also watches its window for the soft keyboard coming up or going
 * down (the visible frame of the window shrinks while it is up) and tells its listener; the owner
 * detaches the listener while the face panel replaces the keyboard.
 */
public class FaceButton extends Button implements ViewTreeObserver.OnGlobalLayoutListener {

	public interface OnImeUiChangeListener {
		void onImeUiChange(boolean shown);
	}

	private OnImeUiChangeListener listener;
	private boolean imeShown;

	public FaceButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnImeUiChangeListener(OnImeUiChangeListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		getViewTreeObserver().addOnGlobalLayoutListener(this);
	}

	@Override
	protected void onDetachedFromWindow() {
		getViewTreeObserver().removeOnGlobalLayoutListener(this);
		super.onDetachedFromWindow();
	}

	@Override
	public void onGlobalLayout() {
		View root = getRootView();
		Rect frame = new Rect();
		root.getWindowVisibleDisplayFrame(frame);
		boolean shown = root.getHeight() - frame.height() > root.getHeight() / 4;
		if (shown != imeShown) {
			imeShown = shown;
			if (listener != null) {
				listener.onImeUiChange(shown);
			}
		}
	}
}
