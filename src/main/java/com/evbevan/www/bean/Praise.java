/*
 * Serializable holder for one praise on an article, carrying only the member who gave it; articles
 * keep lists of these.
 */
package com.evbevan.www.bean;

import java.io.Serializable;

/**
 * 点赞
 */
public class Praise implements Serializable {

    private static final long serialVersionUID = 3052709419262632846L;

    /**
     * 点赞的会员
     */
    private MemberInfo memberInfo;

    public MemberInfo getMemberInfo() {
        return memberInfo;
    }

    public void setMemberInfo(MemberInfo memberInfo) {
        this.memberInfo = memberInfo;
    }
}
