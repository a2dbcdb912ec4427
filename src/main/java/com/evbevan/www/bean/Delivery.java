/*
 * Bundles what the checkout step needs as one Serializable value: the wallet balance, texts for
 * paying with or without coins, delivery modes, pick-up points, time slots and unsent orders.
 * SendMode describes one way of receiving goods, and SendTimes groups Times slots under a day
 * label. SendTimes and Times are inner, non-static classes, so each instance holds a reference to
 * its enclosing object and can only be created through one. Times is reused for city lists, where
 * label is the city name and time is the city code.
 */
package com.evbevan.www.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 结算信息
 */
public class Delivery implements Serializable {

    private static final long serialVersionUID = -3415744295945881579L;

    /**
     * 钱包余额
     */
    private String wallet;
    /**
     * 使用金币说明
     */
    private String coinText;
    /**
     * 不使用金币说明
     */
    private String notCoinText;
    /**
     * 配送方式
     */
    private List<SendMode> sendMode;
    /**
     * 自提点
     */
    private List<PackageDeliver> packageDelivers;
    /**
     * 配送时间
     */
    private List<SendTimes> sendTimes;
    /**
     * 未配送的订单
     */
    private List<Orders> notSends;

    /**
     * The balance is text; parse it before comparing it with an amount.
     */
    public String getWallet() {
        return wallet;
    }

    public void setWallet(String wallet) {
        this.wallet = wallet;
    }

    public String getCoinText() {
        return coinText;
    }

    public void setCoinText(String coinText) {
        this.coinText = coinText;
    }

    public String getNotCoinText() {
        return notCoinText;
    }

    public void setNotCoinText(String notCoinText) {
        this.notCoinText = notCoinText;
    }

    /**
     * One entry per delivery type, "door" or "self".
     */
    public List<SendMode> getSendMode() {
        return sendMode;
    }

    public void setSendMode(List<SendMode> sendMode) {
        this.sendMode = sendMode;
    }

    /**
     * Pick-up points; a SendMode id names one of these.
     */
    public List<PackageDeliver> getPackageDelivers() {
        return packageDelivers;
    }

    public void setPackageDelivers(List<PackageDeliver> packageDelivers) {
        this.packageDelivers = packageDelivers;
    }

    public List<SendTimes> getSendTimes() {
        return sendTimes;
    }

    public void setSendTimes(List<SendTimes> sendTimes) {
        this.sendTimes = sendTimes;
    }

    public List<Orders> getNotSends() {
        return notSends;
    }

    public void setNotSends(List<Orders> notSends) {
        this.notSends = notSends;
    }

    /**
     * 配送方式: "door" 送货上门 or "self" 自提
     */
    public static class SendMode implements Serializable {

        private static final long serialVersionUID = 1171913838184990755L;

        /**
         * 类型
         */
        private String type;
        /**
         * 名称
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
        /**
         * 自提点ID, 0 未设置
         */
        private Integer id;

        /**
         * Compare with "door" or "self" using equals; null matches neither.
         */
        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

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

        /**
         * 0 means no pick-up point is set, and the value is also null until assigned, so check
         * both before unboxing.
         */
        public Integer getId() {
            return id;
        }

        public void setId(Integer id) {
            this.id = id;
        }
    }

    /**
     * 某一天的时间段
     */
    public class SendTimes implements Serializable {

        /**
         * Serializing a SendTimes also writes its enclosing Delivery, because the inner class
         * keeps a hidden reference to it.
         */
        private static final long serialVersionUID = -2650031911757344797L;

        /**
         * 日期文字
         */
        private String label;
        /**
         * 时间段
         */
        private List<Times> times;

        public String getLabel() {
            return label;
        }

        public void setLabel(String label) {
            this.label = label;
        }

        /**
         * Slots for the day named by label.
         */
        public List<Times> getTimes() {
            return times;
        }

        public void setTimes(List<Times> times) {
            this.times = times;
        }

        /**
         * 时间段 (also used for a city: label = name, time = city code)
         */
        public class Times implements Serializable {

            /**
             * Likewise, a serialized Times carries its SendTimes and, through it, the Delivery.
             */
            private static final long serialVersionUID = 755732712884309299L;

            /**
             * 显示文字
             */
            private String label;
            /**
             * 时间
             */
            private String time;
            /**
             * 类型, "timer" 为定时
             */
            private String type;
            /**
             * 标记 (the city list sets 1)
             */
            private int busy;

            public String getLabel() {
                return label;
            }

            public void setLabel(String label) {
                this.label = label;
            }

            /**
             * Slot time text, or the city code when used in a city list.
             */
            public String getTime() {
                return time;
            }

            public void setTime(String time) {
                this.time = time;
            }

            /**
             * Only "timer" has a stated meaning, which marks a scheduled slot.
             */
            public String getType() {
                return type;
            }

            public void setType(String type) {
                this.type = type;
            }

            /**
             * Primitive int, so it is 0 unless set; the city list sets it to 1.
             */
            public int getBusy() {
                return busy;
            }

            public void setBusy(int busy) {
                this.busy = busy;
            }
        }
    }
}
