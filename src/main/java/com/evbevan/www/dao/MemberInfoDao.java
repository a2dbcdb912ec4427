/*
 * Gives data access to stored MemberInfo records through AbDBDaoImpl, building a new
 * DBInsideHelper for each DAO instance.
 */
package com.evbevan.www.dao;

import android.content.Context;

import com.evbevan.www.bean.MemberInfo;
import com.evbevan.www.util.ab.db.orm.dao.AbDBDaoImpl;

public class MemberInfoDao extends AbDBDaoImpl<MemberInfo> {

    public MemberInfoDao(Context context) {
        super(new DBInsideHelper(context), MemberInfo.class);
    }

}
