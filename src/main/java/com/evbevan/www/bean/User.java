/*
 * Serializable login result: the key used to authenticate API calls and the user's numeric id,
 * both null until set.
 */
package com.evbevan.www.bean;

import java.io.Serializable;

/**
 * 会员登录信息
 */
public class User implements Serializable {

    /**
     * Fixed stream version for serialized login data.
     */
    private static final long serialVersionUID = 3789922238199039134L;

    /**
     * 接口验证key
     */
    private String key;
    /**
     * 用户ID
     */
    private Integer userid;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public Integer getUserid() {
        return userid;
    }

    public void setUserid(Integer userid) {
        this.userid = userid;
    }
}
