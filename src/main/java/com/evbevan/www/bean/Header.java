/*
 * Empty Serializable type for an advertisement entry, with no fields.
 */
package com.evbevan.www.bean;

import java.io.Serializable;

/**
 * 广告
 */
public class Header implements Serializable {

    private static final long serialVersionUID = 181398258866637735L;
}
