package com.evbevan.www.widget.face;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * ViewPager of the face panel. Its only effect, Standard, is ViewPager's own slide: no page is
 * transformed, so neither the effect nor the pages the adapter registers need keeping.
 */
public class JazzyViewPager extends ViewPager {

	public enum TransitionEffect {
		Standard
	}

	public JazzyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setTransitionEffect(TransitionEffect effect) {
	}

	public void setObjectForPosition(Object obj, int position) {
	}
}
