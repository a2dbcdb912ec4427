/*
 * Same shape as SuperShop: shop info, member info and an insertion-ordered map of sale
 * commodities, held as plain references with no logic.
 */
package com.evbevan.www.bean;

import java.io.Serializable;
import java.util.LinkedHashMap;

/**
 * 店铺实体类
 * 
 */
public class SuperShop1 implements Serializable {

	/**
	 * Same serialVersionUID value as SuperShop, but the two stay separate classes, so a serialised
	 * form of one cannot be read back as the other.
	 */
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
