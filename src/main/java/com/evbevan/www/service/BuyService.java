/*
 * Wraps BuyDao for the shopping-cart table, opening the database before each operation and closing
 * it after. The single shared instance uses a static dao, and every getInstance call replaces it
 * with one built from the given Context, so getInstance must run before any method. Rows are
 * addressed by the pair of commodity id (c_id) and mode (c_mold).
 */
package com.evbevan.www.service;

import android.content.Context;
import android.util.Log;

import com.evbevan.www.bean.Commodity;
import com.evbevan.www.dao.BuyDao;
import com.evbevan.www.util.ab.util.AbStrUtil;

import java.util.List;

/**
 * 一个service可以操作多个dao，但是单个的不能成为方法
 */
public class BuyService {

    /**
     * Replaced on each getInstance call. Every method uses whichever dao was set last.
     */
    private static BuyDao buyDao;

    private static BuyService buyService = new BuyService();

    public static BuyService getInstance(Context con) {
        buyDao = new BuyDao(con);
        return buyService;
    }

    /**
     * 商品入库
     * @param com
     */
    public void saveOne(Commodity com) {

        buyDao.startWritableDatabase(false);
        buyDao.insert(com, false);
        buyDao.closeDatabase();
    }

    /**
     * 多个商品入库
     * @param coms
     */
    public void saveList(List<Commodity> coms) {
        // One open and close surrounds the whole loop, so n items are inserted in a single
        // database session.
        buyDao.startWritableDatabase(false);

        for (Commodity com : coms) {
            buyDao.insert(com, false);
        }

        buyDao.closeDatabase();
    }

    /**
     * 删除一个商品
     * @param id 商品id
     * @param type 商品类型
     */
    public void deleteOne(Integer id, Integer type) {
        buyDao.startWritableDatabase(false);
        // Both values are passed as text arguments. With id 5 and type 2, only rows with c_id 5
        // and c_mold 2 are removed.
        buyDao.delete("c_id = ? and c_mold = ?", new String[]{id + "", type + ""});
        buyDao.closeDatabase();
    }

    /**
     * 清空商品购物车
     */
    public void deleteAll() {
        buyDao.startWritableDatabase(false);
        buyDao.deleteAll();
        buyDao.closeDatabase();
    }

    /**
     * 修改一个商品
     * @param com
     */
    public void updateOne(Commodity com) {
        buyDao.startWritableDatabase(false);
        // Rewrites the editable fields of the row matched by id and mode. An empty message is
        // written as an empty string.
        buyDao.execSql("update zklj_commodity set c_buyNum = ? , c_type = ? , c_siid = ? , c_message = ? , c_flag = ? , c_types = ?  where c_id = ? and c_mold = ? ", new String[]{
                com.getBuyNum() + "", com.getType() + "", com.getSiid() + "",
                (AbStrUtil.isEmply(com.getMessage()) ? "" : com.getMessage()) + "",
                com.getFlag() + "",com.getTypes()+"", com.getId() + "",com.getMode()+""});
        buyDao.closeDatabase();
    }

    /**
     * 修改多个商品
     * @param coms
     * @return
     */
    public boolean updateList(List<Commodity> coms) {

        // updateOne opens and closes the database for each item. The result is always true.
        for (Commodity com : coms) {
            updateOne(com);
        }

        return true;
    }

    /**
     * 查询指定的商品
     * @param id 商品id
     * @param type 商品类型
     * @return
     */
    public List<Commodity> seleteOne(Integer id, Integer type) {
        buyDao.startReadableDatabase();
        List<Commodity> list = buyDao.queryList("c_id = ? and c_mold = ?", new String[]{id + "",type + ""});
        buyDao.closeDatabase();
        return list;
    }

    /**
     * 查询指定的商品
     * @param id
     * @param type
     * @return
     */
    public Commodity getOne(Integer id, Integer type) {
        buyDao.startReadableDatabase();
        List<Commodity> list = buyDao.queryList("c_id = ? and c_mold = ?", new String[]{id + "",type + ""});
        buyDao.closeDatabase();
         // Returns the first matching row, or null when none matches.
         return list.size() > 0 ? list.get(0) : null;
    }

    /**
     * 查询所有商品
     *
     * @return
     */
    public List<Commodity> seleteAll() {
        buyDao.startReadableDatabase();
        // Returns all rows, highest c_mold first. The list is also logged at error level.
        List<Commodity> list = buyDao.queryList(null, null, null, null, null, "c_mold DESC", null);
        Log.e("BuyService","list:"+list);
        buyDao.closeDatabase();
        return list;
    }
}
