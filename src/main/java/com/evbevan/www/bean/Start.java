/*
 * Bundles the data for the default home screen in one serialisable object: the current user, a
 * shop list, a neighbour list with a separate count, version info, preset order remarks and two
 * free-form string-keyed maps. It only stores and returns references; the getters hand back the
 * same list, array and map objects, so callers that modify them change this object's state.
 */
package com.evbevan.www.bean;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * 默认首页对象实体类
 * 
 */
public class Start implements Serializable {

	/**
	 * Fixed serialVersionUID, so serialised forms stay readable across builds as long as this
	 * value is unchanged.
	 */
	private static final long serialVersionUID = -1028280328947748954L;
	private User user;
	private List<ShopInfo> shopList;// 店铺列表
	private List<MemberInfo> neighborList;
	private Version version;
	private String[] orderRemarkList; // 预备一些默认的评论
	private Map<String, Object> orderChangeMap;
	private Map<String, Object> urls; // 后台定制一些链接
	/**
	 * Kept apart from neighborList, so nothing here makes it equal that list's size.
	 */
	private Integer neighborCount;

	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}

	public List<ShopInfo> getShopList() {
		return shopList;
	}

	public void setShopList(List<ShopInfo> shopList) {
		this.shopList = shopList;
	}

	public List<MemberInfo> getNeighborList() {
		return neighborList;
	}

	public void setNeighborList(List<MemberInfo> neighborList) {
		this.neighborList = neighborList;
	}

	public Version getVersion() {
		return version;
	}

	public void setVersion(Version version) {
		this.version = version;
	}

	public String[] getOrderRemarkList() {
		return orderRemarkList;
	}

	public void setOrderRemarkList(String[] orderRemarkList) {
		this.orderRemarkList = orderRemarkList;
	}

	public Map<String, Object> getOrderChangeMap() {
		return orderChangeMap;
	}

	public void setOrderChangeMap(Map<String, Object> orderChangeMap) {
		this.orderChangeMap = orderChangeMap;
	}

	public Map<String, Object> getUrls() {
		return urls;
	}

	public void setUrls(Map<String, Object> urls) {
		this.urls = urls;
	}

	public Integer getNeighborCount() {
		return neighborCount;
	}

	public void setNeighborCount(Integer neighborCount) {
		this.neighborCount = neighborCount;
	}

}
