package com.evbevan.www.account;

import com.evbevan.www.activity.MainActivity;
import org.junit.Test;
import org.robolectric.Robolectric;

public class DebugTabsTest extends AccountSteps {
	@Test
	public void tabs() {
		chooseCommunity(1);
		org.robolectric.android.controller.ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, new android.content.Intent(app, MainActivity.class)).create().start().postCreate(null);
		System.out.println("DEBUGTABS after postcreate " + c.get().mTabHost.getTabWidget().getChildCount());
		try { c.resume(); } catch (Throwable e) { System.out.println("DEBUGTABS resume failed " + e); }
		c.visible();
		System.out.println("DEBUGTABS after visible " + c.get().mTabHost.getTabWidget().getChildCount());
		idle();
		System.out.println("DEBUGTABS after idle " + c.get().mTabHost.getTabWidget().getChildCount());
	}
	@Test
	public void tabs2() {
		chooseCommunity(1);
		open(MainActivity.class);
		System.out.println("DEBUGTABS open ok");
	}
}
