/*
 * Single-method callback that receives a SwipeMenu through create.
 */
package com.evbevan.www.widget;

public interface SwipeMenuCreator {

    void create(SwipeMenu menu);
}
