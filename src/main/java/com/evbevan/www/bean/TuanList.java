/*
 * Serializable group-buy type that declares only its stream version and holds no data.
 */
package com.evbevan.www.bean;

import java.io.Serializable;

/**
 * 团购
 */
public class TuanList implements Serializable {

    private static final long serialVersionUID = 3014805358222022772L;
}
