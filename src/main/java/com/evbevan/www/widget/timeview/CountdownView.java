/*
 * Counts down to an end time on the elapsed-realtime clock, posting tick on one main-thread
 * Handler that all instances share. Each tick shows the time left and reschedules itself for the
 * next whole-second change. When the time left reaches 0, it shows 00:00:00, calls the end
 * listener once and stops.
 */
package com.evbevan.www.widget.timeview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.Locale;

/**
 * 倒计时：start(毫秒) 后每秒刷新显示"时:分:秒"，到 0 时回调 {@link OnCountdownEndListener}。
 * 再次 start 会替换上一次倒计时（列表行复用时）。
 */
public class CountdownView extends TextView {
	private static final Handler HANDLER = new Handler(Looper.getMainLooper());

	private long endTime;
	private OnCountdownEndListener onCountdownEndListener;
	private final Runnable tick = new Runnable() {
		@Override
		public void run() {
			long remain = endTime - SystemClock.elapsedRealtime();
			if (remain <= 0) {
				show(0);
				if (onCountdownEndListener != null) {
					onCountdownEndListener.onEnd(CountdownView.this);
				}
				return;
			}
			show(remain);
			// 下一次在整秒变化时刷新
			long delay = remain % 1000;
			HANDLER.postDelayed(this, delay == 0 ? 1000 : delay);
		}
	};

	public interface OnCountdownEndListener {
		void onEnd(CountdownView cv);
	}

	public CountdownView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void start(long millis) {
		// removeCallbacks drops only this view's tick, so countdowns of other views on the shared
		// Handler keep running.
		HANDLER.removeCallbacks(tick);
		endTime = SystemClock.elapsedRealtime() + millis;
		tick.run();
	}

	public void setOnCountdownEndListener(OnCountdownEndListener listener) {
		onCountdownEndListener = listener;
	}

	private void show(long millis) {
		// 不足一秒按一秒显示，到 0 才显示 00:00:00
		long seconds = (millis + 999) / 1000;
		setText(String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60));
	}
}
