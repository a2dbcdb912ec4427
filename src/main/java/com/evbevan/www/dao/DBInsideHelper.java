/*
 * Sets up the database helper that every DAO here builds. The file name joins "db-", the value
 * from BaseActivity.spUtil.getMiid() and DBNAME, so each distinct value gets its own file. The six
 * bean classes in clazz are handed to AbDBHelper along with DBVERSION. BaseActivity.spUtil must
 * already be set when any DAO is created.
 */
package com.evbevan.www.dao;

import android.content.Context;

import com.evbevan.www.bean.Commodity;
import com.evbevan.www.bean.HistoryNotice;
import com.evbevan.www.bean.MemberInfo;
import com.evbevan.www.bean.NoticeIs;
import com.evbevan.www.bean.Remark;
import com.evbevan.www.bean.ShopInfo;
import com.evbevan.www.global.BaseActivity;
import com.evbevan.www.util.ab.db.orm.AbDBHelper;

public class DBInsideHelper extends AbDBHelper {

    private final static String DBNAME = "-dhkjzk.db";
    private final static int DBVERSION = 4;
    @SuppressWarnings("unchecked")
    private final static Class<?>[] clazz = {MemberInfo.class, HistoryNotice.class, NoticeIs.class, Remark.class, Commodity.class, ShopInfo.class};

    public DBInsideHelper(Context context) {
        super(context, "db-" + BaseActivity.spUtil.getMiid() + DBNAME, null, DBVERSION,
                clazz);
    }

}
