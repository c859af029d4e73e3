/*
 * Carries one coupon's id, name, logo, start and end times, note, shop id and merchant name, all
 * as Strings with plain getters and setters. The coupon list adapter passes getYhLogo() through
 * StringUtils.trim and isNotEmpty before loading the image. It shows getYhName() and getEntName(),
 * and joins getStartTime() and getEndTime() into text without parsing any dates.
 */
package com.ixreno.beans;

public class YhQuanBean extends _BeanBase {

	/**
	 * 优惠券id
	 */
	private String YhId;

	/**
	 *  优惠券项目名字
	 */
	private String YhName;

	/**
	 * 优惠券logo
	 */
	private String YhLogo;

	/**
	 * 优惠券开始时间
	 */
	private String StartTime;

	/**
	 * 优惠券结束时间
	 */
	private String EndTime;

	/**
	 * 优惠券备注
	 */
	private String YhNote;

	/**
	 * 商家id
	 */
	private String shopid;

	/**
	 * 商家名称
	 */
	private String entName;

	public String getYhId() {
		return YhId;
	}

	public void setYhId(String yhId) {
		// Field names start with a capital letter, so these setters can assign without this.,
		// since the lowercase parameter names differ.
		YhId = yhId;
	}

	public String getYhName() {
		return YhName;
	}

	public void setYhName(String yhName) {
		YhName = yhName;
	}

	public String getYhLogo() {
		return YhLogo;
	}

	public void setYhLogo(String yhLogo) {
		YhLogo = yhLogo;
	}

	public String getStartTime() {
		return StartTime;
	}

	public void setStartTime(String startTime) {
		StartTime = startTime;
	}

	public String getEndTime() {
		return EndTime;
	}

	public void setEndTime(String endTime) {
		EndTime = endTime;
	}

	public String getYhNote() {
		return YhNote;
	}

	public void setYhNote(String yhNote) {
		YhNote = yhNote;
	}

	public String getShopid() {
		return shopid;
	}

	public void setShopid(String shopid) {
		this.shopid = shopid;
	}

	public String getEntName() {
		return entName;
	}

	public void setEntName(String entName) {
		this.entName = entName;
	}
}
