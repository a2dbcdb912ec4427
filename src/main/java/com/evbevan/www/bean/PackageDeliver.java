/*
 * Serializable holder for one pick-up point: its id, name, address, phone and a free-text remark
 * such as pick-up hours. The accessors only read and write their own fields, so an unset id stays
 * null rather than 0 and must be checked before unboxing.
 */
package com.evbevan.www.bean;

import java.io.Serializable;

/**
 * 自提点
 */
public class PackageDeliver implements Serializable {

    /**
     * Fixed stream version for serialized pick-up points.
     */
    private static final long serialVersionUID = 1947996788391001863L;

    /**
     * 自提点ID
     */
    private Integer id;
    /**
     * 名称
     */
    private String name;
    /**
     * 地址
     */
    private String address;
    /**
     * 电话
     */
    private String tel;
    /**
     * 自提时间等说明
     */
    private String remark;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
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

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
}
