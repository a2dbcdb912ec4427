/*
 * Carries one neighbourhood-circle post as a Serializable value: the author, a loosely typed
 * detail map, images, the viewer's praise flag, and the praise and reply lists. The praise list
 * holds Praise entries of the kind PraiseAdapter renders as avatars.
 */
package com.evbevan.www.bean;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * 邻里圈文章
 */
public class Article implements Serializable {

    private static final long serialVersionUID = 759223464397574841L;

    /**
     * 文章类型, 1 普通
     */
    private Integer articleType;
    /**
     * 作者
     */
    private MemberInfo info;
    /**
     * 文章内容: id, time, content, praiseNum, replyNum
     */
    private Map<String, Object> detail;
    /**
     * 图片
     */
    private List<Img> imgList;
    /**
     * 当前会员是否已赞, 1 已赞
     */
    private Integer isPraise;
    /**
     * 点赞列表
     */
    private List<Praise> praiseList;
    /**
     * 回复列表
     */
    private List<Reply> replyList;

    /**
     * Integer, so it is null until set; only 1 has a stated meaning.
     */
    public Integer getArticleType() {
        return articleType;
    }

    public void setArticleType(Integer articleType) {
        this.articleType = articleType;
    }

    public MemberInfo getInfo() {
        return info;
    }

    public void setInfo(MemberInfo info) {
        this.info = info;
    }

    /**
     * Values come back as Object, so the caller must cast the listed keys (id, time, content,
     * praiseNum, replyNum) or turn them into text.
     */
    public Map<String, Object> getDetail() {
        return detail;
    }

    public void setDetail(Map<String, Object> detail) {
        this.detail = detail;
    }

    public List<Img> getImgList() {
        return imgList;
    }

    public void setImgList(List<Img> imgList) {
        this.imgList = imgList;
    }

    /**
     * Only 1 means already praised; compare with equals or check for null first, since unboxing
     * null throws.
     */
    public Integer getIsPraise() {
        return isPraise;
    }

    public void setIsPraise(Integer isPraise) {
        this.isPraise = isPraise;
    }

    public List<Praise> getPraiseList() {
        return praiseList;
    }

    public void setPraiseList(List<Praise> praiseList) {
        this.praiseList = praiseList;
    }

    public List<Reply> getReplyList() {
        return replyList;
    }

    public void setReplyList(List<Reply> replyList) {
        this.replyList = replyList;
    }
}
