/*
 * Serializable page request for the in-app browser: title, address, six title-bar show flags,
 * share title, text and picture, and an optional right-hand Btn. The flags are stored as the raw
 * ints given to the setters, and each isShow method turns one into a boolean by comparing it with
 * 1. MyFragment builds one directly with setShowTitle(1) and setShowShare(0) and passes it as the
 * url extra.
 */
package com.evbevan.www.bean.browser;

import java.io.Serializable;

/**
 * 网页参数: what BrowserActivity opens and which title-bar buttons it shows.
 * The show flags are ints (1 show, 0 hide) read back as booleans.
 */
public class Url implements Serializable {

    private static final long serialVersionUID = -6402357416725431137L;

    /**
     * 标题
     */
    private String title;
    /**
     * 网址
     */
    private String url;
    /**
     * Int fields start at 0, so any flag never set reads as hidden; only the exact value 1 reads
     * as shown, so 2 or -1 are hidden too.
     */
    private int showTitle;
    private int showShare;
    private int showCar;
    private int showService;
    private int showSearch;
    private int showButton;
    /**
     * 分享标题
     */
    private String shareTitle;
    /**
     * 分享内容
     */
    private String shareContent;
    /**
     * 分享图片
     */
    private String sharePic;
    /**
     * 标题栏右侧按钮
     */
    private Btn btn;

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
     * For example setShowTitle(1) makes this true and setShowTitle(0) makes it false.
     */
    public boolean isShowTitle() {
        return showTitle == 1;
    }

    /**
     * Takes an int, not a boolean, so it matches the 1/0 numbers in the JSON that fastjson parses
     * into this class.
     */
    public void setShowTitle(int showTitle) {
        this.showTitle = showTitle;
    }

    public boolean isShowShare() {
        return showShare == 1;
    }

    public void setShowShare(int showShare) {
        this.showShare = showShare;
    }

    public boolean isShowCar() {
        return showCar == 1;
    }

    public void setShowCar(int showCar) {
        this.showCar = showCar;
    }

    public boolean isShowService() {
        return showService == 1;
    }

    public void setShowService(int showService) {
        this.showService = showService;
    }

    public boolean isShowSearch() {
        return showSearch == 1;
    }

    public void setShowSearch(int showSearch) {
        this.showSearch = showSearch;
    }

    public boolean isShowButton() {
        return showButton == 1;
    }

    public void setShowButton(int showButton) {
        this.showButton = showButton;
    }

    public String getShareTitle() {
        return shareTitle;
    }

    public void setShareTitle(String shareTitle) {
        this.shareTitle = shareTitle;
    }

    public String getShareContent() {
        return shareContent;
    }

    public void setShareContent(String shareContent) {
        this.shareContent = shareContent;
    }

    public String getSharePic() {
        return sharePic;
    }

    public void setSharePic(String sharePic) {
        this.sharePic = sharePic;
    }

    /**
     * Null unless a button was set; callers check before reading its fields.
     */
    public Btn getBtn() {
        return btn;
    }

    public void setBtn(Btn btn) {
        this.btn = btn;
    }

    /**
     * 标题栏按钮: text (value) or image (img); a tap opens url with title.
     */
    public static class Btn implements Serializable {

        /**
         * Btn has its own stream version, distinct from Url's.
         */
        private static final long serialVersionUID = 2873960815374120569L;

        /**
         * value is the button text and img a picture; title and url describe the page a tap opens,
         * per the class note.
         */
        private String value;
        private String img;
        private String title;
        private String url;

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }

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
    }
}
