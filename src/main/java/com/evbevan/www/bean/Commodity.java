/*
 * Represents a product as received by the app and, through the ab ORM annotations, as a row of the
 * local cart table zklj_commodity. Eight fields carry @Column names for that table, and id is the
 * key. The nested MODE enum gives the integer codes that mode holds. Spec describes one
 * purchasable variant, and specId holds the id of the chosen Spec.
 */
package com.evbevan.www.bean;

import com.evbevan.www.util.ab.db.orm.annotation.Column;
import com.evbevan.www.util.ab.db.orm.annotation.Id;
import com.evbevan.www.util.ab.db.orm.annotation.Table;

import java.io.Serializable;
import java.util.List;

/**
 * 商品 (also a row of the local cart table zklj_commodity)
 */
@Table(name = "zklj_commodity")
public class Commodity implements Serializable {

    /**
     * Kept fixed so that serialized products stay readable across compatible changes to the class.
     */
    private static final long serialVersionUID = 4038469136444692498L;

    /**
     * 商品ID
     */
    @Id
    @Column(name = "c_id")
    private Integer id;
    /**
     * 商品类型, see MODE
     */
    @Column(name = "c_mold")
    private Integer mode;
    /**
     * 购买数量
     */
    @Column(name = "c_buyNum")
    private Integer buyNum;
    /**
     * 类型
     */
    @Column(name = "c_type")
    private Integer type;
    /**
     * 店铺ID
     */
    @Column(name = "c_siid")
    private Integer siid;
    /**
     * 提示信息
     */
    @Column(name = "c_message")
    private String message;
    /**
     * 是否有效
     */
    @Column(name = "c_flag")
    private Integer flag;
    /**
     * 类别
     */
    @Column(name = "c_types")
    private Integer types;
    /**
     * 名称
     */
    private String name;
    /**
     * 店铺ID
     */
    private Integer shopId;
    /**
     * 选中的规格ID
     */
    private Integer specId;
    /**
     * 价格
     */
    private String price;
    /**
     * 图片路径
     */
    private String imgPath;
    /**
     * 图片
     */
    private Img img;
    /**
     * 描述
     */
    private String content;
    /**
     * 详情页
     */
    private String url;
    /**
     * 标签
     */
    private String label;
    /**
     * 是否在售, 1 在售
     */
    private Integer isSal;
    /**
     * 开售时间 (ms)
     */
    private Long startTime;
    /**
     * 规格
     */
    private List<Spec> spec;
    /**
     * 规格名称
     */
    private String specType;
    /**
     * 提示
     */
    private String tip;
    /**
     * "buy" 立即购买, else 加入购物车
     */
    private String buyCategory;
    /**
     * 购买单位
     */
    private String buyUnit;
    /**
     * 单位重量
     */
    private float buyWeight;
    /**
     * 同类小计
     */
    private String typeMonery;
    /**
     * 是否为同类最后一个
     */
    private boolean last;
    /**
     * 分组标记
     */
    private String tag;
    /**
     * 订单明细ID
     */
    private Integer sodid;
    /**
     * 订单中的说明 (HTML)
     */
    private String explain;
    /**
     * 售后状态: "0" 可申请, "1" 处理中, "2" 已售后
     */
    private String afterSalesStatus;
    /**
     * 售后原因
     */
    private List<String> afterSaleReasons;

    /**
     * Primary key (c_id) of the cart table, so two rows cannot share an id.
     */
    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    /**
     * Holds MODE codes 1 (counted) or 2 (weighed), or 3 for a deduction line; compare with MODE
     * values using equals, since both sides are Integer objects.
     */
    public Integer getMode() {
        return mode;
    }

    public void setMode(Integer mode) {
        this.mode = mode;
    }

    /**
     * Integer, so it is null until set, and arithmetic on it throws after unboxing null.
     */
    public Integer getBuyNum() {
        return buyNum;
    }

    public void setBuyNum(Integer buyNum) {
        this.buyNum = buyNum;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public Integer getSiid() {
        return siid;
    }

    public void setSiid(Integer siid) {
        this.siid = siid;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public Integer getFlag() {
        return flag;
    }

    public void setFlag(Integer flag) {
        this.flag = flag;
    }

    /**
     * Stored in c_types, a column separate from type's c_type.
     */
    public Integer getTypes() {
        return types;
    }

    public void setTypes(Integer types) {
        this.types = types;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Integer getShopId() {
        return shopId;
    }

    public void setShopId(Integer shopId) {
        this.shopId = shopId;
    }

    public Integer getSpecId() {
        return specId;
    }

    public void setSpecId(Integer specId) {
        this.specId = specId;
    }

    /**
     * The price is text; parse it before any arithmetic, which fails on an empty or malformed
     * string.
     */
    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getImgPath() {
        return imgPath;
    }

    public void setImgPath(String imgPath) {
        this.imgPath = imgPath;
    }

    public Img getImg() {
        return img;
    }

    public void setImg(Img img) {
        this.img = img;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public Integer getIsSal() {
        return isSal;
    }

    public void setIsSal(Integer isSal) {
        this.isSal = isSal;
    }

    /**
     * Milliseconds, so it compares directly with System.currentTimeMillis(); null until set.
     */
    public Long getStartTime() {
        return startTime;
    }

    public void setStartTime(Long startTime) {
        this.startTime = startTime;
    }

    public List<Spec> getSpec() {
        return spec;
    }

    public void setSpec(List<Spec> spec) {
        this.spec = spec;
    }

    public String getSpecType() {
        return specType;
    }

    public void setSpecType(String specType) {
        this.specType = specType;
    }

    public String getTip() {
        return tip;
    }

    public void setTip(String tip) {
        this.tip = tip;
    }

    /**
     * Only "buy" means buy now; any other value, null included, means add to cart.
     */
    public String getBuyCategory() {
        return buyCategory;
    }

    public void setBuyCategory(String buyCategory) {
        this.buyCategory = buyCategory;
    }

    public String getBuyUnit() {
        return buyUnit;
    }

    public void setBuyUnit(String buyUnit) {
        this.buyUnit = buyUnit;
    }

    /**
     * Primitive float, so it defaults to 0 rather than null.
     */
    public float getBuyWeight() {
        return buyWeight;
    }

    public void setBuyWeight(float buyWeight) {
        this.buyWeight = buyWeight;
    }

    /**
     * Subtotal, as text, of the group this product belongs to; it goes with the last flag.
     */
    public String getTypeMonery() {
        return typeMonery;
    }

    public void setTypeMonery(String typeMonery) {
        this.typeMonery = typeMonery;
    }

    /**
     * Primitive boolean, so it is false unless set; true marks the final product of its group.
     */
    public boolean isLast() {
        return last;
    }

    public void setLast(boolean last) {
        this.last = last;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    /**
     * Id of the order line this product came from.
     */
    public Integer getSodid() {
        return sodid;
    }

    public void setSodid(Integer sodid) {
        this.sodid = sodid;
    }

    /**
     * The explanation is HTML, so it needs rendering as markup.
     */
    public String getExplain() {
        return explain;
    }

    public void setExplain(String explain) {
        this.explain = explain;
    }

    /**
     * Holds the codes "0", "1" and "2"; compare with equals, and note that null matches none of
     * them.
     */
    public String getAfterSalesStatus() {
        return afterSalesStatus;
    }

    public void setAfterSalesStatus(String afterSalesStatus) {
        this.afterSalesStatus = afterSalesStatus;
    }

    /**
     * Null until set.
     */
    public List<String> getAfterSaleReasons() {
        return afterSaleReasons;
    }

    public void setAfterSaleReasons(List<String> afterSaleReasons) {
        this.afterSaleReasons = afterSaleReasons;
    }

    /**
     * 商品类型 (mode): SUPER_SHOP 便利店商品 (counted), ZHONG_KAI 称重商品 (priced per unit weight).
     * Mode 3 marks a deduction line in the cart.
     */
    public enum MODE {
        /**
         * Only codes 1 and 2 have constants, so code that meets a deduction line (mode 3) must
         * check the raw value.
         */
        SUPER_SHOP(1), ZHONG_KAI(2);

        /**
         * Boxed Integer, so it compares with the Integer mode field through equals.
         */
        private final Integer value;

        MODE(Integer value) {
            this.value = value;
        }

        public Integer getValue() {
            return value;
        }
    }

    /**
     * 规格
     */
    public static class Spec implements Serializable {

        /**
         * Kept fixed so that serialized variants stay readable across compatible changes.
         */
        private static final long serialVersionUID = -416381311630030527L;

        /**
         * 规格ID
         */
        private Integer id;
        /**
         * 名称
         */
        private String name;
        /**
         * 价格
         */
        private String price;
        /**
         * 单位
         */
        private String unit;
        /**
         * 购买单位
         */
        private String buyUnit;
        /**
         * 原价, "" 无
         */
        private String originalPrice;
        /**
         * 说明
         */
        private String content;
        /**
         * 图片
         */
        private Img img;
        /**
         * 是否在售, 1 在售
         */
        private Integer isSal;
        /**
         * 是否默认规格, 1 默认
         */
        private Integer isDefault;

        /**
         * This is the value that Commodity.specId holds when this variant is chosen.
         */
        public Integer getId() {
            return id;
        }

        public void setId(Integer id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        /**
         * Price as text, like Commodity.price; parse it before arithmetic.
         */
        public String getPrice() {
            return price;
        }

        public void setPrice(String price) {
            this.price = price;
        }

        public String getUnit() {
            return unit;
        }

        public void setUnit(String unit) {
            this.unit = unit;
        }

        public String getBuyUnit() {
            return buyUnit;
        }

        public void setBuyUnit(String buyUnit) {
            this.buyUnit = buyUnit;
        }

        /**
         * An empty string means there is no original price, so check for emptiness and not only
         * for null.
         */
        public String getOriginalPrice() {
            return originalPrice;
        }

        public void setOriginalPrice(String originalPrice) {
            this.originalPrice = originalPrice;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public Img getImg() {
            return img;
        }

        public void setImg(Img img) {
            this.img = img;
        }

        /**
         * Only 1 marks the variant as on sale.
         */
        public Integer getIsSal() {
            return isSal;
        }

        public void setIsSal(Integer isSal) {
            this.isSal = isSal;
        }

        /**
         * Only 1 marks the default variant; nothing here stops a list from holding several
         * defaults or none.
         */
        public Integer getIsDefault() {
            return isDefault;
        }

        public void setIsDefault(Integer isDefault) {
            this.isDefault = isDefault;
        }
    }
}
