/*
 * Gives data access to stored ShopInfo records through AbDBDaoImpl, building a new DBInsideHelper
 * for each DAO instance.
 */
package com.evbevan.www.dao;

import android.content.Context;

import com.evbevan.www.bean.ShopInfo;
import com.evbevan.www.util.ab.db.orm.dao.AbDBDaoImpl;

public class ShopDao extends AbDBDaoImpl<ShopInfo> {

    public ShopDao(Context context) {
        super(new DBInsideHelper(context), ShopInfo.class);
    }
}
