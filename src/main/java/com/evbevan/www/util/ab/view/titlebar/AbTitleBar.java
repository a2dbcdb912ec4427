package com.evbevan.www.util.ab.view.titlebar;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.evbevan.www.R;
import com.evbevan.www.util.ab.util.AbViewUtil;

/**
 * 标题栏: a row of the logo (a back button, hidden until setLogo), the title, and a right-hand
 * layout for the caller's views. The logo finishes the activity unless a listener replaces that.
 */
public class AbTitleBar extends LinearLayout {

	private ImageView logoView;
	private LinearLayout titleTextLayout;
	private Button titleTextBtn;
	private LinearLayout rightLayout;

	public AbTitleBar(final Context context) {
		super(context);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		setBackgroundResource(R.color.ab_titlebar_bg);
		int dp8 = AbViewUtil.dpToPx(getResources(), 8);
		setMinimumHeight(AbViewUtil.dpToPx(getResources(), 48));

		logoView = new ImageView(context);
		logoView.setContentDescription(context.getString(R.string.ab_back));
		logoView.setPadding(dp8, dp8, dp8, dp8);
		logoView.setVisibility(GONE);
		logoView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (context instanceof Activity) {
					((Activity) context).finish();
				}
			}
		});
		LayoutParams logoParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		logoParams.gravity = Gravity.CENTER_VERTICAL;
		addView(logoView, logoParams);

		titleTextLayout = new LinearLayout(context);
		titleTextLayout.setGravity(Gravity.CENTER_VERTICAL);
		titleTextBtn = new Button(context);
		titleTextBtn.setBackgroundDrawable(null);
		titleTextBtn.setTextColor(Color.WHITE);
		titleTextBtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		titleTextBtn.setSingleLine(true);
		titleTextBtn.setPadding(dp8, 0, dp8, 0);
		titleTextLayout.addView(titleTextBtn, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		addView(titleTextLayout, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));

		rightLayout = new LinearLayout(context);
		rightLayout.setOrientation(HORIZONTAL);
		rightLayout.setGravity(Gravity.CENTER_VERTICAL);
		addView(rightLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
	}

	public void setTitleText(String text) {
		titleTextBtn.setText(text);
	}

	public void setTitleText(int resId) {
		titleTextBtn.setText(resId);
	}

	public Button getTitleTextButton() {
		return titleTextBtn;
	}

	/** A drawable or a colour resource. */
	public void setTitleBarBackground(int resId) {
		setBackgroundResource(resId);
	}

	/** Shows the logo with the image. */
	public void setLogo(int resId) {
		logoView.setImageResource(resId);
		logoView.setVisibility(VISIBLE);
	}

	public ImageView getLogoView() {
		return logoView;
	}

	public LinearLayout getRightLayout() {
		return rightLayout;
	}

	public void clearRightView() {
		rightLayout.removeAllViews();
	}

	public void addRightView(View view) {
		rightLayout.setVisibility(VISIBLE);
		rightLayout.addView(view, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
	}

	/**
	 * @param titleGravity gravity of the title; with CENTER it is centred on the whole bar, by
	 *            padding the side that is narrower than the other
	 * @param rightGravity gravity of the views in the right layout
	 */
	public void setTitleBarGravity(int titleGravity, int rightGravity) {
		titleTextLayout.setGravity(titleGravity);
		rightLayout.setGravity(rightGravity);
		int left = 0;
		int right = 0;
		if (titleGravity == Gravity.CENTER || titleGravity == Gravity.CENTER_HORIZONTAL) {
			left = widthOf(logoView);
			right = widthOf(rightLayout);
		}
		titleTextLayout.setPadding(Math.max(0, right - left), 0, Math.max(0, left - right), 0);
	}

	private static int widthOf(View v) {
		if (v.getVisibility() == GONE) {
			return 0;
		}
		LayoutParams lp = (LayoutParams) v.getLayoutParams();
		int width = lp.width;
		if (width < 0) {
			int spec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			v.measure(spec, spec);
			width = v.getMeasuredWidth();
		}
		return width + lp.leftMargin + lp.rightMargin;
	}
}
