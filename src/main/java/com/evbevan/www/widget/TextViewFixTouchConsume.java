/*
 * A TextView that counts a touch as used only when LocalLinkMovementMethod finds a ClickableSpan
 * under the finger. For each event, linkHit carries that answer from the movement method back to
 * the view, and any other touch returns false so the parent row receives it.
 */
package com.evbevan.www.widget;

import android.content.Context;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * 含链接的TextView：只有点在链接上时才消费触摸事件，点在别处时事件交给父布局（例如整行的点击）。
 * 配合 {@link LocalLinkMovementMethod} 使用。
 */
public class TextViewFixTouchConsume extends TextView {
	boolean linkHit;

	public TextViewFixTouchConsume(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Reset before each event so an earlier hit cannot carry over.
		linkHit = false;
		boolean res = super.onTouchEvent(event);
		// With any other movement method, the normal TextView result is kept.
		return getMovementMethod() instanceof LocalLinkMovementMethod ? linkHit : res;
	}

	@Override
	public boolean hasFocusable() {
		// 设置了MovementMethod后TextView会变成可获取焦点，这会让ListView的整行点击失效
		return false;
	}

	/** 只处理落在ClickableSpan上的触摸 */
	public static class LocalLinkMovementMethod extends LinkMovementMethod {
		private static LocalLinkMovementMethod sInstance;

		public static LocalLinkMovementMethod getInstance() {
			if (sInstance == null) {
				sInstance = new LocalLinkMovementMethod();
			}
			return sInstance;
		}

		@Override
		public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
			int action = event.getAction();
			// Only down and up are handled; moves return false so they go to the parent.
			if (action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_DOWN) {
				return false;
			}
			// Converts the touch to text layout coordinates by removing padding and adding the
			// scroll.
			int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
			int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
			Layout layout = widget.getLayout();
			ClickableSpan[] link = new ClickableSpan[0];
			if (layout != null) {
				int line = layout.getLineForVertical(y);
				int off = layout.getOffsetForHorizontal(line, x);
				// The offset snaps to the nearest character, so without this check a touch past
				// the end of a line would match that line's last character.
				if (x <= layout.getLineRight(line)) {
					link = buffer.getSpans(off, off, ClickableSpan.class);
				}
			}
			if (link.length == 0) {
				Selection.removeSelection(buffer);
				return false;
			}
			if (action == MotionEvent.ACTION_UP) {
				link[0].onClick(widget);
			} else {
				// On down the link is selected and highlighted; its click fires on up.
				Selection.setSelection(buffer, buffer.getSpanStart(link[0]), buffer.getSpanEnd(link[0]));
			}
			if (widget instanceof TextViewFixTouchConsume) {
				((TextViewFixTouchConsume) widget).linkHit = true;
			}
			return true;
		}
	}
}
