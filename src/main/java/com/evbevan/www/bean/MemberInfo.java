/*
 * ORM-mapped member profile row of table zklj_member_info, keyed by miid. Many fields carry no
 * @Column and are only held in memory. Most accessors are plain, but three are not. getNickname
 * substitutes a remark name from the application-wide remark list, setImg copies the image
 * thumbnail into avatar, and setCommunityInfo copies the community's name and id into ciname and
 * ciid. getRelNickname is therefore the way to read the stored nickname unchanged.
 */
package com.evbevan.www.bean;

import com.evbevan.www.global.BaseApplication;
import com.evbevan.www.util.ab.db.orm.annotation.Column;
import com.evbevan.www.util.ab.db.orm.annotation.Id;
import com.evbevan.www.util.ab.db.orm.annotation.Table;
import com.evbevan.www.util.ab.util.AbStrUtil;

import java.io.Serializable;
import java.util.List;

@Table(name = "zklj_member_info")
public class MemberInfo implements Serializable {

    private static final long serialVersionUID = 6372724491917369932L;

    /**
     * Primary key; getNickname also matches it against Remark.rMiid to find this member's remark
     * name.
     */
    @Id
    @Column(name = "miid")
    private Integer miid;

    /**
     * 小区ID
     */
    @Column(name = "mi_ciid")
    private Integer ciid;

    /**
     * 推荐人码
     */
    private String code;

    /**
     * 用户ID
     */
    private Integer userid;

    /**
     * 昵称
     */
    @Column(name = "mi_nickname")
    private String nickname;
    /**
     * 真实名称
     */
    private String name;

    /**
     * 小区名称
     */
    @Column(name = "mi_ciname")
    private String ciname;

    /**
     * 手机
     */
    private String phone;
    /**
     * 钱包余额
     */
    private String wallet;

    /**
     * 备注名称
     */
    @Column(name = "mi_remark")
    private String remark;

    /**
     * 头像
     */
    @Column(name = "mi_avatar")
    private String avatar;
    /**
     * 职业
     */
    @Column(name = "mi_job")
    private String job;

    /**
     * 备注
     */
    private String notes;
    /**
     * 服务次数
     */
    private Integer service;
    /**
     * 点赞
     */
    private Integer praiseGive;
    /**
     * 被赞
     */
    private Integer praiseNum;
    /**
     * 粉丝数
     */
    private Integer funsNum;
    /**
     * 住户信息
     */
    private String room;
    /**
     * 店铺信息
     */
    private ShopInfo shopInfo;
    /**
     * 足迹
     */
    private String trace;

    /**
     * 性别
     */
    private String sex;

    /**
     * 电话
     */
    private String tel;

    /**
     * 地址标签
     */
    private String sortFirst;
    /**
     * 地址信息
     */
    private String info;
    /**
     * 添加时间
     */
    @Column(name = "mi_time")
    private long time;
    /**
     * 图片
     */
    private Img img;
    private Integer comid;

    private Integer sortCount; // 排序

    @Column(name = "mi_hobby")
    private String hobby;

    /**
     * 小区信息
     */
    private Community communityInfo;

    /**
     * 楼栋号码
     */
    private String building;

    public Integer getSortCount() {
        return sortCount;
    }

    public void setSortCount(Integer sortCount) {
        this.sortCount = sortCount;
    }

    /**
     * The wallet balance is held as a String, not a number, so any arithmetic needs parsing first.
     */
    public String getWallet() {
        return wallet;
    }

    public void setWallet(String wallet) {
        this.wallet = wallet;
    }

    public Integer getComid() {
        return comid;
    }

    public void setComid(Integer comid) {
        this.comid = comid;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    /**
     * time is a primitive long, so it reads 0 when never set, unlike the Integer fields, which
     * stay null.
     */
    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public ShopInfo getShopInfo() {
        return shopInfo;
    }

    public void setShopInfo(ShopInfo shopInfo) {
        this.shopInfo = shopInfo;
    }

    public String getTrace() {
        return trace;
    }

    public void setTrace(String trace) {
        this.trace = trace;
    }

    public Integer getUserid() {
        return userid;
    }

    public void setUserid(Integer userid) {
        this.userid = userid;
    }

    public String getRoom() {
        return room;
    }

    public void setRoom(String room) {
        this.room = room;
    }

    public Integer getCiid() {
        return ciid;
    }

    public void setCiid(Integer ciid) {
        this.ciid = ciid;
    }

    public Integer getFunsNum() {
        return funsNum;
    }

    public void setFunsNum(Integer funsNum) {
        this.funsNum = funsNum;
    }

    public Integer getPraiseGive() {
        return praiseGive;
    }

    public void setPraiseGive(Integer praiseGive) {
        this.praiseGive = praiseGive;
    }

    public Integer getPraiseNum() {
        return praiseNum;
    }

    public void setPraiseNum(Integer praiseNum) {
        this.praiseNum = praiseNum;
    }

    public Integer getService() {
        return service;
    }

    public void setService(Integer service) {
        this.service = service;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public String getJob() {
        return job;
    }

    public void setJob(String job) {
        this.job = job;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public Integer getMiid() {
        return miid;
    }

    public void setMiid(Integer miid) {
        this.miid = miid;
    }

    /**
     * 有备注名时返回备注名，否则返回昵称
     */
    public String getNickname() {
        // Reads the remark list shared through the BaseApplication singleton on every call. The
        // result follows whatever that list holds at the moment rather than a value cached here.
        List<Remark> rl = BaseApplication.getInstance().remarkList;
        // A null list skips the lookup and falls through to the stored nickname.
        if (rl != null) {
            for (Remark remark : rl) {
                // remark.getrMiid() is dereferenced, so each Remark in the list must have a
                // non-null rMiid. Integer equals compares by value, and a null miid simply never
                // matches.
                if (remark.getrMiid().equals(miid)) {
                    // The first matching remark wins and later duplicates are ignored; for
                    // example, with entries (5, A) then (5, B), miid 5 yields A.
                    return remark.getRemarkName();
                }
            }
        }
        // Reached when the list is null or empty, or holds no entry for this miid.
        return nickname;
    }

    public String getHobby() {
        return hobby;
    }

    public void setHobby(String hobby) {
        this.hobby = hobby;
    }

    /**
     * The stored value is what getRelNickname returns; getNickname returns it only when no remark
     * matches miid.
     */
    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    /**
     * Bypasses the remark substitution and returns exactly what setNickname stored.
     */
    public String getRelNickname() {
        return nickname;
    }

    public String getCiname() {
        return ciname;
    }

    public void setCiname(String ciname) {
        this.ciname = ciname;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public Img getImg() {
        return img;
    }

    public void setImg(Img img) {
        // For a non-empty Img, avatar is overwritten with its thumbnail, replacing any avatar set
        // earlier. Otherwise avatar keeps its value, while img is still replaced by the argument.
        if (!AbStrUtil.isEmply(img)) {
            this.avatar = img.getPicThumbnail();
        }
        this.img = img;
    }

    public String getSortFirst() {
        return sortFirst;
    }

    public void setSortFirst(String sortFirst) {
        this.sortFirst = sortFirst;
    }

    public Community getCommunityInfo() {
        return communityInfo;
    }

    public void setCommunityInfo(Community communityInfo) {
        this.communityInfo = communityInfo;
        // Keeps the flat ciname and ciid in step with the nested community, so the argument must
        // be non-null because its getters are called. A later setCiname or setCiid overrides these
        // copies without touching communityInfo.
        this.ciname = communityInfo.getCiname();
        this.ciid = communityInfo.getCiid();
    }

    public String getBuilding() {
        return building;
    }

    public void setBuilding(String building) {
        this.building = building;
    }
}
