/*
 * Holds one shopping-cart payload as plain getters and setters with no logic: a header of display
 * text (Infos), a list of cart entries, a second list of coupon entries that reuses the same entry
 * type, a coupon count and a checkout state (Submit). The three nested types are non-static inner
 * classes, so each instance is tied to an enclosing ShopCart, and Java serialization of one of
 * them also writes that enclosing cart. Nothing is initialised, so every object field, including
 * both lists, stays null until set.
 */
package com.evbevan.www.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 购物车
 * 
 */
public class ShopCart implements Serializable {
    private Infos info;
    /**
     * Cart entries; each Commodityes wraps a Commodity together with per-entry quantity, price
     * text and check state.
     */
    private List<Commodityes> commoditys;
    /**
     * Coupon entries reuse the Commodityes type, so they carry exactly the same fields as cart
     * entries.
     */
    private List<Commodityes> coupons;
    /**
     * A primitive int, so it reads 0 rather than null when never set; a matching text field,
     * haveCouponsText, sits in Infos.
     */
    private int haveCoupons;
    /**
     * Checkout state; null until set.
     */
    private Submit submit;

    public Infos getInfo() {
        return info;
    }

    public void setInfo(Infos infos) {
        this.info = infos;
    }

    public List<Commodityes> getCommoditys() {
        return commoditys;
    }

    public void setCommoditys(List<Commodityes> commoditys) {
        this.commoditys = commoditys;
    }

    public List<Commodityes> getCoupons() {
        return coupons;
    }

    public void setCoupons(List<Commodityes> coupons) {
        this.coupons = coupons;
    }

    public void setHaveCoupons(int haveCoupons) {
        this.haveCoupons = haveCoupons;
    }

    public int getHaveCoupons() {
        return haveCoupons;
    }

    public void setSubmit(Submit submit) {
        this.submit = submit;
    }

    public Submit getSubmit() {
        return submit;
    }

    /**
     * Header text for the cart; sum is kept as a String, so any arithmetic on it needs parsing by
     * the caller, and haveStorageBoxs is a boxed Integer that can be null.
     */
    public class Infos implements Serializable {
        private Integer haveStorageBoxs;
        private String sum;
        private String cue;
        private String haveCouponsText;
        private String txt;

        public String getTxt() {
            return txt;
        }

        public void setTxt(String txt) {
            this.txt = txt;
        }

        public String getSum() {
            return sum;
        }

        public void setSum(String sum) {
            this.sum = sum;
        }

        public String getCue() {
            return cue;
        }

        public void setCue(String cue) {
            this.cue = cue;
        }

        public Integer getHaveStorageBoxs() {
            return haveStorageBoxs;
        }

        public void setHaveStorageBoxs(Integer haveStorageBoxs) {
            this.haveStorageBoxs = haveStorageBoxs;
        }

        public String getHaveCouponsText() {
            return haveCouponsText;
        }

        public void setHaveCouponsText(String haveCouponsText) {
            this.haveCouponsText = haveCouponsText;
        }
    }

    /**
     * One cart or coupon line. The times and surplus are boxed Long and the flags are boxed
     * Integer, so each can be null when the source left it out, and unboxing such a value into a
     * primitive throws NullPointerException.
     */
    public class Commodityes implements Serializable {

        private Integer csid;
        private Long time;
        private Long validTime;
        private Long surplus;
        private Integer isOver;
        private Integer mode;
        private Integer flag;
        private Integer num;
        private Integer shopId;
        private Integer cid;
        private String price;
        private String explain;
        private String key;
        /**
         * Public as well as exposed through getCommodity and setCommodity, so code can write it
         * directly without going through the setter.
         */
        public Commodity commodity;

        /**
         * Boxed Integer rather than boolean; it is null until set, so compare it with equals
         * rather than unboxing it.
         */
        private Integer isChecked;

        public String getPrice() {
            return price;
        }

        public void setPrice(String price) {
            this.price = price;
        }

        public String getExplain() {
            return explain;
        }

        public void setExplain(String explain) {
            this.explain = explain;
        }

        public String getKey() {
            return key;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public Long getTime() {
            return time;
        }

        public Integer getIsChecked() {
            return isChecked;
        }

        public void setIsChecked(Integer isChecked) {
            this.isChecked = isChecked;
        }

        public Integer getMode() {
            return mode;
        }

        public void setMode(Integer mode) {
            this.mode = mode;
        }

        public Integer getShopId() {
            return shopId;
        }

        public void setShopId(Integer shopId) {
            this.shopId = shopId;
        }

        public Integer getCid() {
            return cid;
        }

        public void setCid(Integer cid) {
            this.cid = cid;
        }

        public Integer getCsid() {
            return csid;
        }

        public void setCsid(Integer csid) {
            this.csid = csid;
        }

        public Integer getNum() {
            return num;
        }

        public void setNum(Integer num) {
            this.num = num;
        }

        public void setTime(Long time) {
            this.time = time;
        }

        public Long getValidTime() {
            return validTime;
        }

        public void setValidTime(Long validTime) {
            this.validTime = validTime;
        }

        public Long getSurplus() {
            return surplus;
        }

        public void setSurplus(Long surplus) {
            this.surplus = surplus;
        }

        public Integer getIsOver() {
            return isOver;
        }

        public void setIsOver(Integer isOver) {
            this.isOver = isOver;
        }

        public Integer getFlag() {
            return flag;
        }

        public void setFlag(Integer flag) {
            this.flag = flag;
        }

        public Commodity getCommodity() {
            return commodity;
        }

        public void setCommodity(Commodity commodity) {
            this.commodity = commodity;
        }
    }

    /**
     * Checkout state: allow is a primitive int that defaults to 0 and text is the accompanying
     * message; no code here ties the two together.
     */
    public class Submit implements Serializable {
        private int allow;
        private String text;

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }

        public int getAllow() {
            return allow;
        }

        public void setAllow(int allow) {
            this.allow = allow;
        }
    }
}
