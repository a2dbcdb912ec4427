/*
 * Describes one entry of a category menu as a Serializable value. It holds a label, an icon, the
 * template to show ("self" or "shop"), the API path to load from, and a list of nested buttons.
 * Each button carries its own text, a type, a request parameter name and value, and its own API
 * path.
 */
package com.evbevan.www.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 分类菜单
 */
public class ClassifyLeft implements Serializable {

    private static final long serialVersionUID = -2991001368489480633L;

    /**
     * 名称
     */
    private String txt;
    /**
     * 图标
     */
    private String img;
    /**
     * 模板: "self" 或 "shop"
     */
    private String template;
    /**
     * 接口路径
     */
    private String api;
    /**
     * 按钮
     */
    private List<buttons> buttons;

    public String getTxt() {
        return txt;
    }

    public void setTxt(String txt) {
        this.txt = txt;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    /**
     * Compare with "self" or "shop" using equals; a null template matches neither.
     */
    public String getTemplate() {
        return template;
    }

    public void setTemplate(String template) {
        this.template = template;
    }

    public String getApi() {
        return api;
    }

    public void setApi(String api) {
        this.api = api;
    }

    /**
     * The element type is the nested class buttons, which shares its name with this field.
     */
    public List<buttons> getButtons() {
        return buttons;
    }

    public void setButtons(List<buttons> buttons) {
        this.buttons = buttons;
    }

    /**
     * 分类按钮
     */
    public static class buttons implements Serializable {

        private static final long serialVersionUID = 1034357017974754862L;

        /**
         * 文字
         */
        private String txt;
        /**
         * 类型, "order" 为排序
         */
        private String type;
        /**
         * 参数名
         */
        private String paramName;
        /**
         * 参数值
         */
        private String paramValue;
        /**
         * 接口路径 (no leading /)
         */
        private String api;

        public String getTxt() {
            return txt;
        }

        public void setTxt(String txt) {
            this.txt = txt;
        }

        /**
         * Only "order" has a stated meaning, which marks a sort button.
         */
        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getParamName() {
            return paramName;
        }

        public void setParamName(String paramName) {
            this.paramName = paramName;
        }

        /**
         * Pairs with paramName as one request parameter.
         */
        public String getParamValue() {
            return paramValue;
        }

        public void setParamValue(String paramValue) {
            this.paramValue = paramValue;
        }

        /**
         * Stored without a leading slash, so it must be joined to a base that ends in one.
         */
        public String getApi() {
            return api;
        }

        public void setApi(String api) {
            this.api = api;
        }
    }
}
