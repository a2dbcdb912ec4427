package com.evbevan.www.widget.face;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import java.util.HashMap;
import java.util.Map;

/**
 * ViewPager that animates the two pages on either side of a swipe with the chosen effect. The
 * adapter registers each page through setObjectForPosition so the pager can find it.
 */
public class JazzyViewPager extends ViewPager {

	public enum TransitionEffect {
		Standard, Tablet, CubeIn, CubeOut, ZoomIn, ZoomOut, RotateUp, RotateDown, Accordion, Stack
	}

	private TransitionEffect mEffect = TransitionEffect.Standard;
	private Map<Integer, Object> mObjs = new HashMap<Integer, Object>();

	public JazzyViewPager(Context context) {
		super(context);
	}

	public JazzyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setTransitionEffect(TransitionEffect effect) {
		mEffect = effect == null ? TransitionEffect.Standard : effect;
	}

	public void setObjectForPosition(Object obj, int position) {
		mObjs.put(position, obj);
	}

	public View findViewFromObject(int position) {
		Object o = mObjs.get(position);
		return o instanceof View ? (View) o : null;
	}

	@Override
	protected void onPageScrolled(int position, float offset, int offsetPixels) {
		View left = findViewFromObject(position);
		View right = findViewFromObject(position + 1);
		if (left != null) {
			transform(left, -offset);
		}
		if (right != null) {
			transform(right, 1 - offset);
		}
		super.onPageScrolled(position, offset, offsetPixels);
	}

	/**
	 * p is the page's place relative to the centre: -1 fully left, 0 centred, 1 fully right. At 0
	 * every effect leaves the page untransformed.
	 */
	private void transform(View v, float p) {
		float w = v.getWidth(), h = v.getHeight(), a = Math.abs(p);
		switch (mEffect) {
		case Tablet:
			v.setPivotX(w / 2);
			v.setRotationY(-30 * p);
			break;
		case CubeIn:
			v.setPivotX(p < 0 ? w : 0);
			v.setRotationY(-90 * p);
			break;
		case CubeOut:
			v.setPivotX(p < 0 ? w : 0);
			v.setRotationY(90 * p);
			break;
		case ZoomIn:
			v.setScaleX(1 - a / 2);
			v.setScaleY(1 - a / 2);
			break;
		case ZoomOut:
			v.setScaleX(1 + a / 2);
			v.setScaleY(1 + a / 2);
			break;
		case RotateUp:
			v.setPivotX(w / 2);
			v.setPivotY(0);
			v.setRotation(-15 * p);
			break;
		case RotateDown:
			v.setPivotX(w / 2);
			v.setPivotY(h);
			v.setRotation(15 * p);
			break;
		case Accordion:
			v.setPivotX(p < 0 ? w : 0);
			v.setScaleX(1 - a);
			break;
		case Stack:
			// The incoming page stays in place under the outgoing one.
			v.setTranslationX(p > 0 ? -p * w : 0);
			break;
		default:
			break;
		}
	}
}
