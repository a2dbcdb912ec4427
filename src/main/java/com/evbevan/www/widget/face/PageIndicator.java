package com.evbevan.www.widget.face;

import android.support.v4.view.ViewPager;

/**
 * Extends OnPageChangeListener so an indicator can receive page events itself. It also lets other
 * code attach a listener.
 */
public interface PageIndicator  extends ViewPager.OnPageChangeListener{
	 /**
     * Bind the indicator to a ViewPager.
     */
    public void setViewPager(ViewPager view);

    /**
     * Bind the indicator to a ViewPager.
     */
    public void setViewPager(ViewPager view, int initialPosition);

    /**
     * Set the current page.
     */
    public void setCurrentItem(int item);

    /**
     * Set a page change listener.
     */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);

    /**
     * Notify the indicator that the data set has changed.
     */
    public void notifyDataSetChanged();
}
