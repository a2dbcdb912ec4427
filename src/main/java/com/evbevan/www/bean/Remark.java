/*
 * ORM-mapped row of table zklj_remark pairing a member id, the r_miid key, with a remark name.
 * MemberInfo.getNickname scans a list of these and returns the first remarkName whose rMiid equals
 * its miid.
 */
package com.evbevan.www.bean;

import com.evbevan.www.util.ab.db.orm.annotation.Column;
import com.evbevan.www.util.ab.db.orm.annotation.Id;
import com.evbevan.www.util.ab.db.orm.annotation.Table;

import java.io.Serializable;

/**
 * 备注名称
 *
 */
@Table(name = "zklj_remark")
public class Remark implements Serializable {

    private static final long serialVersionUID = -7972445326774300540L;
    @Id
    @Column(name = "r_miid")
    private Integer rMiid;

    @Column(name = "r_remark_name")
    private String remarkName;

    public Integer getrMiid() {
        return rMiid;
    }

    public void setrMiid(Integer rMiid) {
        this.rMiid = rMiid;
    }

    public String getRemarkName() {
        return remarkName;
    }

    public void setRemarkName(String remarkName) {
        this.remarkName = remarkName;
    }

}
