/*
 * Serializable holder for one circle notice: a type code (1 praise, 2 reply), the member who
 * acted, the reply text, a millisecond time and the article it concerns. Each accessor only reads
 * or writes its own field, so anything never set stays null.
 */
package com.evbevan.www.bean;

import java.io.Serializable;

/**
 * 邻里圈消息 (a praise or reply on an article)
 */
public class Notice implements Serializable {

    /**
     * Fixed stream version; changing it makes Notice data serialized earlier fail to read back.
     */
    private static final long serialVersionUID = -3678992344911870181L;

    /**
     * 消息类型: 1 点赞, 2 回复
     */
    private Integer type;
    /**
     * 操作的会员
     */
    private MemberInfo memberInfo;
    /**
     * 回复内容
     */
    private String content;
    /**
     * 时间 (ms)
     */
    private Long time;
    /**
     * 相关文章
     */
    private Article article;

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public MemberInfo getMemberInfo() {
        return memberInfo;
    }

    public void setMemberInfo(MemberInfo memberInfo) {
        this.memberInfo = memberInfo;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public Long getTime() {
        return time;
    }

    public void setTime(Long time) {
        this.time = time;
    }

    public Article getArticle() {
        return article;
    }

    public void setArticle(Article article) {
        this.article = article;
    }
}
