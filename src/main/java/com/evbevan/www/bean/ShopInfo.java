/*
 * Serializable shop record, mapped by @Table and @Column onto the zklj_shop_info table for the
 * project's ORM. Every field except memberInfo names a column; memberInfo has no @Column and holds
 * the customer-service member as an object, while miid holds that member's id as a column value.
 * The accessors only read and write fields, so this class never keeps memberInfo and miid in step.
 */
package com.evbevan.www.bean;

import com.evbevan.www.util.ab.db.orm.annotation.Column;
import com.evbevan.www.util.ab.db.orm.annotation.Table;

import java.io.Serializable;

/**
 * 店铺信息
 */
@Table(name = "zklj_shop_info")
public class ShopInfo implements Serializable {

    /**
     * Fixed stream version for serialized ShopInfo objects.
     */
    private static final long serialVersionUID = 162880397484763556L;

    /**
     * 店铺类型, 1 = 当前小区店铺
     */
    @Column(name = "s_type")
    private Integer type;
    /**
     * 店铺名称
     */
    @Column(name = "s_name")
    private String name;
    /**
     * 店铺地址
     */
    @Column(name = "s_address")
    private String address;
    /**
     * 配送时间说明
     */
    @Column(name = "s_send_time_message")
    private String sendTimeMessage;
    /**
     * 营业时间
     */
    @Column(name = "s_open_time")
    private String openTime;
    /**
     * 电话
     */
    @Column(name = "s_phone")
    private String phone;
    /**
     * 配送范围
     */
    @Column(name = "s_community")
    private String community;
    /**
     * 客服介绍
     */
    @Column(name = "s_content")
    private String content;
    /**
     * 客服会员ID
     */
    @Column(name = "s_miid")
    private Integer miid;
    /**
     * 客服会员
     */
    private MemberInfo memberInfo;

    /**
     * Type 1 marks the current community's shop, per the field note; no other code is interpreted
     * here.
     */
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

    /**
     * miid and memberInfo are independent fields: setting one never updates the other, so whoever
     * fills memberInfo must also set miid if the stored column should match.
     */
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
