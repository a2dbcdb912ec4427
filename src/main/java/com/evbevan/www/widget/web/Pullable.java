/*
 * Lets a scrollable view report whether it may be pulled down or up.
 */
package com.evbevan.www.widget.web;

public interface Pullable {
	  boolean canPullDown();

      boolean canPullUp();
}
