package com.evbevan.www.util.tip;

/**
 * Implement both methods to react to a tip being shown and later removed.
 */
public interface LifecycleCallback {
    /**
     * The method is invoked after the tip is displayed.
     * 提示显示后执行的方法。
     */
    public void onDisplayed();

    /**
     * The method is invoked after the tip has been removed.
     * 提示移除后执行的方法。
     */
    public void onRemoved();
}
