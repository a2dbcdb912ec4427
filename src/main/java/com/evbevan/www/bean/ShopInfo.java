package com.evbevan.www.bean;

import java.io.Serializable;

/**
 * 店铺信息
 */
public class ShopInfo implements Serializable {

    private static final long serialVersionUID = 162880397484763556L;

    /**
     * 店铺类型, 1 = 当前小区店铺
     */
    private Integer type;
    /**
     * 店铺名称
     */
    private String name;
    /**
     * 店铺地址
     */
    private String address;
    /**
     * 配送时间说明
     */
    private String sendTimeMessage;
    /**
     * 营业时间
     */
    private String openTime;
    /**
     * 电话
     */
    private String phone;
    /**
     * 配送范围
     */
    private String community;
    /**
     * 客服介绍
     */
    private String content;
    /**
     * 客服会员ID
     */
    private Integer miid;
    /**
     * 客服会员
     */
    private MemberInfo memberInfo;

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getSendTimeMessage() {
        return sendTimeMessage;
    }

    public void setSendTimeMessage(String sendTimeMessage) {
        this.sendTimeMessage = sendTimeMessage;
    }

    public String getOpenTime() {
        return openTime;
    }

    public void setOpenTime(String openTime) {
        this.openTime = openTime;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getCommunity() {
        return community;
    }

    public void setCommunity(String community) {
        this.community = community;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public Integer getMiid() {
        return miid;
    }

    public void setMiid(Integer miid) {
        this.miid = miid;
    }

    public MemberInfo getMemberInfo() {
        return memberInfo;
    }

    public void setMemberInfo(MemberInfo memberInfo) {
        this.memberInfo = memberInfo;
    }
}
