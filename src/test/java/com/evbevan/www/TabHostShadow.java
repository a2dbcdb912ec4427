package com.evbevan.www;

import android.view.View;
import android.widget.TabHost;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowTabHost;

/**
 * Robolectric's TabHost shadow adds each tab's indicator to the TabHost itself; a device adds it
 * to the TabWidget, where MainActivity looks its tab views up. This one moves it there.
 */
@Implements(TabHost.class)
public class TabHostShadow extends ShadowTabHost {

	@RealObject
	private TabHost host;

	@Implementation
	@Override
	protected void addTab(TabHost.TabSpec spec) {
		super.addTab(spec);
		View indicator = host.getChildAt(host.getChildCount() - 1);
		host.removeView(indicator);
		host.getTabWidget().addView(indicator);
	}
}
