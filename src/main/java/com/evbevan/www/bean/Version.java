/*
 * Serializable update-check result: the version string, the package download address, the HTML
 * change notes and the must flag.
 */
package com.evbevan.www.bean;

import java.io.Serializable;

/**
 * 版本信息
 */
public class Version implements Serializable {

    private static final long serialVersionUID = 4163791789629945269L;

    /**
     * 版本号
     */
    private String version;
    /**
     * 安装包地址
     */
    private String url;
    /**
     * 更新内容 (HTML)
     */
    private String content;
    /**
     * 是否强制更新, 0 否
     */
    private Integer must;

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    /**
     * Only 0 is documented, as not forced; this class does not interpret the value, and a missing
     * field stays null, so callers decide how null and non-zero codes behave.
     */
    public Integer getMust() {
        return must;
    }

    public void setMust(Integer must) {
        this.must = must;
    }
}
