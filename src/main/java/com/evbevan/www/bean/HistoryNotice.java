/*
 * ORM-mapped row of table zklj_history_notice, with an Integer key column hn_id and one text
 * column hn_json.
 */
package com.evbevan.www.bean;

import com.evbevan.www.util.ab.db.orm.annotation.Column;
import com.evbevan.www.util.ab.db.orm.annotation.Id;
import com.evbevan.www.util.ab.db.orm.annotation.Table;

import java.io.Serializable;

@Table(name = "zklj_history_notice")
public class HistoryNotice implements Serializable {

    private static final long serialVersionUID = 2418887432884805695L;

    @Id
    @Column(name = "hn_id")
    private Integer hnId;

    /**
     * 历史通知
     */
    @Column(name = "hn_json")
    private String json;

    public Integer getHnId() {
        return hnId;
    }

    public void setHnId(Integer hnId) {
        this.hnId = hnId;
    }

    public String getJson() {
        return json;
    }

    public void setJson(String json) {
        this.json = json;
    }

}
