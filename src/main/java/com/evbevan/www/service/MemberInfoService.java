/*
 * Keeps local member records through MemberInfoDao, opening the database around each call, in
 * writable mode with true or in readable mode. The shared instance's static dao is replaced by
 * every getInstance call. Saves look the member up by miid first, then update the existing row or
 * insert a new one. Before an update, the avatar text is wrapped in an Img as its thumbnail.
 * Queries cover one member, a row count, a nickname search and the most recent row.
 */
package com.evbevan.www.service;

import android.content.Context;

import com.evbevan.www.bean.Img;
import com.evbevan.www.bean.MemberInfo;
import com.evbevan.www.dao.MemberInfoDao;
import com.evbevan.www.util.ab.util.AbStrUtil;

import java.util.List;

/**
 * 一个service可以操作多个dao，但是单个的不能成为方法
 */
public class MemberInfoService {

    /**
     * Replaced on each getInstance call. Every method uses whichever dao was set last.
     */
    private static MemberInfoDao memberInfoDao;

    private static MemberInfoService memberInfoService = new MemberInfoService();

    public static MemberInfoService getInstance(Context con) {
        memberInfoDao = new MemberInfoDao(con);
        return memberInfoService;
    }

    /**
     * 修改一个信息
     */
    public void update(MemberInfo mi) {
        // A non-empty nickname is replaced by the value of getRelNickname before the row is
        // written.
        if (!AbStrUtil.isEmpty(mi.getNickname())) {
            mi.setNickname(mi.getRelNickname());
        }

        // The avatar string becomes the thumbnail of a new Img attached to the record.
        if (!AbStrUtil.isEmpty(mi.getAvatar())) {
            Img img = new Img();
            img.setPicThumbnail(mi.getAvatar());
            mi.setImg(img);
        }

        memberInfoDao.startWritableDatabase(true);
        memberInfoDao.update(mi);
        memberInfoDao.closeDatabase();

    }

    /**
     * 保存一个信息，已存在则更新
     */
    public void save(MemberInfo mi) {

        // getDetail opens and closes its own readable session, so the lookup and the write below
        // are two separate sessions.
        MemberInfo qm = getDetail(mi.getMiid());
        if (qm != null) {
            update(mi);
        } else {
            memberInfoDao.startWritableDatabase(true);
            memberInfoDao.insert(mi, false);
            memberInfoDao.closeDatabase();
        }

    }

    /**
     * 保存一个信息，已存在则更新
     */
    public void saveAll(MemberInfo mi) {

        // Follows the same path as save: lookup by miid, then update or insert.
        MemberInfo qm = getDetail(mi.getMiid());
        if (qm != null) {
            update(mi);
        } else {
            memberInfoDao.startWritableDatabase(true);
            memberInfoDao.insert(mi, false);
            memberInfoDao.closeDatabase();
        }

    }

    /**
     * 查询一个信息
     *
     * @return
     */
    public MemberInfo getDetail(int miid) {
        memberInfoDao.startReadableDatabase();
        // Null when no row has this miid. save and saveAll rely on that to choose insert.
        MemberInfo mInfo = memberInfoDao.queryOne(miid);
        memberInfoDao.closeDatabase();

        return mInfo;
    }

    public Integer count() {
        memberInfoDao.startReadableDatabase();
        // Counts every row of the member table.
        Integer count = memberInfoDao.queryCount("select count(*) from zklj_member_info", null);
        memberInfoDao.closeDatabase();
        return count;
    }

    /**
     * 按昵称查询，关键字为空时查询全部
     *
     * @return
     */
    public List<MemberInfo> selectList(String key) {
        memberInfoDao.startReadableDatabase();
        List<MemberInfo> list;

        // An empty key returns every member. Otherwise the key is wrapped for a substring match,
        // so "li" becomes "%li%".
        if (AbStrUtil.isEmply(key)) {
            list = memberInfoDao.queryList(null, null);
        } else {
            list = memberInfoDao.queryList("mi_nickname like ?", new String[]{"%" + key + "%"});
        }

        memberInfoDao.closeDatabase();
        return list;
    }

    /**
     * 最后一次保存的信息
     *
     * @return
     */
    public List<MemberInfo> selectOneTime() {

        // Newest row by mi_time. The list holds at most one item and is empty when the table is
        // empty.
        String sql = "select * from zklj_member_info order by mi_time desc limit 0,1";
        memberInfoDao.startReadableDatabase();

        List<MemberInfo> list = memberInfoDao.rawQuery(sql, null, MemberInfo.class);
        memberInfoDao.closeDatabase();
        return list;
    }

    /**
     * 多个信息入库
     *
     * @return
     */
    public long[] insertList(List<MemberInfo> list) {
        memberInfoDao.startWritableDatabase(true);
        // Inserts every item without a lookup and returns the ids the dao reports.
        long[] lid = memberInfoDao.insertList(list, false);
        memberInfoDao.closeDatabase();

        return lid;
    }

    /**
     * 批量保存信息，已存在的更新
     *
     * @param list
     */
    public void insertAll(List<MemberInfo> list) {
        // Unlike save, the lookup and all the writes share this one writable session.
        memberInfoDao.startWritableDatabase(true);

        for (MemberInfo bean : list) {
            MemberInfo qm = memberInfoDao.queryOne(bean.getMiid());
            if (qm != null) {
                if (!AbStrUtil.isEmpty(bean.getNickname())) {
                    bean.setNickname(bean.getNickname());
                }
                // Existing rows get the same avatar-to-thumbnail wrap as update.
                if (!AbStrUtil.isEmpty(bean.getAvatar())) {
                    Img img = new Img();
                    img.setPicThumbnail(bean.getAvatar());
                    bean.setImg(img);
                }
                memberInfoDao.update(bean);
            } else {
                memberInfoDao.insert(bean, false);
            }
        }
        memberInfoDao.closeDatabase();
    }


}
