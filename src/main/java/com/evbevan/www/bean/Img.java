/*
 * ORM-mapped row of table zmkm_img describing one image of a goods item. It holds the goods id, an
 * image id, three picture strings (full, thumbnail, small) and a time string, each through plain
 * accessors.
 */
package com.evbevan.www.bean;

import com.evbevan.www.util.ab.db.orm.annotation.Column;
import com.evbevan.www.util.ab.db.orm.annotation.Table;

import java.io.Serializable;

/**
 * 图片表
 *
 */
@Table(name = "zmkm_img")
public class Img implements Serializable {

    private static final long serialVersionUID = -3251310425098314577L;

    /**
     * 商品ID
     */
    @Column(name = "zi_good_id")
    private Integer gid;
    /**
     * 图片ID
     */
    @Column(name = "zi_imgid")
    private Integer imgid;
    /**
     * 图片
     */
    @Column(name = "zi_pic")
    private String pic;
    /**
     * 缩略图
     */
    @Column(name = "zi_pic_thumbnail")
    private String picThumbnail;

    /**
     * 添加时间
     */
    private String time;
    /**
     * 小图片
     */
    @Column(name = "zi_pic_small")
    private String picSmall;

    public Integer getGid() {
        return gid;
    }

    public void setGid(Integer gid) {
        this.gid = gid;
    }

    public String getPicSmall() {
        return picSmall;
    }

    public void setPicSmall(String picSmall) {
        this.picSmall = picSmall;
    }

    public Integer getImgid() {
        return imgid;
    }

    public void setImgid(Integer imgid) {
        this.imgid = imgid;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    /**
     * MemberInfo.setImg copies this value into the member's avatar whenever AbStrUtil.isEmply
     * reports the given Img as not empty, so it must hold a usable avatar picture.
     */
    public String getPicThumbnail() {
        return picThumbnail;
    }

    public void setPicThumbnail(String picThumbnail) {
        this.picThumbnail = picThumbnail;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

}
