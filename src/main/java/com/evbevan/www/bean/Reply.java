/*
 * Serializable comment reply with a reply id, a member id, content, a long time value, and
 * MemberInfo objects for the replying member and the member replied to, all through plain
 * accessors.
 */
package com.evbevan.www.bean;

import java.io.Serializable;

/**
 * 评论回复
 *
 */
public class Reply implements Serializable {

    private static final long serialVersionUID = 8627989203254950346L;

    private Integer arid;

    private MemberInfo memberInfo;// 用户信息

    private MemberInfo replyMemberInfo;// 被回复用户信息

    /**
     * time is a primitive long, so an unset time reads as 0 rather than null.
     */
    private long time;// 发布时间

    private String content;// 回复内容

    /**
     * miid is stored separately from memberInfo, and nothing here keeps it equal to
     * memberInfo.getMiid().
     */
    private Integer miid;

    public Integer getMiid() {
        return miid;
    }

    public void setMiid(Integer miid) {
        this.miid = miid;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public MemberInfo getReplyMemberInfo() {
        return replyMemberInfo;
    }

    public void setReplyMemberInfo(MemberInfo replyMemberInfo) {
        this.replyMemberInfo = replyMemberInfo;
    }

    public Integer getArid() {
        return arid;
    }

    public void setArid(Integer arid) {
        this.arid = arid;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public MemberInfo getMemberInfo() {
        return memberInfo;
    }

    public void setMemberInfo(MemberInfo memberInfo) {
        this.memberInfo = memberInfo;
    }

}
