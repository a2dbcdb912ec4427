/*
 * Serializable order description holding ids and type, money amounts kept as Strings, status
 * radios and buttons, the commodity list, delivery mode, cost and time, and coin amounts. Two
 * nested static classes serve as parts: Status, an id and name pair, is the entry type of
 * statusRadios, and SendTimes, with a type, label and time, holds the delivery slot. All members
 * are plain fields with accessors, and nothing is computed or validated.
 */
package com.evbevan.www.bean;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * 订单
 */
public class Orders implements Serializable {
    private Integer id;
    /**
     * 是否选中
     */
    private boolean isChecked;
    /**
     * 订单类型
     */
    private Integer type;
    private String typeExplain;
    /**
     * 总费用
     */
    private String sum;
    private List<Status> statusRadios;
    /**
     * statusRadioId is stored independently of statusRadios; nothing here checks that it equals
     * one of the entries' ids.
     */
    private Integer statusRadioId;
    /**
     * statusButtonKey is a single String kept alongside the statusButtons maps, and nothing here
     * links it to a key inside them.
     */
    private String statusButtonKey;
    private String code;
    /**
     * Each button is an untyped String-to-Object map, so its keys and value types are set by
     * whoever fills the list.
     */
    private List<Map<String, Object>> statusButtons;
    private List<String> showButtons;
    private String lost;
    private String autoPayTime;
    private String explain;
    /**
     * time is a String here, while MemberInfo and Reply keep their times as long values.
     */
    private String time;
    private List<Commodity> commoditys;
    private String note;//下单备注
    private String sendModeRemark;//下单自取备注
    private ShopOrder sendMode;
    private String sendCost;//送货费用
    private SendTimes sendTime;//送货时间
    private String arrangeTime;
    /**
     * The coin count and coin sum are Strings, like sum, so they must be parsed before any
     * arithmetic.
     */
    private String coinNum;
    private String coinSum;

    public String getSendCost() {
        return sendCost;
    }

    public void setSendCost(String sendCost) {
        this.sendCost = sendCost;
    }

    public SendTimes getSendTime() {
        return sendTime;
    }

    public void setSendTime(SendTimes sendTime) {
        this.sendTime = sendTime;
    }

    public ShopOrder getSendMode() {
        return sendMode;
    }

    public void setSendMode(ShopOrder sendMode) {
        this.sendMode = sendMode;
    }

    public String getArrangeTime() {
        return arrangeTime;
    }

    public void setArrangeTime(String arrangeTime) {
        this.arrangeTime = arrangeTime;
    }

    /**
     * setChecked and setIsChecked both write the same isChecked field, and isChecked() reads it
     * back. As a primitive boolean it starts as false.
     */
    public void setChecked(boolean isChecked) {
        this.isChecked = isChecked;
    }

    public String getTypeExplain() {
        return typeExplain;
    }

    public void setTypeExplain(String typeExplain) {
        this.typeExplain = typeExplain;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setIsChecked(boolean isChecked) {
        this.isChecked = isChecked;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public List<Map<String, Object>> getStatusButtons() {
        return statusButtons;
    }

    public void setStatusButtons(List<Map<String, Object>> statusButtons) {
        this.statusButtons = statusButtons;
    }

    public List<Status> getStatusRadios() {
        return statusRadios;
    }

    public void setStatusRadios(List<Status> statusRadios) {
        this.statusRadios = statusRadios;
    }

    public String getStatusButtonKey() {
        return statusButtonKey;
    }

    public void setStatusButtonKey(String statusButtonKey) {
        this.statusButtonKey = statusButtonKey;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public Integer getStatusRadioId() {
        return statusRadioId;
    }

    public void setStatusRadioId(Integer statusRadioId) {
        this.statusRadioId = statusRadioId;
    }

    public List<String> getShowButtons() {
        return showButtons;
    }

    /**
     * Stores the caller's list reference, so later edits to that list are visible through
     * getShowButtons.
     */
    public void setShowButtons(List<String> showButtons) {
        this.showButtons = showButtons;
    }

    public String getExplain() {
        return explain;
    }

    public void setExplain(String explain) {
        this.explain = explain;
    }

    public String getAutoPayTime() {
        return autoPayTime;
    }

    public void setAutoPayTime(String autoPayTime) {
        this.autoPayTime = autoPayTime;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getSendModeRemark() {
        return sendModeRemark;
    }

    public void setSendModeRemark(String sendModeRemark) {
        this.sendModeRemark = sendModeRemark;
    }

    public String getSum() {
        return sum;
    }

    public void setSum(String sum) {
        this.sum = sum;
    }

    public String getLost() {
        return lost;
    }

    public void setLost(String lost) {
        this.lost = lost;
    }

    /**
     * Returns the stored list itself, not a copy, so changes made through it show in this order.
     */
    public List<Commodity> getCommoditys() {
        return commoditys;
    }

    public void setCommoditys(List<Commodity> commoditys) {
        this.commoditys = commoditys;
    }

    /**
     * Nested serializable pair of an Integer id and a display name, used as the element type of
     * statusRadios.
     */
    public static class Status implements Serializable {
        private Integer id;
        private String name;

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
    }

    public String getCoinNum() {
        return coinNum;
    }

    public void setCoinNum(String coinNum) {
        this.coinNum = coinNum;
    }

    public String getCoinSum() {
        return coinSum;
    }

    public void setCoinSum(String coinSum) {
        this.coinSum = coinSum;
    }

    /**
     * Nested serializable delivery-time choice held in sendTime; type, label and time are all free
     * Strings with no format enforced here.
     */
    public static class SendTimes implements Serializable {
        private String type;
        private String label;
        private String time;

        public String getTime() {
            return time;
        }

        public void setTime(String time) {
            this.time = time;
        }

        public String getLabel() {
            return label;
        }

        public void setLabel(String label) {
            this.label = label;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }
    }

}
