/*
 * Serializable holder that bundles one ShopInfo with a list of TuanList entries and a list of
 * Header entries kept in lectureList. The setters store the given list references as they are, so
 * later edits to those lists show through the getters.
 */
package com.evbevan.www.bean;

import java.io.Serializable;
import java.util.List;

public class Gather implements Serializable {
    private static final long serialVersionUID = 4980191883145659362L;
    private ShopInfo shop;
    private List<TuanList> tuanList;
    private List<Header> lectureList;// 广告列表
    public ShopInfo getShop() {
        return shop;
    }
    public void setShop(ShopInfo shop) {
        this.shop = shop;
    }
    public List<TuanList> getTuanList() {
        return tuanList;
    }
    public void setTuanList(List<TuanList> tuanList) {
        this.tuanList = tuanList;
    }
    public List<Header> getLectureList() {
        return lectureList;
    }
    public void setLectureList(List<Header> lectureList) {
        this.lectureList = lectureList;
    }

}
