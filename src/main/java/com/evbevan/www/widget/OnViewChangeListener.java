/*
 * Callback interface that reports a view change through one int argument.
 */
package com.evbevan.www.widget;

public interface OnViewChangeListener {

    public void OnViewChange(int view);

}
