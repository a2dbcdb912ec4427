/*
 * Gives data access to stored NoticeIs records through AbDBDaoImpl, building a new DBInsideHelper
 * for each DAO instance.
 */
package com.evbevan.www.dao;

import android.content.Context;

import com.evbevan.www.bean.NoticeIs;
import com.evbevan.www.util.ab.db.orm.dao.AbDBDaoImpl;

public class NoticeIsDao extends AbDBDaoImpl<NoticeIs> {

    public NoticeIsDao(Context context) {
        super(new DBInsideHelper(context), NoticeIs.class);
    }
}
