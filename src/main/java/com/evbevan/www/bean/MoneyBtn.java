/*
 * Describes one button in the wallet function grid as a Serializable value. The type decides what
 * url means: with "web" it is an address opened in the browser, and with "activity" it names a
 * screen resolved through JsBackUtil. The remaining flags and texts set the opened page's title
 * bar and sharing, and an instance with nothing set pads the grid.
 */
package com.evbevan.www.bean;

import java.io.Serializable;

/**
 * 钱包功能按钮 (an empty one pads the grid)
 */
public class MoneyBtn implements Serializable {

    private static final long serialVersionUID = 1098203543523754683L;

    /**
     * "web" opens url in the browser, "activity" opens the screen named by url (JsBackUtil)
     */
    private String type;
    /**
     * 标题
     */
    private String title;
    /**
     * 图标
     */
    private String img;
    /**
     * 链接或界面名
     */
    private String url;
    /**
     * 显示标题栏, 1 显示
     */
    private Integer showTitle;
    /**
     * 显示分享, 1 显示
     */
    private Integer showShare;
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
     * A null type, or any type other than "web" or "activity", matches neither meaning.
     */
    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Empty in padding buttons.
     */
    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Only 1 shows the title bar; Integer, so check for null before unboxing.
     */
    public Integer getShowTitle() {
        return showTitle;
    }

    public void setShowTitle(Integer showTitle) {
        this.showTitle = showTitle;
    }

    /**
     * Only 1 shows sharing; the share title, content and picture go with this flag.
     */
    public Integer getShowShare() {
        return showShare;
    }

    public void setShowShare(Integer showShare) {
        this.showShare = showShare;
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
}
