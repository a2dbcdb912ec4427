/*
 * Gives data access to stored HistoryNotice records through AbDBDaoImpl, building a new
 * DBInsideHelper for each DAO instance.
 */
package com.evbevan.www.dao;

import android.content.Context;

import com.evbevan.www.bean.HistoryNotice;
import com.evbevan.www.util.ab.db.orm.dao.AbDBDaoImpl;

public class NoticeDao extends AbDBDaoImpl<HistoryNotice> {

    public NoticeDao(Context context) {
        super(new DBInsideHelper(context), HistoryNotice.class);
    }
}
