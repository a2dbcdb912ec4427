/*
 * Adapter base whose rows can all swipe unless a subclass overrides getSwipEnableByPosition.
 */
package com.evbevan.www.widget;

import android.widget.BaseAdapter;

public abstract class BaseSwipListAdapter extends BaseAdapter {

    public boolean getSwipEnableByPosition(int position) {
        return true;
    }
}
