/*
 * Saves, pages through and clears history notices through NoticeDao, opening and closing the
 * database for each call. getInstance replaces the shared static dao.
 */
package com.evbevan.www.service;

import android.content.Context;

import com.evbevan.www.bean.HistoryNotice;
import com.evbevan.www.dao.NoticeDao;

import java.util.List;

/**
 * 一个service可以操作多个dao，但是单个的不能成为方法
 */
public class NoticeService {

    private static NoticeService service = new NoticeService();
    private static NoticeDao dao = null;

    public static NoticeService getInstance(Context con) {
        dao = new NoticeDao(con);
        return service;
    }

    /**
     * 保存历史消息
     *
     * @param list
     */
    public void save(List<HistoryNotice> list) {
        dao.startWritableDatabase(false);
        // The whole list is written inside one open and close.
        dao.insertList(list);
        dao.closeDatabase();
    }

    /**
     * 查询历史消息
     *
     * @param count
     * @return
     */
    public List<HistoryNotice> select(Integer count) {
        dao.startReadableDatabase();
        // count is the offset of a 10-row page, newest hn_id first, so count 20 yields rows 21 to
        // 30. Ordering and limit ride on the where text, with 1=1 as the condition.
        String where = "1=1 ORDER BY hn_id DESC limit " + count + " , 10";
        List<HistoryNotice> list = dao.queryList(where, null);
        dao.closeDatabase();
        return list;
    }

    /**
     * 清空历史消息
     */
    public void clear() {
        dao.startWritableDatabase(false);
        dao.deleteAll();
        dao.closeDatabase();
    }
}
