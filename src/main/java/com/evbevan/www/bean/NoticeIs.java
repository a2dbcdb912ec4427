/*
 * ORM-mapped row of table zklj_notice_is, keyed by ni_id, holding notification shielding settings
 * as three Integer columns read and written through plain accessors.
 */
package com.evbevan.www.bean;

import com.evbevan.www.util.ab.db.orm.annotation.Column;
import com.evbevan.www.util.ab.db.orm.annotation.Id;
import com.evbevan.www.util.ab.db.orm.annotation.Table;

import java.io.Serializable;

@Table(name = "zklj_notice_is")
public class NoticeIs implements Serializable {

    private static final long serialVersionUID = 615046768870248733L;
    @Id
    @Column(name = "ni_id")
    private Integer id;
    /**
     * 屏蔽产品通知
     */
    @Column(name = "ni_shield_article")
    private Integer shieldArticle;
    /**
     * 屏蔽消息免打扰
     */
    @Column(name = "ni_shield_message")
    private Integer shieldMessage;
    /**
     * 屏蔽好友
     */
    @Column(name = "ni_shield_miid")
    private Integer shieldMiid;

    /**
     * shieldMiid is a single Integer member id column, so one row can record only one shielded
     * friend.
     */
    public Integer getShieldMiid() {
        return shieldMiid;
    }

    public void setShieldMiid(Integer shieldMiid) {
        this.shieldMiid = shieldMiid;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getShieldMessage() {
        return shieldMessage;
    }

    public void setShieldMessage(Integer shieldMessage) {
        this.shieldMessage = shieldMessage;
    }

    /**
     * These settings are Integer, so an unset value reads as null rather than 0, and unboxing it
     * into an int would throw.
     */
    public Integer getShieldArticle() {
        return shieldArticle;
    }

    public void setShieldArticle(Integer shieldArticle) {
        this.shieldArticle = shieldArticle;
    }

}
