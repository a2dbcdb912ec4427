/*
 * Holds one saved delivery address as a Serializable value; SetPersonAdapter shows its contact,
 * phone and address on one row per address.
 */
package com.evbevan.www.bean;

import java.io.Serializable;

/**
 * 收货地址
 */
public class MemberAddress implements Serializable {

    private static final long serialVersionUID = -219623767492461796L;

    /**
     * 地址ID
     */
    private Integer id;
    /**
     * 联系人
     */
    private String contact;
    /**
     * 电话
     */
    private String tel;
    /**
     * 地址
     */
    private String address;
    /**
     * 是否默认, 1 默认
     */
    private Integer isDefault;

    /**
     * Integer, so it is null until set.
     */
    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getContact() {
        return contact;
    }

    public void setContact(String contact) {
        this.contact = contact;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    /**
     * Only 1 marks the default address; compare with equals or check for null first, since
     * unboxing null throws.
     */
    public Integer getIsDefault() {
        return isDefault;
    }

    public void setIsDefault(Integer isDefault) {
        this.isDefault = isDefault;
    }
}
