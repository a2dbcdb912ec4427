/*
 * Groups a shop's info, its owner's member info and its sale commodities for one shop page.
 * saleCommodityList is a LinkedHashMap, so iterating it returns entries in insertion order, which
 * keeps them in the order they were put in.
 */
package com.evbevan.www.bean;

import java.io.Serializable;
import java.util.LinkedHashMap;

/**
 * 店铺实体类
 * 
 */
public class SuperShop implements Serializable {

	private static final long serialVersionUID = -183488276661833663L;
	private ShopInfo shopInfo;
	private MemberInfo memberInfo;
	private LinkedHashMap<String, Object> saleCommodityList;

	public MemberInfo getMemberInfo() {
		return memberInfo;
	}

	public void setMemberInfo(MemberInfo memberInfo) {
		this.memberInfo = memberInfo;
	}

	public ShopInfo getShopInfo() {
		return shopInfo;
	}

	public void setShopInfo(ShopInfo shopInfo) {
		this.shopInfo = shopInfo;
	}

	public LinkedHashMap<String, Object> getSaleCommodityList() {
		return saleCommodityList;
	}

	public void setSaleCommodityList(LinkedHashMap<String, Object> saleCommodityList) {
		this.saleCommodityList = saleCommodityList;
	}

}
