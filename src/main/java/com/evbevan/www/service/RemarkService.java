/*
 * Saves, updates, deletes and looks up remarks by member id through RemarkDao, or lists all of
 * them. Each method opens the database before its call and closes it after. getInstance replaces
 * the shared static dao, so it must run before these methods.
 */
package com.evbevan.www.service;

import android.content.Context;

import com.evbevan.www.bean.Remark;
import com.evbevan.www.dao.RemarkDao;

import java.util.List;

/**
 * 一个service可以操作多个dao，但是单个的不能成为方法
 */
public class RemarkService {

    private static RemarkDao remarkDao;

    private static RemarkService remarkService = new RemarkService();

    public static RemarkService getInstance(Context con) {
        remarkDao = new RemarkDao(con);
        return remarkService;
    }

    /**
     * 保存备注
     * @param n
     */
    public void sava(Remark n) {
        remarkDao.startWritableDatabase(false);
        remarkDao.insert(n, false);
        remarkDao.closeDatabase();
    }

    /**
     * 删除一条备注
     * @param miid
     */
    public void delete(Integer miid) {
        remarkDao.startWritableDatabase(false);
        // Deletes every remark row whose r_miid matches.
        remarkDao.delete("r_miid = ? ", new String[]{miid + ""});
        remarkDao.closeDatabase();
    }

    /**
     * 查询一条备注
     * @param miid
     * @return
     */
    public Remark select(Integer miid) {
        remarkDao.startReadableDatabase();
        Remark remark  = remarkDao.queryOne(miid);
        remarkDao.closeDatabase();
        return remark;
    }

    /**
     * 查询所有备注
     * @return
     */
    public List<Remark> selectAll() {
        remarkDao.startReadableDatabase();
        // Every stored remark, in the order the dao returns them.
        List<Remark> remark  = remarkDao.queryList();
        remarkDao.closeDatabase();
        return remark;
    }

    public void update(Remark n) {
        // Writes the remark as given, with no lookup first.
        remarkDao.startWritableDatabase(false);
        remarkDao.update(n);
        remarkDao.closeDatabase();
    }

}
