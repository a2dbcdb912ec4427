/*
 * Shows a days/hours/minutes/seconds countdown with one TextView per digit, plus a
 * tenths-of-a-second digit. The digit views themselves hold the state. setTime writes the starting
 * digits and starts a CountDownTimer for the tenths. start schedules a Timer that posts to handler
 * every second, and handler runs countDown, which decrements the digits with borrowing from
 * seconds up to days. countDown parses each view's text as an integer, so setTime should write the
 * digits before the first tick. When the days would drop below zero, stop zeroes the digits,
 * cancels the Timer and shows the expired text.
 */
package com.evbevan.www.widget;

import android.content.Context;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evbevan.www.R;

import java.util.Timer;
import java.util.TimerTask;

public class RushBuyCountDownTimerView extends LinearLayout {

    private TextView millisecond;
    private TextView tv_hour_decade;
    private TextView tv_hour_unit;
    private TextView tv_min_decade;
    private TextView tv_min_unit;
    private TextView tv_sec_decade;
    private TextView tv_sec_unit;
    private Long min_decade;
    private Long min_unit;
    private Long hour_decade;
    private Long hour_unit;
    private Long sec_decade;
    private Long sec_unit;
    private Context context;
    private Timer timer;
    private TextView txt, day, one, two, three;
    private TimerTask timerTask;
    private MyCountDownTimer mc;

    /**
     * Timer tasks run on a background thread and only post here. countDown therefore changes views
     * on this Handler's Looper thread, the one that built the view.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            countDown();
        }
    };

    public RushBuyCountDownTimerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // Inflating with this as the root attaches the layout to this LinearLayout, and the
        // returned view is this view itself.
        View view = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.view_countdowntimer, this);

        tv_hour_decade = (TextView) view.findViewById(R.id.tv_hour_decade);
        tv_hour_unit = (TextView) view.findViewById(R.id.tv_hour_unit);
        tv_min_decade = (TextView) view.findViewById(R.id.tv_min_decade);
        tv_min_unit = (TextView) view.findViewById(R.id.tv_min_unit);
        tv_sec_decade = (TextView) view.findViewById(R.id.tv_sec_decade);
        tv_sec_unit = (TextView) view.findViewById(R.id.tv_sec_unit);
        millisecond = (TextView) view.findViewById(R.id.tv_millisecond);

        day = (TextView) view.findViewById(R.id.tv_day);
        txt = (TextView) view.findViewById(R.id.reach_time);


        one = (TextView) view.findViewById(R.id.mao_one);
        two = (TextView) view.findViewById(R.id.mao_two);
        three = (TextView) view.findViewById(R.id.mao_three);
    }

    public void start() {
        // The null check keeps repeated start calls from scheduling a second Timer. The delay is
        // 0, so the first decrement happens at once: starting from 00:00:10 shows 00:00:09
        // immediately.
        if (timer == null) {
            timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    handler.sendEmptyMessage(0);
                }
            }, 0, 1000);
        }
    }

    /**
     * Does nothing unless a Timer exists. After cancelling, restoration(false) hides the digits
     * and shows the expired text.
     */
    public void stop() {
        if (timer != null) {
            tv_sec_unit.setText("0");
            tv_sec_decade.setText("0");
            tv_min_unit.setText("0");
            tv_min_decade.setText("0");
            tv_hour_unit.setText("0");
            tv_hour_decade.setText("0");

            timer.cancel();
            timer = null;
            restoration(false);
        }
    }

    /**
     * Leaving the window (the screen closes) cancels the timer and the tenths countdown, which
     * would otherwise keep running and hold the view.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (mc != null) {
            mc.cancel();
        }
    }

    /**
     * true shows the hour, minute and second digits with the pending-charge text, and hides the
     * day view and the first separator. false hides every digit and separator and leaves only the
     * expired text.
     */
    public void restoration(boolean b) {
        if (b) {
            txt.setText("后自动扣款");
            txt.setVisibility(View.VISIBLE);
            tv_hour_decade.setVisibility(View.VISIBLE);
            tv_hour_unit.setVisibility(View.VISIBLE);
            tv_min_decade.setVisibility(View.VISIBLE);
            tv_min_unit.setVisibility(View.VISIBLE);
            tv_sec_decade.setVisibility(View.VISIBLE);
            tv_sec_unit.setVisibility(View.VISIBLE);
            day.setVisibility(View.GONE);
            one.setVisibility(View.GONE);
            two.setVisibility(View.VISIBLE);
            three.setVisibility(View.VISIBLE);

        } else if (!b) {
            txt.setText("已到时间");
            txt.setVisibility(View.VISIBLE);
            tv_hour_decade.setVisibility(View.GONE);
            tv_hour_unit.setVisibility(View.GONE);
            tv_min_decade.setVisibility(View.GONE);
            tv_min_unit.setVisibility(View.GONE);
            tv_sec_decade.setVisibility(View.GONE);
            tv_sec_unit.setVisibility(View.GONE);
            day.setVisibility(View.GONE);
            one.setVisibility(View.GONE);
            two.setVisibility(View.GONE);
            three.setVisibility(View.GONE);
        }
    }

    /**
     * Throws if hour is outside 0-23 or min/sec outside 0-59; days is not range-checked, and a null
     * argument throws when unboxed. Values are split into digits, so hour 17 gives decade 1 and
     * unit 7. all is the duration in milliseconds for the tenths-of-a-second timer, which ticks
     * every 100 ms.
     */
    public void setTime(Long days, Long hour, Long min, Long sec, Long all) {
        if (hour >= 24 || min >= 60 || sec >= 60 || hour < 0 || min < 0 || sec < 0) {
            throw (new RuntimeException("Time format is error,please check out your code"));
        }
        // The split uses integer division: min 45 gives decade 4 and unit 45-40=5.
        hour_decade = hour / 10;
        hour_unit = hour - hour_decade * 10;
        min_decade = min / 10;
        min_unit = min - min_decade * 10;
        sec_decade = sec / 10;
        sec_unit = sec - sec_decade * 10;

        tv_hour_decade.setText("" + hour_decade);
        tv_hour_unit.setText("" + hour_unit);
        tv_min_decade.setText("" + min_decade);
        tv_min_unit.setText("" + min_unit);
        tv_sec_decade.setText("" + sec_decade);
        tv_sec_unit.setText("" + sec_unit);
        // days is written whole, not split, so isCarry4Day counts down any number of days.
        day.setText("" + days);

        // An earlier tenths timer is cancelled before mc is replaced, so calling setTime again
        // leaves only one running.
        if (mc != null) {
            mc.cancel();
        }
        mc = new MyCountDownTimer(all, 100);
        mc.start();
    }

    /**
     * Each tick subtracts one second. A digit borrows from the next one only when it wrapped below
     * zero. Example with 0 days and 01:00:00: the seconds unit goes 0→9, the seconds decade 0→5,
     * the minute unit 0→9 and the minute decade 0→5, each borrowing. The hour unit goes 1→0
     * without a borrow, giving 00:59:59. From 0 days and 00:00:00, every digit borrows, so the
     * next tick reaches stop.
     */
    private void countDown() {
        //判断秒个位
        if (isCarry4Unit(tv_sec_unit)) {
            //判断秒十位
            if (isCarry4Decade(tv_sec_decade)) {
                //判断分个位
                if (isCarry4Unit(tv_min_unit)) {
                    //判断分十位
                    if (isCarry4Decade(tv_min_decade)) {
                        //判断小时个位
                        if (isCarry4HourUnit(tv_hour_unit)) {
                            //判断小时十位
                            if (isCarry4HourDecade(tv_hour_decade)) {
                                //判断天数
                                if (isCarry4Day(day)) {
                                    stop();
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * 判断是否需要进位,减法进位(十位)
     */
    private boolean isCarry4Decade(TextView tv) {
        boolean b = false;
        int time = Integer.valueOf(tv.getText().toString());
        time--;
        // Below zero, the digit wraps to 5, since minute and second tens run 0-5. The method then
        // returns true so the caller borrows from the next digit.
        if (time < 0) {
            b = true;
            time = 5;
            tv.setText("" + time);
        } else {
            tv.setText("" + time);
        }
        return b;
    }

    /**
     * 判断是否需要进位,减法进位(个位)
     */
    private boolean isCarry4Unit(TextView tv) {
        boolean b = false;
        int time = Integer.valueOf(tv.getText().toString());
        time--;
        // Below zero, the unit digit wraps to 9 and returns true to borrow.
        if (time < 0) {
            b = true;
            time = 9;
            tv.setText("" + time);
        } else {
            tv.setText("" + time);
        }
        return b;
    }

    /**
     * Days do not wrap. Below zero the view shows 0 and true is returned, which makes countDown
     * call stop.
     */
    private boolean isCarry4Day(TextView tv) {
        boolean b = false;
        int time = Integer.valueOf(tv.getText().toString());
        time--;
        if (time < 0) {
            b = true;
            tv.setText("" + 0);
        } else {
            tv.setText("" + time);
        }
        return b;
    }

    /**
     * 判断是否需要进位,减法进位(小时个位)
     */
    private boolean isCarry4HourUnit(TextView tv) {
        boolean b = false;
        int time = Integer.valueOf(tv.getText().toString());
        int getime = time - 1;
        Log.i("Timer", "getime:" + getime);
        // tv_hour_decade is read before isCarry4HourDecade changes it, because countDown calls
        // that only after this returns true. A 0 here is therefore the decade that is about to
        // wrap.
        if (getime < 0) {
            b = true;
            // A borrow sets the hour unit to 9, or to 3 when the hour decade is 0 and wraps to 2,
            // since hours end at 23.
            time = "0".equals(tv_hour_decade.getText().toString()) ? 3 : 9;
            tv.setText("" + time);
        } else {
            tv.setText("" + getime);
        }
        return b;
    }

    /**
     * 判断是否需要进位,减法进位(小时十位)
     */
    private boolean isCarry4HourDecade(TextView tv) {
        boolean b = false;
        int time = Integer.valueOf(tv.getText().toString());
        time--;
        Log.d("Timer", "num:" + time);
        if (time < 0) {
            b = true;
            // The hour tens wrap to 2, which with the unit set to 3 gives 23. So 1 day 00:00:00
            // becomes 0 days 23:59:59.
            time = 2;
            tv.setText("" + time);
        } else {
            tv.setText("" + time);
        }
        return b;
    }

    /**
     * Drives only the tenths digit. It runs separately from the per-second Timer.
     */
    class MyCountDownTimer extends CountDownTimer {
        public MyCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // onFinish writes no text, so the tenths view keeps the last value set by onTick.
            mc.cancel();
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // 显示十分之一秒位
            millisecond.setText("" + millisUntilFinished / 100 % 10);
        }
    }
}
