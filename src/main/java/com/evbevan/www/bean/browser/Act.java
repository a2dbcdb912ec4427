/*
 * Serializable holder for a local screen jump; only the activity name is kept, and any value
 * object in the JSON has no field here.
 */
package com.evbevan.www.bean.browser;

import java.io.Serializable;

/**
 * 本地界面跳转 {"activity":"#name","value":{...}}
 */
public class Act implements Serializable {

    private static final long serialVersionUID = -3606589797977129539L;

    /**
     * 界面名
     */
    private String activity;

    public String getActivity() {
        return activity;
    }

    public void setActivity(String activity) {
        this.activity = activity;
    }
}
