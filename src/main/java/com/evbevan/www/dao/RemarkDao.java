/*
 * Gives data access to stored Remark records through AbDBDaoImpl, building a new DBInsideHelper
 * for each DAO instance.
 */
package com.evbevan.www.dao;

import android.content.Context;

import com.evbevan.www.bean.Remark;
import com.evbevan.www.util.ab.db.orm.dao.AbDBDaoImpl;

public class RemarkDao extends AbDBDaoImpl<Remark> {

    public RemarkDao(Context context) {
        super(new DBInsideHelper(context), Remark.class);
    }
}
