/*
 * Draws a circular play button: a stroked outer ring holding either a triangle or, while running,
 * a filled pie wedge for mProgress out of mMax. onSizeChanged derives the ring radius, wedge
 * bounds and triangle path from the view size, and onDraw only reads them. Clicks step a
 * ProgressState machine: PRE_START goes to RUNNING, and RUNNING and PAUSE toggle. COMPLETELY is
 * reached only through setProgress. Each step is reported to the optional OnProgressClickListener.
 */
package com.evbevan.www.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;

public class PlayButton extends Button implements View.OnClickListener {

    private static final int DEFAULT_MAX_PROGRESS = 100;
    private static final int DEFAULT_MAX_ANGLE = 360;
    private OnProgressClickListener listener;
    private int mWidth;
    private int mHeight;
    private Paint mStrokePaint;
    private Paint mFillPaint;
    private int mInnerRiadius;
    private int mOutRadius;
    private int mStrokeWidth;
    private int mMax = DEFAULT_MAX_PROGRESS;
    /**
     * 当前进度
     */
    private int mProgress;
    private RectF mProgressOval;
    private ProgressState mCurrentState = ProgressState.PRE_START;
    private Path mTriangle;

    public PlayButton(Context context) {
        this(context, null);
    }

    public PlayButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PlayButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initParams();

        initAttribute(context, attrs, defStyleAttr);
    }

    private void initParams() {
        // The stroke width is 1sp in pixels. It sets the ring stroke and also spaces the radii in
        // onSizeChanged.
        mStrokeWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 1, getResources().getDisplayMetrics());
        mStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mStrokePaint.setColor(Color.WHITE);
        mStrokePaint.setStyle(Paint.Style.STROKE);
        mStrokePaint.setStrokeWidth(mStrokeWidth);

        mFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mFillPaint.setColor(Color.WHITE);
        mFillPaint.setStyle(Paint.Style.FILL);

        // The button listens to its own clicks. An outside setOnClickListener call would replace
        // this and stop the state changes in onClick.
        setOnClickListener(this);
    }

    private void initAttribute(Context context, AttributeSet attrs, int defStyleAttr) {

    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mWidth = w;
        mHeight = h;

        // Example with w 200, h 100 and stroke 3: the outer radius is 50-3=47 and the inner radius
        // is 47-6=41. The wedge oval is then left 59, top 9, right 141, bottom 91 around the
        // centre (100, 50).
        mOutRadius = Math.min(w, h) / 2 - mStrokeWidth;
        mInnerRiadius = mOutRadius - mStrokeWidth * 2;
        mProgressOval = new RectF(mWidth / 2 - mInnerRiadius,// X left x坐标位置
                mHeight / 2 - mInnerRiadius,// y top
                mWidth / 2 + mInnerRiadius,// x right
                mHeight / 2 + mInnerRiadius); // y bottom

        // The triangle points right. With an outer radius of 47, the height is 15 and the points
        // are (93,35), (122,50) and (93,65), computed in integer math.
        int triangleHeight = mOutRadius / 3;
        mTriangle = new Path();
        mTriangle.moveTo(w / 2 - triangleHeight / 2, h / 2 - triangleHeight);
        mTriangle.lineTo(w / 2 + triangleHeight + triangleHeight / 2, h / 2);
        mTriangle.lineTo(w / 2 - triangleHeight / 2, h / 2 + triangleHeight);
        mTriangle.close();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawCircle(mWidth / 2, mHeight / 2, mOutRadius, mStrokePaint);
        // In PRE_START, PAUSE and COMPLETELY the triangle outline is drawn instead of the wedge.
        if (mCurrentState == ProgressState.RUNNING) {
            // The sweep starts at -90 degrees, the top, and grows clockwise. With mMax 100 and
            // mProgress 25 it sweeps 90 degrees. The 1.0f keeps the ratio from collapsing to 0
            // under integer division.
            canvas.drawArc(mProgressOval, -90, DEFAULT_MAX_ANGLE * (mProgress * 1.0f / mMax), true, mFillPaint);
        } else {
            canvas.drawPath(mTriangle, mStrokePaint);
        }
    }

    @Override
    public void onClick(View v) {
        switch (mCurrentState) {
            case PRE_START:
                if (listener != null) {
                    listener.onStart();
                }
                mCurrentState = ProgressState.RUNNING;
                break;
            case RUNNING:
                if (listener != null) {
                    // The percent uses integer math: mProgress 30 of mMax 120 gives 25.
                    listener.onPause(mProgress * 100 / mMax);
                }
                mCurrentState = ProgressState.PAUSE;
                invalidate();
                break;
            case PAUSE:
                if (listener != null) {
                    listener.onStart();
                }
                mCurrentState = ProgressState.RUNNING;
                invalidate();
                break;
            // A click leaves COMPLETELY unchanged. Only setProgress moves the state back to
            // RUNNING.
            case COMPLETELY:
                if (listener != null) {
                    listener.onCompletedClick();
                }
                break;
        }
    }

    /**
     * 设置播放时间
     *
     * @param max
     */
    public void setMax(int max) {
        mMax = max;
    }

    /**
     * 设置播放进度
     *
     * @param progress
     */
    public void setProgress(int progress) {
        // Any update forces RUNNING, even from PAUSE or COMPLETELY. Reaching mMax then switches to
        // COMPLETELY, so every call with progress at or above mMax fires onCompletely again.
        mProgress = progress;
        if (mCurrentState != ProgressState.RUNNING) {
            mCurrentState = ProgressState.RUNNING;
        }
        if (mProgress >= mMax) {
            mCurrentState = ProgressState.COMPLETELY;
            if (listener != null) {
                listener.onCompletely();
            }
        }

        invalidate();
    }

    /**
     * 圆形播放按钮点击监听器
     */
    public void setOnProgressClickListener(OnProgressClickListener l) {
        listener = l;
    }

    public enum ProgressState {
        PRE_START, RUNNING, PAUSE, COMPLETELY
    }

    /**
     * Only onStart must be implemented. The other callbacks do nothing unless overridden.
     */
    public static abstract class OnProgressClickListener {
        /**
         * 开始
         */
        public abstract void onStart();

        /**
         * 暂停
         */
        public void onPause(int percent) {
        }

        /**
         * 播放完成
         */
        public void onCompletely() {
        }

        /**
         * 播放完成点击事件
         */
        public void onCompletedClick() {
        }
    }
}
