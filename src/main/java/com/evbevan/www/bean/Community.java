/*
 * Serializable data holder for a community (小区) record: an Integer ciid, a name, an area code, an
 * attached ShopInfo and a String named isCurrent. Each field is read and written through plain
 * getters and setters with no checks.
 */
package com.evbevan.www.bean;

import java.io.Serializable;

/**
 * 小区
 *
 */
public class Community implements Serializable {

    private static final long serialVersionUID = -2511178936608581177L;
    /**
     * MemberInfo.setCommunityInfo copies this value into MemberInfo.ciid, together with ciname
     * into MemberInfo.ciname.
     */
    private Integer ciid;
    private String ciname;
    private ShopInfo shop;
    private String areaCode;

    private String isCurrent;


    public String getIsCurrent() {
        return isCurrent;
    }

    public void setIsCurrent(String isCurrent) {
        this.isCurrent = isCurrent;
    }

    public String getAreaCode() {
        return areaCode;
    }

    public void setAreaCode(String areaCode) {
        this.areaCode = areaCode;
    }

    public ShopInfo getShop() {
        return shop;
    }

    public void setShop(ShopInfo shop) {
        this.shop = shop;
    }

    public Integer getCiid() {
        return ciid;
    }

    public void setCiid(Integer ciid) {
        this.ciid = ciid;
    }

    public String getCiname() {
        return ciname;
    }

    public void setCiname(String ciname) {
        this.ciname = ciname;
    }
}
