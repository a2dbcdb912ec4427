/*
 * Serializable holder for an order's delivery method: the method's name plus the contact, phone
 * and address used for it. It has no logic; each accessor reads or writes one field, and unset
 * fields stay null.
 */
package com.evbevan.www.bean;

import java.io.Serializable;

/**
 * 订单的配送方式
 */
public class ShopOrder implements Serializable {

    /**
     * Fixed stream version for serialized delivery methods.
     */
    private static final long serialVersionUID = 1250981601274807607L;

    /**
     * 配送方式名称
     */
    private String name;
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

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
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
}
