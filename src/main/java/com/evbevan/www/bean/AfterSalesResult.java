/*
 * Holds the outcome of one after-sales request as a Serializable value: the item concerned, the
 * handling result, the request text and its images.
 */
package com.evbevan.www.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 售后进度
 */
public class AfterSalesResult implements Serializable {

    /**
     * Kept fixed so that serialized copies stay readable across compatible changes to the class.
     */
    private static final long serialVersionUID = -3217065205382734159L;

    /**
     * 售后商品
     */
    private Commodity comodity;
    /**
     * 处理结果 (HTML)
     */
    private String result;
    /**
     * 申请说明
     */
    private String content;
    /**
     * 申请图片
     */
    private List<Img> imgs;

    public Commodity getComodity() {
        return comodity;
    }

    public void setComodity(Commodity comodity) {
        this.comodity = comodity;
    }

    public String getResult() {
        return result;
    }

    /**
     * The result is HTML, so it needs rendering as markup rather than as plain text.
     */
    public void setResult(String result) {
        this.result = result;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public List<Img> getImgs() {
        return imgs;
    }

    public void setImgs(List<Img> imgs) {
        this.imgs = imgs;
    }
}
