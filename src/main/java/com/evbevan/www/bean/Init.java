/*
 * Serializable container for interface initialization data. It holds the member's MemberInfo, the
 * current community's ShopInfo, a Version, a User, three loosely typed String-to-Object maps for
 * address, remark and notification-shield state, and an array of order remark strings. Everything
 * is set and read through plain accessors, and the maps and the array are stored by reference.
 */
package com.evbevan.www.bean;

import java.io.Serializable;
import java.util.Map;

/**
 * 接口初始化信息
 *
 */
public class Init implements Serializable {
    /**
     * 序列号
     */
    private static final long serialVersionUID = -5451544729633561665L;
    /**
     * 会员信息
     */
    private MemberInfo info;

    /**
     * 当前小区店铺
     */
    private ShopInfo shop;

    /**
     * 版本
     */
    private Version version;
    /**
     * 会员地址管理模块
     */
    private Map<String, Object> memberAddress;
    /**
     * 备注状态
     */
    private Map<String, Object> remarkMap;
    /**
     * 通知设置状态
     */
    private Map<String, Object> shieldMap;
    /**
     * 订单备注列表
     */
    private String[] orderRemarkList;
    /**
     * 用户信息
     */
    private User user;

    public ShopInfo getShop() {
        return shop;
    }

    public void setShop(ShopInfo shop) {
        this.shop = shop;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    /**
     * Returns the stored array itself, so a caller that writes into it changes what every later
     * caller sees.
     */
    public String[] getOrderRemarkList() {
        return orderRemarkList;
    }

    public void setOrderRemarkList(String[] orderRemarkList) {
        this.orderRemarkList = orderRemarkList;
    }

    /**
     * The map values are untyped Objects, so readers must cast them to whatever type the producer
     * put in.
     */
    public Map<String, Object> getMemberAddress() {
        return memberAddress;
    }

    public void setMemberAddress(Map<String, Object> memberAddress) {
        this.memberAddress = memberAddress;
    }

    public Map<String, Object> getRemarkMap() {
        return remarkMap;
    }

    public void setRemarkMap(Map<String, Object> remarkMap) {
        this.remarkMap = remarkMap;
    }

    public Map<String, Object> getShieldMap() {
        return shieldMap;
    }

    public void setShieldMap(Map<String, Object> shieldMap) {
        this.shieldMap = shieldMap;
    }

    public MemberInfo getInfo() {
        return info;
    }

    public void setInfo(MemberInfo info) {
        this.info = info;
    }

    public Version getVersion() {
        return version;
    }

    public void setVersion(Version version) {
        this.version = version;
    }

}
