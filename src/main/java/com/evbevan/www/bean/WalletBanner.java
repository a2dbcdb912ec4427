/*
 * Serializable wallet advertisement: an image, a title, a link to open and a nested Share holding
 * the title, text and picture used when the banner is shared. Both classes are plain holders whose
 * accessors read and write fields directly, so share is null unless a caller sets it.
 */
package com.evbevan.www.bean;

import java.io.Serializable;

/**
 * 钱包广告
 */
public class WalletBanner implements Serializable {

    /**
     * Fixed stream version of the outer banner class.
     */
    private static final long serialVersionUID = 2866671301798464744L;

    /**
     * 图片
     */
    private String img;
    /**
     * 标题
     */
    private String title;
    /**
     * 链接
     */
    private String url;
    /**
     * 分享
     */
    private Share share;

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Returns the same Share instance that was set, not a copy, so changes made through it show in
     * this banner.
     */
    public Share getShare() {
        return share;
    }

    public void setShare(Share share) {
        this.share = share;
    }

    /**
     * 分享内容
     */
    public static class Share implements Serializable {

        /**
         * Share keeps its own stream version, separate from the banner's.
         */
        private static final long serialVersionUID = -2078907892613080559L;

        /**
         * 标题
         */
        private String title;
        /**
         * 内容
         */
        private String content;
        /**
         * 图片
         */
        private String pic;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getPic() {
            return pic;
        }

        public void setPic(String pic) {
            this.pic = pic;
        }
    }
}
