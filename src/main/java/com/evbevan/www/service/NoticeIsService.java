/*
 * Stores and queries per-member push blocking settings through NoticeIsDao, with separate flags
 * for messages and articles. Deletes and queries match ni_shield_miid together with
 * ni_shield_message = 1 or ni_shield_article = 1, so acting on one kind leaves the other kind's
 * rows in place. Each call opens and closes the database, and getInstance replaces the shared
 * static dao.
 */
package com.evbevan.www.service;

import android.content.Context;

import com.evbevan.www.bean.NoticeIs;
import com.evbevan.www.dao.NoticeIsDao;

import java.util.List;

/**
 * 一个service可以操作多个dao，但是单个的不能成为方法
 */
public class NoticeIsService {

    private static NoticeIsDao noticeIsDao;

    private static NoticeIsService noticeIsService = new NoticeIsService();

    public static NoticeIsService getInstance(Context con) {
        noticeIsDao = new NoticeIsDao(con);
        return noticeIsService;
    }

    /**
     * 保存推送屏蔽设置
     * @param n
     */
    public void sava(NoticeIs n) {
        // No lookup precedes the insert.
        noticeIsDao.startWritableDatabase(false);
        noticeIsDao.insert(n);
        noticeIsDao.closeDatabase();
    }

    /**
     * 删除消息推送屏蔽设置
     * @param miid
     */
    public void deleteMsg(Integer miid) {
        noticeIsDao.startWritableDatabase(false);
        // Removes the member's message-blocking rows. Article-blocking rows stay.
        noticeIsDao.delete("ni_shield_miid = ? and ni_shield_message = 1", new String[]{miid + ""});
        noticeIsDao.closeDatabase();
    }

    /**
     * 删除帖子屏蔽设置
     * @param miid
     */
    public void deleteArticle(Integer miid) {
        noticeIsDao.startWritableDatabase(false);
        noticeIsDao.delete("ni_shield_miid = ? and ni_shield_article = 1", new String[]{miid + ""});
        noticeIsDao.closeDatabase();
    }

    /**
     * 查询帖子推送屏蔽设置
     * @param miid
     * @return
     */
    public List<NoticeIs> selectArticle(Integer miid) {
        noticeIsDao.startReadableDatabase();
        // The list is non-empty only when an article-blocking row exists for this member.
        List<NoticeIs> list = noticeIsDao.queryList("ni_shield_miid = ? and ni_shield_article = 1", new String[]{miid + ""});
        noticeIsDao.closeDatabase();
        return list;
    }

    /**
     * 查询消息推送屏蔽设置
     * @param miid
     * @return
     */
    public List<NoticeIs> selectMsg(Integer miid) {
        noticeIsDao.startReadableDatabase();
        // The list is non-empty only when a message-blocking row exists for this member.
        List<NoticeIs> list = noticeIsDao.queryList("ni_shield_miid = ? and ni_shield_message = 1", new String[]{miid + ""});
        noticeIsDao.closeDatabase();
        return list;
    }
}
