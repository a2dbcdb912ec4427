/*
 * Serializable holder for the my-orders response: the wallet balance as text, the named order
 * buttons with their labels, the cancel reasons offered and the orders themselves. Buttons nests
 * inside it as a name/label pair. All accessors are plain field reads and writes with no copying,
 * so callers share the lists they pass in.
 */
package com.evbevan.www.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 我的订单列表
 */
public class Order implements Serializable {

    /**
     * Fixed stream version for Order; the nested Buttons declares its own, because each class is
     * serialized under its own version.
     */
    private static final long serialVersionUID = 4178736340543672923L;

    /**
     * 钱包余额
     */
    private String wallet;
    /**
     * 按钮名与文字
     */
    private List<Buttons> buttons;
    /**
     * 取消原因
     */
    private List<String> cancelRemarks;
    /**
     * 订单
     */
    private List<Orders> orders;

    public String getWallet() {
        return wallet;
    }

    public void setWallet(String wallet) {
        this.wallet = wallet;
    }

    public List<Buttons> getButtons() {
        return buttons;
    }

    public void setButtons(List<Buttons> buttons) {
        this.buttons = buttons;
    }

    public List<String> getCancelRemarks() {
        return cancelRemarks;
    }

    public void setCancelRemarks(List<String> cancelRemarks) {
        this.cancelRemarks = cancelRemarks;
    }

    public List<Orders> getOrders() {
        return orders;
    }

    public void setOrders(List<Orders> orders) {
        this.orders = orders;
    }

    /**
     * 订单按钮文字
     */
    public static class Buttons implements Serializable {

        private static final long serialVersionUID = 3912190826408484098L;

        /**
         * 按钮名
         */
        private String name;
        /**
         * 按钮文字
         */
        private String label;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getLabel() {
            return label;
        }

        public void setLabel(String label) {
            this.label = label;
        }
    }
}
