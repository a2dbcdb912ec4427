/*
 * Gives data access to stored Commodity records through AbDBDaoImpl, building a new DBInsideHelper
 * for each DAO instance.
 */
package com.evbevan.www.dao;

import android.content.Context;

import com.evbevan.www.bean.Commodity;
import com.evbevan.www.util.ab.db.orm.dao.AbDBDaoImpl;

public class BuyDao extends AbDBDaoImpl<Commodity> {

    public BuyDao(Context context) {
        super(new DBInsideHelper(context), Commodity.class);
    }
}
