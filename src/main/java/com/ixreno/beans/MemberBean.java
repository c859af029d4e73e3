package com.ixreno.beans;

/**
 * 会员的送餐地址
 */
public class MemberBean extends _BeanBase {

	private String account;

	private String detail_addr;

	private double lat;

	private double lng;

	private int arealocalId;

	private double arealocal_lat;

	private double arealocal_lng;

	private int userId;

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getDetail_addr() {
		return detail_addr;
	}

	public void setDetail_addr(String detail_addr) {
		this.detail_addr = detail_addr;
	}

	public double getLat() {
		return lat;
	}

	public void setLat(double lat) {
		this.lat = lat;
	}

	public double getLng() {
		return lng;
	}

	public void setLng(double lng) {
		this.lng = lng;
	}

	public int getArealocalId() {
		return arealocalId;
	}

	public void setArealocalId(int arealocalId) {
		this.arealocalId = arealocalId;
	}

	public double getArealocal_lat() {
		return arealocal_lat;
	}

	public void setArealocal_lat(double arealocal_lat) {
		this.arealocal_lat = arealocal_lat;
	}

	public double getArealocal_lng() {
		return arealocal_lng;
	}

	public void setArealocal_lng(double arealocal_lng) {
		this.arealocal_lng = arealocal_lng;
	}

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}
}
