package com.evbevan.www.bean;

import java.io.Serializable;

/**
 * 钱包明细 (also a pending recharge, walletApply)
 */
public class Wallet implements Serializable {

    private static final long serialVersionUID = 3578977294615488L;

    /**
     * 明细ID
     */
    private Integer id;
    /**
     * 类型: 1 充值, 2 支付, 3 退款
     */
    private Integer type;
    /**
     * 金额, signed text such as "+10.00" or "-5.00"
     */
    private String money;
    /**
     * 说明
     */
    private String explain;
    /**
     * 时间 (ms); the history pages by it
     */
    private Long time;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public String getExplain() {
        return explain;
    }

    public void setExplain(String explain) {
        this.explain = explain;
    }

    public Long getTime() {
        return time;
    }

    public void setTime(Long time) {
        this.time = time;
    }
}
