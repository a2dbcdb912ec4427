/*
 * Consumes touch events, reports whether scaling is under way, and accepts a listener to notify.
 */
package com.evbevan.www.widget.album.gestures;

import android.view.MotionEvent;

public interface GestureDetector {

    boolean onTouchEvent(MotionEvent ev);

    boolean isScaling();

    void setOnGestureListener(OnGestureListener listener);

}
